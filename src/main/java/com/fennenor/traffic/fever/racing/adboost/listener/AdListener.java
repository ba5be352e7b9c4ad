/*
 * Callbacks with empty bodies, so a subclass overrides only the ones it needs.
 */
package com.fennenor.traffic.fever.racing.adboost.listener;

/**
 * 广告回调
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdError(String msg) {
    }

    public void onAdClosed() {
    }
}
