/*
 * Holds the load state of one ad unit and the AdBase record it works on. loadAd(AdBase) checks the
 * record, stamps its timing fields, sets loading and then calls the no-argument loadAd hook, which
 * subclasses override to run the real request. isLoadingTimeOut is the path that gives up on a
 * stalled load: it clears loading and ready and records a failure time on the same record. The
 * ready and loading flags are public, so subclasses and callers can change them directly.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.ads.model.AdBase;
import com.fennenor.traffic.fever.racing.nads.listener.AdsListener;

public abstract class AdAdapter {
    /**
     * Starts as a fresh AdsListener, so it is non-null until setAdsListener replaces it.
     */
    public AdsListener adsListener = new AdsListener();
    public boolean ready = false;
    public boolean loading = false;
    protected String adId = null;
    protected AdBase adData;
    protected String page = null;

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public abstract String getName();

    public abstract boolean isReady();

    public boolean isReady(String type) {
        return isReady();
    }

    /**
     * Hook with no body here; loadAd(AdBase) calls it after setting adData and loading, so
     * overrides can read both.
     */
    public void loadAd() {

    }

    public void loadAd(AdBase adData) {
        // A second load is ignored while one is in flight; in this class loading is cleared only
        // by isLoadingTimeOut.
        if (this.loading) {
            return;
        }

        if (adData == null) {
            return;
        }
        if (adData.adId == null) {
            return;
        }
        if (TextUtils.isEmpty(adData.adId)) {
            return;
        }

        // Keeps a reference to the caller's object, so the timestamps written below are visible
        // through it.
        this.adData = adData;
        this.adData.adStartLoadTime = System.currentTimeMillis();
        this.adData.adLoadedTime = 0;
        this.adData.lastLoadFailedTime = 0;
        this.loading = true;
        loadAd();
    }

    public boolean isLoadingTimeOut(String type, int timeoutMillis) {
        // A start time of 0 means no load is pending, so a record that already timed out is not
        // counted twice. Example: start 10000, timeout 5000, now 15000 gives 5000 >= 5000, which
        // is a timeout. adData is read only when loading is true.
        boolean loadingTimeOut = loading && !isReady(type) && adData.adStartLoadTime > 0 && System.currentTimeMillis() - adData.adStartLoadTime >= timeoutMillis;
        if (loadingTimeOut) {
            // Zeroing the start time makes a repeat call return false until a new load begins.
            adData.lastLoadFailedTime = System.currentTimeMillis();
            adData.adStartLoadTime = 0L;
            adData.adLoadedTime = 0L;
            loading = false;
            ready = false;
        }
        return loadingTimeOut;
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public AdBase getAdData() {
        return adData;
    }

    public void setAdData(AdBase adData) {
        this.adData = adData;
    }

    /**
     * Clears only ready; loading and the timing fields on adData stay as they are.
     */
    public void reset() {
        ready = false;
    }
}
