/*
 * Task kinds: ALL_TASK alongside six specific categories.
 */
package com.fennenor.traffic.fever.racing.task;

public enum TaskType {
    ALL_TASK,
    APP,
    WEB,
    READ,
    SHOP,
    SHARE,
    FOLLOW;
}
