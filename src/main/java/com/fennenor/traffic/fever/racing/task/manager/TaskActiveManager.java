/*
 * Decides when a closed or completed task may start again, either by moving on to its next branch
 * once that branch's start delay has passed, or by "reliving" it from its first branch once the
 * relive interval has passed and the relive count allows it. Both paths measure whole seconds
 * since the task's close time. On success they set the task state to ACTIVITY, write the new
 * branch index into the task content and return true. If the close time lies in the future, it is
 * reset to now so the wait starts over. One eagerly built instance is shared through getInstance.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.util.TaskBranchIndex;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class TaskActiveManager {

    private static final TaskActiveManager instance = new TaskActiveManager();

    private TaskActiveManager() {
    }

    public static TaskActiveManager getInstance() {
        return instance;
    }

    /**
     * Acts only for CLOSE or COMPLETED. It returns false when the task has no current branch, or
     * when the current branch is already the last in the INDEX_ONE, INDEX_TWO, INDEX_THREE chain.
     */
    public boolean activeNextBranch(TaskBean taskBean, TaskState state) {

        if (TaskState.CLOSE.equals(state) || TaskState.COMPLETED.equals(state)) {
            //则执行让下一个子任务激活
            TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
            if (taskBranchBean == null) {
                return false;
            }

            TaskBranchIndex branchIndex = taskBranchBean.getBranchIndex();
            TaskBranchIndex nextBranchIndex = nextBranchIndex(branchIndex);

            // nextBranchIndex hands back an unchanged index when there is no further branch, so
            // equality means nothing to activate.
            if (!branchIndex.equals(nextBranchIndex)) {
                TaskBranchBean nextTaskBranch = TaskTools.getCurrentTaskBranch(taskBean, nextBranchIndex);
                return activateBranchIfDue(taskBean, nextTaskBranch, nextBranchIndex);
            }
        }

        return false;
    }

    /**
     * Maps INDEX_ONE to INDEX_TWO and INDEX_TWO to INDEX_THREE. Any other value, INDEX_THREE
     * included, is returned as it is.
     */
    private TaskBranchIndex nextBranchIndex(TaskBranchIndex branchIndex) {
        switch (branchIndex) {
            case INDEX_ONE: {
                branchIndex = TaskBranchIndex.INDEX_TWO;
            }
            break;
            case INDEX_TWO: {
                branchIndex = TaskBranchIndex.INDEX_THREE;
            }
            break;
            default:
                break;
        }
        return branchIndex;
    }

    private boolean activateBranchIfDue(TaskBean taskBean,
                                        TaskBranchBean nextTaskBranch,
                                        TaskBranchIndex nextBranchIndex) {

        if (nextTaskBranch == null) {
            return false;
        }

        if (taskBean == null) {
            return false;
        }

        //计算是否可以激活子任务
        long startTime = nextTaskBranch.getStartTime();
        long closeTaskTime = taskBean.getCloseTaskTime();
        // Integer division truncates to whole seconds, and startTime is compared in those seconds.
        // Example: a close 90,500 ms ago gives 90, so a branch with start time 90 activates but
        // one with 91 keeps waiting.
        long intervalTime = (System.currentTimeMillis() - closeTaskTime) / 1000;

        if (DLog.isDebug()) {
            DLog.d("startTime:" + startTime + " closeTime:" + closeTaskTime + " intervalTime:" + intervalTime + " taskId:" + taskBean.getId());
        }

        if (intervalTime >= startTime) {
            TaskContentBean taskContent = taskBean.getTaskContent();
            taskBean.setTaskState(TaskState.ACTIVITY);
            taskContent.setCurrentTaskBranchIndex(nextBranchIndex);

            if (DLog.isDebug()) {
                DLog.d("TaskActiveManager active task next branch, taskId:" + taskBean.getId() + " branchIndex" + nextBranchIndex);
            }
            return true;
        }

        // A negative interval means the stored close time is ahead of the device clock. Resetting
        // it to now restarts the wait instead of leaving the branch blocked for the whole gap.
        if (intervalTime < 0) {
            taskBean.setCloseTaskTime(System.currentTimeMillis());
        }

        return false;
    }

    /**
     * Relive applies only to a CLOSE or COMPLETED task whose current branch is its last branch,
     * and only while the relive limit is not yet reached.
     */
    public boolean activeReliveTask(TaskBean taskBean, TaskState state) {

        if (TaskState.CLOSE.equals(state) || TaskState.COMPLETED.equals(state)) {
            //判断当前子任务与最后一个子任务是否相同
            boolean sameBranchAsLast = isSameBranchAsLast(taskBean);
            if (sameBranchAsLast) {
                //判断是否达到复活次数
                boolean isLimitReached = isReliveLimitReached(taskBean);
                if (isLimitReached) {
                    return false;
                }

                return reliveTask(taskBean);
            }
            return false;
        }

        return false;
    }

    /**
     * Returns false if either the current branch or the last branch cannot be found.
     */
    private boolean isSameBranchAsLast(TaskBean taskBean) {
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
        if (taskBranchBean == null) {
            return false;
        }

        TaskBranchIndex branchIndex = taskBranchBean.getBranchIndex();
        TaskBranchBean lastTaskBranch = TaskTools.getLastTaskBranch(taskBean);
        if (lastTaskBranch != null) {
            return branchIndex.equals(lastTaskBranch.getBranchIndex());
        }

        return false;
    }

    private boolean reliveTask(TaskBean taskBean) {
        int alreadyRelivedCount = taskBean.getAlreadyRelivedCount();

        long closeTaskTime = taskBean.getCloseTaskTime();

        // Elapsed seconds are narrowed to int here so they can be compared with the int relive
        // interval.
        int intervalTime = (int) ((System.currentTimeMillis() - closeTaskTime) / 1000);
        int reliveIntervalTime = taskBean.getReliveInterval();


        if (alreadyRelivedCount >= 1) {
            if (DLog.isDebug()) {
                DLog.d("TaskActiveManager: reliveIntervalTime:" + reliveIntervalTime + ", taskId:" + taskBean.getId());
            }
        }

        // A relive increments the count and resets the task to INDEX_ONE, so the branch chain runs
        // again from its start.
        if (intervalTime >= reliveIntervalTime) {
            taskBean.setAlreadyRelivedCount(alreadyRelivedCount + 1);
            taskBean.setTaskState(TaskState.ACTIVITY);

            TaskContentBean taskContentBean = taskBean.getTaskContent();
            taskContentBean.setCurrentTaskBranchIndex(TaskBranchIndex.INDEX_ONE);//默认从第一项开始预执行
            if (DLog.isDebug()) {
                DLog.d("TaskActiveManagerrelive task, taskId:" + taskBean.getId());
            }

            return true;
        }

        if (intervalTime < 0) {
            taskBean.setCloseTaskTime(System.currentTimeMillis());
        }

        return false;
    }

    /**
     * A reliveTimes of zero or less blocks every relive. Otherwise the limit is reached once the
     * count is at least reliveTimes. Example: with reliveTimes 2, counts 0 and 1 allow a relive
     * and 2 blocks, giving at most two relives. A count above the limit returns early without
     * logging.
     */
    private boolean isReliveLimitReached(TaskBean taskBean) {
        int reliveTimes = taskBean.getReliveTimes();

        int alreadyRelivedCount = taskBean.getAlreadyRelivedCount();

        if (reliveTimes <= 0) {
            return true;
        }

        if (alreadyRelivedCount > reliveTimes) {
            return true;
        }

        if (DLog.isDebug()) {
            DLog.d("TaskActiveManager It's reLive already count:" + alreadyRelivedCount + " reLiveCount:" + reliveTimes + " taskId:" + taskBean.getId());
        }
        return alreadyRelivedCount >= reliveTimes;
    }

}
