/*
 * Runs a read task by opening its URI in the installed target app, else in a named browser, else
 * in the system browser; checkTask uses the base commonCheck.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.io.Serializable;

public class TaskReadActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean isNeedCheck) {
        // A true base result means nothing should be launched.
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
            DLog.d("TaskActuator read executeTask, taskId:" + taskId + " taskType:" + taskType);
        }
        dispatchReadTask(activity, task, content, TaskConstant.TaskType.READ);
        return false;
    }

    private void dispatchReadTask(Activity activity, TaskBean task, TaskContentBean content, String taskType) {
        // openTarget is recorded whenever a URI was built for an installed target.
        boolean openTarget = executeReadTarget(activity, content, taskType);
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
     * Reports success once the target is installed and a URI has been parsed, whatever
     * executeAppByPkgUri returns, so the browser fallbacks do not run. Unlike the follow task, no
     * target feature is required.
     */
    private boolean executeReadTarget(Activity activity, TaskContentBean content, String taskType) {
        String pkgName = content.getTargetPkgName();
        boolean isInstallTarget = TaskTools.isInstall(pkgName);
        if (!isInstallTarget) {
            return false;
        }

        String uri = TaskTools.linkAppUri(activity, content, content.getUri(), false);
        Uri uriObj = null;
        try {
            uriObj = Uri.parse(uri);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // A null URI here, like an uninstalled target above, sends the caller on to the browser
        // fallbacks.
        if (uriObj == null) {
            return false;
        }

        executeAppByPkgUri(activity, uriObj, pkgName, taskType);
        return true;
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        commonCheck(context);
    }
}
