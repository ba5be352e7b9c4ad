/*
 * Event names for the in-game popup window. The literal strings are what is recorded, so renaming
 * a value changes the recorded event name.
 */
package com.fennenor.traffic.fever.racing.task;

public class TaskWindowEventType {

    //弹窗展示
    public static final String PRE_SHOW_WINDOW = "Pre_ShowWindow";

    //弹窗无任务
    public static final String PRE_SHOW_WINDOW_NO_TASK = "Pre_ShowWindow_NoTask";

    //点击关闭
    public static final String PRE_CLICK_CLOSE = "Pre_ClickClose";

    //点击offer
    public static final String PRE_CLICK_OFFER = "Pre_ClickOffer";

    //点击视频
    public static final String PRE_CLICK_VIDEO = "Pre_ClickVideo";

    public static final String UN_KNOW = "unKnow";
}
