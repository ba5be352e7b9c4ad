/*
 * Singleton filter for the daily pool, using the TaskFilterBase checks as they are.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

/**
 * 每日任务过滤器
 *
 */
public class TaskFilterTodayPool extends TaskFilterBase {

    private static final TaskFilterTodayPool instance = new TaskFilterTodayPool();

    private TaskFilterTodayPool() {}

    public static TaskFilterTodayPool getInstance() {
        return instance;
    }

}
