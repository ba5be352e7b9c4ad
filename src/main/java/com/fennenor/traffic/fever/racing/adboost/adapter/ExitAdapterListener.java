package com.fennenor.traffic.fever.racing.adboost.adapter;

/**
 * 退出广告适配器监听
 */
public abstract class ExitAdapterListener extends AdAdapterListener {

    /**
     * 退出按钮点击
     * @param adAdapter 广告适配器
     */
    public abstract void onExitClicked(AdAdapter adAdapter);

    /**
     * 取消退出按钮点击
     * @param adAdapter 广告适配器
     */
    public abstract void onNoClicked(AdAdapter adAdapter);
}
