/*
 * Handles an app that was installed for a task. checkAppInstall reports the install and then
 * chooses by the current branch's experience time. Zero or less completes the task at once unless
 * the app verifies it. Above Android M it stores the task as the execute task so TaskCheck
 * measures the time later. Otherwise it polls every 3 seconds for the target package in the
 * foreground. pendingTask, targetPkg and checkCount are the polling state shared by
 * checkAppInstall, checkRunnable and reset.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * 安装任务处理
 */
public class TaskCheckInstall {

    private TaskBean pendingTask;

    private String targetPkg;

    /**
     * Polling counter; 20 is the limit and also marks the idle state, and checkAppInstall sets it
     * to 0 to start polling.
     */
    private int checkCount = 20;

    private final Handler handler = new Handler();

    private static final TaskCheckInstall instance = new TaskCheckInstall();

    private TaskCheckInstall() {
    }

    public static TaskCheckInstall getInstance() {
        return instance;
    }

    public void checkAppInstall(TaskBean taskBean, String packageName) {
        // The install is reported and the stored install task cleared before the branch is
        // examined, so both happen even when the branch is null.
        TaskStatistics.getInstance().install(taskBean);
        TaskDataImpl.getInstance().saveInstallTask(null);
        TaskBranchBean currentTaskBranch = TaskTools.getCurrentTaskBranch(taskBean);
        if (currentTaskBranch != null) {
            long experienceTime = currentTaskBranch.getExperienceTime();
            if (DLog.isDebug()) {
                DLog.d("experience time:" + experienceTime);
            }
            if (experienceTime <= 0) {
                if (!TaskTools.isVerificationByApp(taskBean)) {
                    TaskManager.getInstance().completeTask(taskBean);
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // 回到应用时再检测体验时间
                if (DLog.isDebug()) {
                    DLog.d("version is 7.0, come back to check experience :" + experienceTime);
                }
                // No polling on these versions: the start time is stamped now and the task stored
                // as the execute task, so TaskCheck.checkTaskExperienceTime counts elapsed seconds
                // from this moment when it next runs.
                taskBean.setStatisticRunning(false);
                taskBean.setStartTaskTime(System.currentTimeMillis());
                TaskDataImpl.getInstance().updateTodayTask(taskBean);
                TaskDataImpl.getInstance().saveExecuteTask(taskBean);
                TaskActuatorImpl.getInstance().updateTaskActuator(taskBean,
                        taskBean.getShowLocationType());
            } else {
                // 轮询检测安装的应用是否被打开
                checkCount = 0;
                pendingTask = taskBean;
                targetPkg = packageName;
                TaskDataImpl.getInstance().saveExecuteTask(null);
                // Polling starts immediately; the stored execute task is cleared here and is
                // stored again only when the target package is seen in the foreground.
                handler.postDelayed(checkRunnable, 0);
            }
        }
    }

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is incremented before the limit test, so only runs 1 to 19 check the
            // foreground; with 3000 ms between reposts, the last check comes about 54 s after the
            // first.
            checkCount++;
            if (DLog.isDebug()) {
                DLog.d("check install app is open,check count:" + checkCount);
            }
            if (TextUtils.isEmpty(targetPkg)) {
                reset();
                return;
            }
            if (checkCount >= 20) {
                reset();
                return;
            }
            if (pendingTask == null) {
                reset();
                return;
            }
            // Once the target package is in the foreground, the start time is stamped, the running
            // state is reported, and the task goes to TaskCheck.markTaskExecute to start the
            // experience timer.
            if (TaskTools.isAppOnForeground(AppStart.mApp, targetPkg)) {
                pendingTask.setStartTaskTime(System.currentTimeMillis());
                TaskDataImpl.getInstance().updateTodayTask(pendingTask);
                TaskStatistics.getInstance().running(pendingTask);
                TaskDataImpl.getInstance().saveExecuteTask(pendingTask);
                TaskCheck.getInstance().markTaskExecute(pendingTask);
                reset();
            } else if (isTaskAppOnForeground(AppStart.mApp, pendingTask)) {
                handler.postDelayed(checkRunnable, 3000L);
            }
        }
    };

    private boolean isTaskAppOnForeground(Context context, TaskBean pendingTask) {
        // Expects the task to have a non-null task content; a null one throws
        // NullPointerException.
        TaskContentBean taskContent = pendingTask.getTaskContent();
        if (TaskTools.isAppOnForeground(context, taskContent.getTargetPkgName())) {
            return true;
        }
        return TaskTools.isAppOnForeground(context, taskContent.getAppStore());
    }

    private void reset() {
        // Restores the idle state and cancels any queued run, so a later checkAppInstall starts
        // afresh.
        checkCount = 20;
        if (pendingTask != null) {
            pendingTask = null;
        }
        if (!TextUtils.isEmpty(targetPkg)) {
            targetPkg = null;
        }
        handler.removeCallbacks(checkRunnable);
    }

}
