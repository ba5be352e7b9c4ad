package com.fennenor.traffic.fever.racing.data.utils.constants;

/**
 * Event codes are lowercase words. Only UNKNOW is "0", the same value as AdType.UNKNOW, so a bare
 * "0" does not say which set it came from.
 */
public class EventType {

    /**
     * 未知
     */
    public static final String UNKNOW = "0";

    /**
     * init - 初始化
     */
    public static final String AD_INIT = "init";

    /**
     * load - 开始加载
     */
    public static final String AD_LOAD_START = "load";

    /**
     * fetched - 加载完成
     */
    public static final String AD_LOAD_FETCHED = "fetched";

    /**
     * failed - 加载失败
     */
    public static final String AD_LOAD_FAILED = "failed";

    /**
     * show - 展示了
     */
    public static final String SHOW = "show";

    /**
     * close - 关闭了
     */
    public static final String CLOSE = "close";

    /**
     * click - 点击了
     */
    public static final String CLICK = "click";

    /**
     * install - 安装的
     */
    public static final String INSTALL = "install";
}
