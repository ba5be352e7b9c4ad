/*
 * Runs a follow task by opening its target app, falling back to a named browser and then the
 * system browser. checkTask uses the base commonCheck, which looks first at the recorded browser
 * and then at the target app.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.io.Serializable;

public class TaskFollowActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean isNeedCheck) {
        if (DLog.isDebug()) {
            DLog.d("TaskActuator follow executeTask");
        }

        boolean result = super.executeTask(activity, isNeedCheck);
        if (result) {
            return true;
        }

        TaskBean task = getTask();
        if (task == null) {
            return false;
        }

        TaskContentBean content = task.getTaskContent();
        if (content == null || activity == null) {
            return false;
        }

        if (DLog.isDebug()) {
            String taskId = task.getId();
            String taskType = content.getTaskType();
            DLog.d("TaskActuator follow executeTask, taskId:" + taskId + " taskType:" + taskType);
        }
        dispatchFollowTask(activity, task, content, TaskConstant.TaskType.FOLLOW);
        return false;
    }

    private void dispatchFollowTask(Activity activity, TaskBean task, TaskContentBean content, String taskType) {
        // openTarget is recorded only for the target app path; the browser helpers record their
        // own statistics.
        boolean openTarget = executeFollowTarget(activity, content, taskType);
        if (openTarget) {
            TaskStatistics.getInstance().openTarget(task);
            return;
        }

        boolean openBrowser = executeByBrowser(activity, content, taskType);
        if (openBrowser) {
            return;
        }

        executeBySystemBrowser(activity, content, taskType);
    }

    /**
     * Requires an installed target package and a non-empty target feature. When the content has
     * neither a URI nor a web URL, the app is launched by package and true is returned whatever
     * that launch gives, so no browser fallback runs.
     */
    private boolean executeFollowTarget(Activity activity, TaskContentBean content, String taskType) {
        String pkgName = content.getTargetPkgName();
        boolean isInstallTarget = TaskTools.isInstall(pkgName);
        if (!isInstallTarget) {
            return false;
        }

        String targetFeature = content.getTargetFeature();
        if (TextUtils.isEmpty(targetFeature)) {
            return false;
        }

        if (TextUtils.isEmpty(content.getUri()) && TextUtils.isEmpty(content.getWebUrl())) {
            executeAppByPkg(activity, pkgName, taskType);
            return true;
        }
        // Only the content's URI is linked here, not its web URL.
        String uri = TaskTools.linkAppUri(activity, content, content.getUri(), false);
        Uri uriObj = null;
        try {
            uriObj = Uri.parse(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uriObj == null) {
            return false;
        }

        boolean openResult = false;
        // Any feature containing the substring "wechat" opens through a component name, so
        // "wechat_follow" takes that path. Any other feature opens the URI within the package.
        if(targetFeature.contains("wechat")){
            openResult = executeAppByComponentName(activity, uriObj, pkgName, taskType);
        } else{
            openResult = executeAppByPkgUri(activity, uriObj, pkgName, taskType);
        }

        return openResult;
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        commonCheck(context);
    }
}
