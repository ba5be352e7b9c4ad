/*
 * Constant codes naming each ad kind, held as strings rather than numbers: "0" is unknown, then
 * icon, banner, interstitial, native, video, task offer, task more, push, self-owned ad and gift
 * run in order up to "10", so compare them with equals.
 */
package com.fennenor.traffic.fever.racing.data.utils.constants;

public class AdType {
    /**
     * 未知
     */
    public static final String UNKNOW = "0";
    /**
     * 小icon
     */
    public static final String ICON = "1";
    /**
     * banner
     */
    public static final String BANNER = "2";
    /**
     * 插屏
     */
    public static final String INTERSTITIAL = "3";
    /**
     * 原生
     */
    public static final String NATIVE = "4";
    /**
     * 视频
     */
    public static final String VIDEO = "5";
    /**
     * 任务 offer
     */
    public static final String TASK_OFFER = "6";
    /**
     * 任务 more
     */
    public static final String TASK_MORE = "7";
    /**
     * 推送
     */
    public static final String PUSH = "8";
    /**
     * 自有广告
     */
    public static final String SELFNATIVE = "9";
    /**
     * 礼包
     */
    public static final String GIFT = "10";
}
