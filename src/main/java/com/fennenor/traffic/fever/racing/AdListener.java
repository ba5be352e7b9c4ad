/*
 * Adapts the base ad listener so that subclasses must handle only three events: no ad found, an
 * error, and a successful load. Every other callback gets an empty body here, so ignoring it is
 * the default.
 */
package com.fennenor.traffic.fever.racing;

import com.fennenor.traffic.fever.racing.ads.model.AdBase;

public abstract class AdListener extends com.fennenor.traffic.fever.racing.ads.AdListener {

    @Override
    public void onAdInit(AdBase ad, String message) {

    }

    @Override
    public void onAdStartLoad(AdBase ad) {

    }

    @Override
    public abstract void onAdNoFound(AdBase ad);

    @Override
    public abstract void onAdError(AdBase ad, String message, Exception exception);

    @Override
    public abstract void onAdLoadSucceeded(AdBase ad);

    @Override
    public void onAdView(AdBase ad) {

    }

    @Override
    public void onAdViewEnd(AdBase ad) {

    }

    @Override
    public void onAdClosed(AdBase ad) {

    }

    @Override
    public void onAdShow(AdBase ad) {

    }

    @Override
    public void onAdClicked(AdBase ad) {

    }

    @Override
    public void onRewarded(AdBase ad) {

    }


}
