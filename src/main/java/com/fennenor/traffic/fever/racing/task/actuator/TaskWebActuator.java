/*
 * Opens a web task through the in-app web view, then the task's browser, then the system browser,
 * each tried only when the one before returned false; completion is judged by the base check plus
 * commonCheck.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.app.Activity;
import android.content.Context;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;

import java.io.Serializable;

/**
 * Actuator for "web" tasks: the in-app TaskBrowser when the task asks for it, else the task's
 * browser, else the system browser.
 */
public class TaskWebActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean isNeedCheck) {
        // True means the base actuator already handled the task.
        if (super.executeTask(activity, isNeedCheck)) {
            return true;
        }
        TaskBean task = getTask();
        TaskContentBean content = task == null ? null : task.getTaskContent();
        // Without task content or an activity nothing opens and false is returned.
        if (content == null || activity == null) {
            return false;
        }
        if (!executeByWebView(activity, content, TaskConstant.TaskType.WEB) && !executeByBrowser(activity, content, TaskConstant.TaskType.WEB)) {
            executeBySystemBrowser(activity, content, TaskConstant.TaskType.WEB);
        }
        return false;
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        commonCheck(context);
    }
}
