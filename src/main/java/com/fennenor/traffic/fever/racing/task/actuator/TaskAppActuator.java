/*
 * Runs an app task by trying a chain of launches and stopping at the first that succeeds. The
 * order is: launch the installed target app, open the target URI, open an app store page, open a
 * named browser, then the system browser. The base class decides first whether the task is handled
 * without any launch. checkTask completes the task when its installed target is in the foreground,
 * on releases below API 24.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.task.view.WebActivity;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.io.Serializable;

public class TaskAppActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean isNeedCheck) {

        // A true base result means a detail page was shown or the task is already done, so nothing
        // is launched.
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
            DLog.d("TaskActuator app executeTask, taskId:" + taskId + " taskType:" + taskType);
        }

        dispatchAppTask(activity, task, content, TaskConstant.TaskType.APP);
        // Returns false even after a launch; only the base class's early stop gives true.
        return false;
    }

    private void dispatchAppTask(Activity activity, TaskBean task, TaskContentBean content, String taskType) {

        // This path records the running statistic, while the URI and store paths below record
        // openTarget.
        boolean openInstalledTarget = executeInstalledApp(activity, content, taskType);
        if (openInstalledTarget) {
            TaskStatistics.getInstance().running(task);
            return;
        }

        // Reached only when the target app was not launched. The task is saved as an install task
        // before the URI, store and browser fallbacks run.
        TaskDataImpl.getInstance().saveInstallTask(task);
        boolean openInstalledTargetUri = executeInstalledTargetUri(activity, task, content, taskType);
        if (openInstalledTargetUri) {
            TaskStatistics.getInstance().openTarget(task);
            return;
        }

        boolean openAppStore = executeByAppStore(activity, task, content, taskType);
        if (openAppStore) {
            TaskStatistics.getInstance().openTarget(task);
            return;
        }

        boolean openBrowser = executeByBrowser(activity, content, taskType);
        if (openBrowser) {
            return;
        }

        executeBySystemBrowser(activity, content, taskType);
    }

    private boolean executeInstalledApp(Activity activity, TaskContentBean content, String taskType) {
        String targetId = content.getTargetId();
        boolean isInstall = TaskTools.isInstall(targetId);
        if (isInstall) {
            // When this returns true the page has closed back to the game, and nothing else opens.
            boolean isClosed = closeWebIfSelfTask(activity);
            if (isClosed) {
                return true;
            }
            return executeAppByPkg(activity, targetId, taskType);
        }
        return false;
    }

    /**
     * Returns true only when the current branch is verified by the app, the task's package is this
     * app's own package, the location is SDK_NATIVE and the branch shows details. It also returns
     * true when the activity is not a WebActivity, even though nothing is finished then.
     */
    private boolean closeWebIfSelfTask(Activity activity) {
        TaskBean task = getTask();
        if (task == null || AppStart.mApp == null) {
            return false;
        }
        TaskBranchBean taskBranch = TaskTools.getCurrentTaskBranch(task);
        if(taskBranch == null){
            return false;
        }

        if(!taskBranch.isVerificationByApp()){
            return false;
        }

        String pkgName = AppStart.mApp.getPackageName();
        String taskPkg = TaskTools.getTaskPkg(getTask());
        if (!TextUtils.isEmpty(pkgName) && pkgName.equals(taskPkg)) {
            String showLocationType = task.getShowLocationType();
            if (!TaskShowLocationType.SDK_NATIVE.equals(showLocationType)) {
                return false;
            }
            if(!taskBranch.isShowDetail()){
                return  false;
            }

            try {
                if(activity != null && activity instanceof WebActivity){
                    activity.finish();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Requires the target package to be installed. The content URI goes through
     * TaskTools.linkAppUri, and a parse exception leaves it null, which returns false.
     */
    private boolean executeInstalledTargetUri(Activity activity, TaskBean task, TaskContentBean taskContent, String taskType) {
        String uriPkgName = taskContent.getTargetPkgName();
        boolean isInstallTarget = TaskTools.isInstall(uriPkgName);
        if (!isInstallTarget) {
            return false;
        }

        String uri = taskContent.getUri();
        String uriLink = TaskTools.linkAppUri(activity, taskContent, uri, false);
        Uri uriObj = null;
        try {
            uriObj = Uri.parse(uriLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uriObj != null) {
            return executeAppByUriOrPkg(activity, task, uriObj, uriPkgName, taskType);
        }
        return false;
    }

    /**
     * Follows the same pattern for the app store package, except that linkAppUri gets true as its
     * last argument.
     */
    private boolean executeByAppStore(Activity activity, TaskBean task, TaskContentBean taskContent, String taskType) {
        String pkgName = taskContent.getAppStore();
        boolean isInstall = TaskTools.isInstall(pkgName);
        if (!isInstall) {
            return false;
        }

        String appStoreUri = taskContent.getAppStoreUri();
        String uri = TaskTools.linkAppUri(activity, taskContent, appStoreUri, true);
        Uri uriObj = null;
        try {
            uriObj = Uri.parse(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uriObj != null) {
            return executeAppByUriOrPkg(activity, task, uriObj, pkgName, taskType);
        }
        return false;
    }

    /**
     * For the GOOGLE_SEARCH feature the URI is ignored and the package is simply launched; any
     * other feature opens the URI in the package. Task content is assumed present, which
     * executeTask has already checked.
     */
    private boolean executeAppByUriOrPkg(Activity activity, TaskBean task, Uri uri, String pkg, String taskType) {
        boolean openResult;
        String targetFeature = task.getTaskContent().getTargetFeature();
        if (TaskConstant.GOOGLE_SEARCH.equals(targetFeature)) {
            openResult = executeAppByPkg(activity, pkg, taskType);
        } else {
            openResult = executeAppByPkgUri(activity, uri, pkg, taskType);
        }
        return openResult;
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        TaskBean task = getTask();
        if (task == null) {
            return;
        }

        // Only the installed-target check runs here, without commonCheck's browser check, and only
        // below API 24.
        boolean highVersion = checkHighVersion();
        if (highVersion) {
            return;
        }

        checkTargetApp(context);
    }
}
