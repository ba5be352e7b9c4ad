package com.fennenor.traffic.fever.racing.task.bean;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * The server's task settings.
 */
@Getter
@Setter
public class TaskControlBean implements Serializable {
    /** Seconds after the start before any task shows. */
    private long taskDelayTime;
    /** App use time (DataAgent.getAppUseTime) before any task shows. */
    private long taskOfferShowDelay;
    /** Reward multiplier; 0 or less counts as 1. */
    private float exchange;
    /** Task type (TaskConstant.TaskType) shown at a location, e.g. "sdk_banner" -> "app". */
    private HashMap<String, String> locationTaskType;
}
