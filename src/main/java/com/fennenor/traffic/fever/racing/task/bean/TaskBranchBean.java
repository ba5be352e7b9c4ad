/*
 * Lombok-generated data holder for one step of a task, kept in TaskContentBean.branchList;
 * TaskShareActuator falls back to its detailCopy when a task's link is empty.
 */
package com.fennenor.traffic.fever.racing.task.bean;

import com.fennenor.traffic.fever.racing.task.util.TaskBranchIndex;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One step of a task: when it activates, how long the user must spend in the target, what it pays
 * and which pages it shows.
 */
@Getter
@Setter
public class TaskBranchBean implements Serializable {
    /**
     * Identifies the branch; a content's currentTaskBranchIndex starts at INDEX_ONE.
     */
    private TaskBranchIndex branchIndex;
    /** Seconds after the previous branch closed before this one activates. */
    private long startTime;
    /** Seconds the user must spend in the target; 0 or less completes at once. */
    private long experienceTime;
    private int rewards;
    private String rewardsName;
    /** Text for the clipboard; non-empty makes the detail page a copy page. */
    private String detailCopy;
    private boolean showDetail;
    private boolean showRule;
    /** The target confirms completion itself (broadcast or TaskAgent.setTaskFinished). */
    private boolean verificationByApp;
}
