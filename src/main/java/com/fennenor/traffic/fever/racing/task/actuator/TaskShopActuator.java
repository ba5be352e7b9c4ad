/*
 * Tries, in order, the shop app, the in-app web view, the task's browser and finally the system
 * browser, stopping at the first that opens; each fallback helper comes from TaskActuator and gets
 * the SHOP type. Completion is judged by the base check plus commonCheck.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

import java.io.Serializable;

/**
 * Actuator for "shop" tasks: the shop app when installed, else the in-app TaskBrowser, the task's
 * browser or the system browser.
 */
public class TaskShopActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean isNeedCheck) {
        if (super.executeTask(activity, isNeedCheck)) {
            return true;
        }
        TaskBean task = getTask();
        TaskContentBean content = task == null ? null : task.getTaskContent();
        if (content == null || activity == null) {
            return false;
        }
        // Short-circuit order matters: each later way runs only when every earlier one returned
        // false, and the system browser is the last resort whose result is ignored.
        if (!executeShop(activity, task, content) && !executeByWebView(activity, content, TaskConstant.TaskType.SHOP)
                && !executeByBrowser(activity, content, TaskConstant.TaskType.SHOP)) {
            executeBySystemBrowser(activity, content, TaskConstant.TaskType.SHOP);
        }
        // Always false once the base class has declined the task.
        return false;
    }

    /**
     * "googleplay_search" opens the shop app itself, other features its uri.
     */
    private boolean executeShop(Activity activity, TaskBean task, TaskContentBean content) {
        String pkg = content.getTargetPkgName();
        // A missing shop app returns false so the browser fallbacks take over.
        if (!TaskTools.isInstall(pkg)) {
            return false;
        }
        boolean open;
        if (TaskConstant.GOOGLE_SEARCH.equals(content.getTargetFeature())) {
            open = executeAppByPkg(activity, pkg, TaskConstant.TaskType.SHOP);
        } else {
            // The task's uri goes through TaskTools.linkAppUri before parsing and is opened inside
            // the shop package.
            open = executeAppByPkgUri(activity, Uri.parse(TaskTools.linkAppUri(activity, content, content.getUri(), false)), pkg, TaskConstant.TaskType.SHOP);
        }
        // Only a successful open of the shop app is counted here.
        if (open) {
            TaskStatistics.getInstance().openTarget(task);
        }
        return open;
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        commonCheck(context);
    }
}
