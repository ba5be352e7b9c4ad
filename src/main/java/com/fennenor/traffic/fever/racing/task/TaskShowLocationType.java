/*
 * Location keys passed to the task managers. TaskAgent uses ALL for general checks and statistics
 * and POP_WINDOW as the default dialog location.
 */
package com.fennenor.traffic.fever.racing.task;

public class TaskShowLocationType {

    //游戏内默认任务入口
    public static final String ALL = "all";

    public static final String NONE = "none";

    //游戏内默认任务列表
    public static final String LIST = "list";

    //游戏内默认弹窗
    public static final String POP_WINDOW = "popwindow";

    //banner
    public static final String SDK_BANNER = "sdk_banner";

    public static final String SDK_NATIVE = "sdk_native";

    public static final String SDK_INTERSTITIAL = "sdk_inter";
}
