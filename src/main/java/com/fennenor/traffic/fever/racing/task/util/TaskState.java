package com.fennenor.traffic.fever.racing.task.util;

/**
 * Lifecycle states of a task. The note below maps ordinals 0 to 3 to the first four states, and
 * CLOSE follows them with ordinal 4, so reordering the constants would change all of these
 * numbers.
 */
public enum TaskState {
    /**
     * 可激活的
     * */
     INACTIVITY,
    /**
     * 激活的
     * */
     ACTIVITY,
    /**
     * 使用中
     * */
     RUNNING,
    /**
     * 完成
     * */
     COMPLETED,
    /**
     *已关闭 （使用）
     */
    CLOSE;

    /**
     * INACTIVITY（可激活的）
     * 0
     * <p>
     * 激活但未使用
     * 1
     * <p>
     * 使用中（开始记时）
     * 2
     * <p>
     * 完成
     * 3
     * */
}
