package com.fennenor.traffic.fever.racing.adboost.adapter;

import android.view.View;

import com.fennenor.traffic.fever.racing.adboost.AdError;

/**
 * 广告适配器监听基类
 */
public abstract class AdAdapterListener {

    /**
     * 广告加载成功
     * @param adAdapter 广告适配器
     */
    public void onAdLoaded(AdAdapter adAdapter) {

    }

    /**
     * 广告加载成功
     * @param adAdapter 广告适配器
     * @param adView 广告view
     */
    public void onAdLoaded(AdAdapter adAdapter, View adView) {

    }

    /**
     * 广告加载失败
     * @param adAdapter 广告适配器
     * @param error 错误码
     */
    public abstract void onAdError(AdAdapter adAdapter, AdError error);

    /**
     * 广告展示
     * @param adAdapter 广告适配器
     */
    public void onAdShow(AdAdapter adAdapter) {

    }

    /**
     * 广告点击
     * @param adAdapter 广告适配器
     */
    public abstract void onAdClicked(AdAdapter adAdapter);

    /**
     * 广告关闭
     * @param adAdapter 广告适配器
     */
    public void onAdClose(AdAdapter adAdapter) {

    }

}
