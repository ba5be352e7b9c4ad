/*
 * Shared checks for filtering task pools. Each per-task predicate returns true when the task
 * should be dropped. All of them except the weight check delegate to TaskFilterManager, and they
 * log the task id in debug builds only when a task is dropped.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskPersonaBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskFilterManager;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;

/**
 * 任务过滤器基类
 */
public abstract class TaskFilterBase {

    /**
     * 过滤关注度高的任务，出错时返回原列表
     */
    public ArrayList<TaskBean> filterFollowMax(ArrayList<TaskBean> sourceTasks, ArrayList<TaskBean> onlineTasks) {
        // Falls back to the unfiltered onlineTasks when the manager throws, and returns null when
        // onlineTasks is null; sourceTasks is passed on unchecked.
        try {
            if (onlineTasks != null){
                return TaskFilterManager.getInstance().filterFollowMax(sourceTasks, onlineTasks);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return onlineTasks;
    }

    /**
     * 用户是否已安装该 app 任务
     *
     */
    public boolean filterInstallApp(TaskBean taskBean) {
        boolean filtered = TaskFilterManager.getInstance().filterInstallApp(taskBean);
        if (DLog.isDebug() && filtered) {
            DLog.d("task filterInstallApp,taskId:" + taskBean.getId());
        }
        return filtered;
    }

    /**
     * 按用户画像等策略过滤任务
     */
    public boolean filterTactics(TaskBean taskBean, TaskPersonaBean taskPersonaBean) {
        boolean filtered = TaskFilterManager.getInstance().filterTactics(taskBean, taskPersonaBean);
        if (DLog.isDebug() && filtered) {
            DLog.d("task filterTactics,taskId:" + taskBean.getId());
        }
        return filtered;
    }

    /**
     * 任务是否已过期
     *
     */
    public boolean filterExpireTask(TaskBean taskBean) {
        boolean filtered = TaskFilterManager.getInstance().filterExpireTask(taskBean);
        if (DLog.isDebug() && filtered) {
            DLog.d("task filterExpireTask,taskId:" + taskBean.getId());
        }
        return filtered;
    }

    /**
     * 权重是否已用完
     *
     */
    public boolean filterWeight(TaskBean taskBean) {
        // A weight of zero or below marks the task as used up, e.g. weight 0 is filtered while
        // weight 1 is kept.
        boolean filtered = taskBean.getWeight() <= 0;
        if (DLog.isDebug() && filtered) {
            DLog.d("task filterWeight,taskId:" + taskBean.getId());
        }
        return filtered;
    }

}
