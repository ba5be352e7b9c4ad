/*
 * Joins the six Appnext callback interfaces into one type, so a single listener object can be
 * registered for each callback on an Interstitial.
 */
package com.fennenor.traffic.fever.racing.nads.ad.appnext;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

public interface AppnextListener extends OnAdClicked,
        OnAdClosed,
        OnAdError,
        OnAdLoaded,
        OnAdOpened,
        OnVideoEnded {
    @Override
    void adClicked();

    @Override
    void onAdClosed();

    @Override
    void adError(String error);

    @Override
    void adLoaded(String placementID);

    @Override
    void adOpened();

    @Override
    void videoEnded();
}
