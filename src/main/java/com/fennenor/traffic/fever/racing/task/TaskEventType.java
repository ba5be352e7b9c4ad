/*
 * Task events that TaskAgent.statisticalEvent maps to separate statistics calls.
 */
package com.fennenor.traffic.fever.racing.task;

public enum TaskEventType {
    CLOSE,
    SHOW
}
