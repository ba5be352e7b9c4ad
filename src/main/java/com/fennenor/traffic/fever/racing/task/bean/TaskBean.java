/*
 * Plain data holder whose accessors Lombok generates; the config fields come from the server's
 * task list and the runtime fields change as a task is shown, started, closed and relived.
 */
package com.fennenor.traffic.fever.racing.task.bean;

import com.fennenor.traffic.fever.racing.task.util.TaskState;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * One offer-wall task. The first group is parsed from the server's config (field names are the
 * JSON keys), the second is the runtime state kept with the task pools.
 */
@Getter
@Setter
public class TaskBean implements Serializable {
    /**
     * Matched by TaskDataImpl.queryTask, e.g. in filterFollowMax, to tell whether a task is
     * already pooled.
     */
    private String id;
    private String adPubId;
    /** Share in the weighted pick; 0 or less drops the task from the pool. */
    private int weight;
    /** Locations the task may show at: "none" blocks all, null allows all. */
    private ArrayList<String> locationTypeList;
    private int reliveTimes;
    /** Seconds after the close before a relive. */
    private int reliveInterval;
    private boolean setReferrer;
    private String referrer;
    /** Seconds since the epoch after which the task is dropped; 0 never expires. */
    private long endTime;
    /** Countries (ISO codes) the task is offered in; empty offers it everywhere. */
    private ArrayList<String> countryList;
    /**
     * Null when the config has no content; every actuator then returns false without opening
     * anything.
     */
    private TaskContentBean taskContent;

    /**
     * New tasks start inactive; completeSelfAppTask acts only on RUNNING ones.
     */
    private TaskState taskState = TaskState.INACTIVITY;
    private String enterType;
    /**
     * Empty rather than null until a location is recorded.
     */
    private String showLocationType = "";
    private String interstitialPage;
    private String openBrowserPkg;
    private boolean bannerPopWindow;
    private boolean statisticRunning;
    private long startTaskTime;
    private long closeTaskTime;
    private int alreadyRelivedCount;
}
