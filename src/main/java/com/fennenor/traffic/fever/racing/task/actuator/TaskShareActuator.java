/*
 * Builds the share text from the task's web link, falling back to the current branch's copy text,
 * and sends it as plain text. The base class gets the first chance to handle the call, and
 * completion is judged by the base check plus commonCheck. The share flag on ITaskManger is raised
 * before the game is left, and the target counts as opened only when the activity actually
 * started.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.io.Serializable;

/**
 * Actuator for "share" tasks: shares the task's link (or its copy text) through the target app,
 * or a chooser when that app is missing. The share counts once the game restarted after it
 * (TaskAgent.onRestart) and the experience time passed.
 */
public class TaskShareActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean isNeedCheck) {
        // True means the base actuator handled the task and nothing more is done.
        if (super.executeTask(activity, isNeedCheck)) {
            return true;
        }
        TaskBean task = getTask();
        TaskContentBean content = task == null ? null : task.getTaskContent();
        if (content == null || activity == null) {
            return false;
        }
        // Raised before the share screen opens, so it is already set when the game comes back.
        ITaskManger.getInstance().setExecuteShareTask(true);
        String text = TaskTools.linkAppUri(activity, content, content.getWebUrl(), false);
        // An empty link falls back to the branch's copy text; with no current branch the text is
        // empty.
        if (TextUtils.isEmpty(text)) {
            TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
            text = branch == null ? "" : branch.getDetailCopy();
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent intent;
        // A chooser is used when the target app is missing, so the text can still go to any app.
        if (TaskTools.isInstall(content.getTargetPkgName())) {
            intent = send.setPackage(content.getTargetPkgName());
        } else {
            intent = Intent.createChooser(send, null);
        }
        try {
            activity.startActivity(intent);
            // Counted only when startActivity did not throw.
            TaskStatistics.getInstance().openTarget(task);
        } catch (Exception e) {
            DLog.e(e);
        }
        // Always false after its own attempt, whether or not the share started.
        return false;
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        commonCheck(context);
    }
}
