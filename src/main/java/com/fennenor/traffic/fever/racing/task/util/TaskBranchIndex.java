/*
 * Three ordered branch positions whose ordinals run from 0 to 2.
 */
package com.fennenor.traffic.fever.racing.task.util;

public enum  TaskBranchIndex {
    INDEX_ONE,
    INDEX_TWO,
    INDEX_THREE
}
