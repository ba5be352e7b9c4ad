/*
 * Decides whether a task counts as activated by trying steps in a fixed order and stopping at the
 * first success. The order is: already active or running, then inactive switched to active, then
 * next-branch activation, then revival, with the last two delegated to TaskActiveManager. Only the
 * inactive step changes the task's state here.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskActiveManager;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class TaskActiveImpl {
    private static final TaskActiveImpl instance = new TaskActiveImpl();

    private TaskActiveImpl(){}

    public static TaskActiveImpl getInstance() {
        return instance;
    }

    /**
     * 激活任务
     */
    public boolean activeTask(TaskBean task, TaskState taskState) {
        // An ACTIVITY or RUNNING state returns true at once without touching the task, so the
        // later steps run only for other states.
        boolean isActivation = isActiveOrRunning(taskState);
        if (!isActivation) {
            isActivation = activateInactive(task, taskState);
            if (!isActivation) {
                isActivation = activateNextBranch(task, taskState);
                if (!isActivation) {
                    //激活复活任务
                    isActivation = activateRelive(task, taskState);
                }
            }
        }
        // The message is logged only in debug builds and only when every step failed.
        if (DLog.isDebug() && !isActivation){
            DLog.d("task unActivity task,taskId:"+task.getId());
        }
        return isActivation;
    }

    private boolean activateInactive(TaskBean task, TaskState taskState) {
        // The constant-first equals makes a null state fail this step rather than throw.
        if (TaskState.INACTIVITY.equals(taskState)) {
            task.setTaskState(TaskState.ACTIVITY);
            return true;
        }
        return false;
    }

    private boolean activateNextBranch(TaskBean task, TaskState taskState) {
        return TaskActiveManager.getInstance().activeNextBranch(task, taskState);
    }

    private boolean activateRelive(TaskBean task, TaskState taskState) {
        return TaskActiveManager.getInstance().activeReliveTask(task, taskState);
    }

    private boolean isActiveOrRunning(TaskState taskState) {
        return TaskState.ACTIVITY.equals(taskState) || TaskState.RUNNING.equals(taskState);
    }
}
