/*
 * Runs the startup sequence for tasks: persona setup, parsing the task configuration and caching
 * the full list, recording the first date and the cold-start time, and fetching the template last.
 * A new instance is created for each call instead of a shared singleton.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskHasManager;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDownloadImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskParseImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;

public class TaskInitImpl {

    public void initTask() {
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig init task");
        }
        TaskHasManager.getInstance().initTaskPersona();
        ArrayList<TaskBean> data = parseTasks();
        saveTotalCacheTask(data);
        initMarkNowDate();
        initStartAppTime();

        downloadTemplate();
    }

    /**
     * 缓存模板
     */
    private void downloadTemplate() {
        TaskDownloadImpl.getInstance().downloadTemplate();
    }

    /**
     * 初始化保存当前日期,方便之后对比
     */
    private void initMarkNowDate() {
        long markNowDate = TaskBaseDataImpl.getInstance().queryLongData(TaskConstant.MARK_NOW_DATE_KEY);
        // The date is written only when none is stored (zero or below), so the first recorded date
        // survives later starts.
        if (markNowDate <= 0) {
            long nowTime = TaskTools.getNowTime(TaskConstant.DateFormat.DATE);
            TaskBaseDataImpl.getInstance().saveLongData(TaskConstant.MARK_NOW_DATE_KEY, nowTime);
        }
    }

    /**
     * 初始化冷启动时间
     */
    private void initStartAppTime() {
        // The stored start time is replaced only when none exists or it lies after now, e.g. last
        // 5000 and now 3000 gives an interval of -2000 and resets it to 3000; a normal later start
        // keeps the earlier value.
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = TaskHasManager.getInstance().getStartAppTime();
        if (lastTime <= 0) {
            TaskHasManager.getInstance().setStartAppTime(currentTimeMillis);
            return;
        }
        long interval = currentTimeMillis - lastTime;
        if (interval < 0) {
            TaskHasManager.getInstance().setStartAppTime(currentTimeMillis);
        }
    }

    /**
     * 解析任务配置，返回任务列表
     */
    private ArrayList<TaskBean> parseTasks() {
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig package task");
        }
        return new TaskParseImpl().parseTaskMsg();
    }

    /**
     * 缓存所有任务
     */
    private void saveTotalCacheTask(ArrayList<TaskBean> allTaskList) {
        TaskDataImpl.getInstance().updateTotalCacheTask(allTaskList, true);
    }

}
