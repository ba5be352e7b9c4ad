/*
 * Singleton that holds the task whose reward should be announced and shows user messages on
 * BaseAgent.HANDLER. setShowRewardTask must be called before showRewardsMsg, which builds a "
 * count name" string, posts a TaskRewardsMsgDialog and clears the pending task. showCopySuccessMsg
 * posts a centred long Toast with the given text.
 */
package com.fennenor.traffic.fever.racing.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.Toast;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskControlBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * 弹出的任务完成效果 -- 恭喜您 你获得了X个奖励
 *
 */
public class TaskShowMsg {

    private static final String TAG = "TaskShowMsg";
    private static final TaskShowMsg taskShowMsg = new TaskShowMsg();

    /**
     * The pending reward task; it is cleared only after a dialog has been posted, so an early
     * return leaves it in place for a later call.
     */
    private TaskBean showRewardTask;

    private TaskShowMsg() {
        showRewardTask = null;
    }

    private TaskBean getShowRewardTask() {
        return showRewardTask;
    }

    public void setShowRewardTask(TaskBean showRewardTask) {
        this.showRewardTask = showRewardTask;
    }

    public static TaskShowMsg getInstance() {
        return taskShowMsg;
    }

    public void showCopySuccessMsg(final Activity context, final String msg) {
        // Without the shared handler, nothing is shown and nothing is queued.
        if (BaseAgent.HANDLER == null) {
            return;
        }
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (DLog.isDebug()) {
                    DLog.d("TaskShowMsg show rewards msg dialog");
                }
            }
        });
    }

    /**
     * 弹出的任务完成效果 -- 恭喜您 你获得了X个奖励
     */
    public void showRewardsMsg(Activity activity) {
        String rewardsMsg;
        TaskBean rewardTask = getShowRewardTask();
        TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(rewardTask);
        // Returns without showing anything when the task has no current branch or when dialogs are
        // turned off.
        if (branchBean == null || !ITaskManger.getInstance().isOpenDialog()) {
            return;
        }

        String rewardName = branchBean.getRewardsName();
        TaskControlBean taskControlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
        int rewardCount = TaskTools.calculateRewardsCount(rewardTask, branchBean, taskControlBean);
        // A count of zero or less shows nothing and keeps the pending task.
        if (rewardCount <= 0) {
            return;
        }

        // For example, a count of 5 and a reward name of coins give " 5 coins"; the dialog then
        // appends this to its localized prefix.
        rewardsMsg = " " + rewardCount + " " + rewardName;
        if (DLog.isDebug()) {
            DLog.d(" remind rewards msg dialog:" + rewardsMsg + " taskId:" + rewardTask.getId());
        }
        showRewardsDialog(activity, rewardsMsg);
        setShowRewardTask(null);
    }

    /**
     * 弹出的任务完成效果 -- 恭喜您 你获得了X个奖励
     */
    private void showRewardsDialog(final Activity context, final String msg) {
        if (BaseAgent.HANDLER == null) {
            return;
        }
        // The dialog is built inside the posted runnable, so it is created on the handler's
        // thread.
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown only for a non-null activity that is not
                // finishing.
                if (context != null) {
                    Dialog dialog = new TaskRewardsMsgDialog(context, R.style.simgamestraffic_task_wrap_dialog, msg);
                    if (!context.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
    }
}
