/*
 * Lombok-generated data holder that the actuators read to decide which app, uri or browser opens a
 * task.
 */
package com.fennenor.traffic.fever.racing.task.bean;

import com.fennenor.traffic.fever.racing.task.util.TaskBranchIndex;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * What a task promotes and how it is opened, with its (up to three) branches in server order.
 */
@Getter
@Setter
public class TaskContentBean implements Serializable {
    private String taskType;
    /** The promoted package. */
    private String targetId;
    /** The app that opens the uri. */
    private String targetPkgName;
    /**
     * Compared with TaskConstant.GOOGLE_SEARCH by the shop actuator, which then opens the shop app
     * without a uri.
     */
    private String targetFeature;
    /**
     * Shop tasks pass it through TaskTools.linkAppUri before opening it in targetPkgName.
     */
    private String uri;
    /**
     * Share tasks use it, after TaskTools.linkAppUri, as the text to share.
     */
    private String webUrl;
    private String appStore;
    private String appStoreUri;
    /** Browser packages, comma separated, tried in order. */
    private String browser;
    private String sdkIntersPortraitImg;
    private String sdkIntersLandscapeImg;
    private String sdkNativePromoteImg;
    private boolean runByWebView;
    private String sdkInterStyle;
    private String sdkNativeStyle;
    private String title;
    private String desc;
    private String icon;
    /**
     * New content starts on the first branch.
     */
    private TaskBranchIndex currentTaskBranchIndex = TaskBranchIndex.INDEX_ONE;
    private ArrayList<TaskBranchBean> branchList;
}
