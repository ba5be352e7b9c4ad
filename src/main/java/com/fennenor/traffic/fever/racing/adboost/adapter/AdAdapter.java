package com.fennenor.traffic.fever.racing.adboost.adapter;

/**
 * 广告适配器接口
 */
public interface AdAdapter {

    /**
     * 广告销毁
     */
    void onDestroy();
}
