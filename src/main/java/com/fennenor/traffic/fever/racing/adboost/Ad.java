/*
 * The common calls of an ad: load it, destroy it, and name its placement.
 */
package com.fennenor.traffic.fever.racing.adboost;

/**
 * 广告对象
 */
public interface Ad {

    void loadAd();

    void destroy();

    String getPlacementId();
}
