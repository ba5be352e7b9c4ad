/*
 * Singleton filter for the initial today pool; it inherits every TaskFilterBase check unchanged.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

/**
 * 初始过滤器
 *
 */
public class TaskFilterInitTodayPool extends TaskFilterBase{

    private static final TaskFilterInitTodayPool instance = new TaskFilterInitTodayPool();

    private TaskFilterInitTodayPool() {}

    public static TaskFilterInitTodayPool getInstance() {
        return instance;
    }

}
