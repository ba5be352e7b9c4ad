package com.fennenor.traffic.fever.racing.nads.ad;

import com.fennenor.traffic.fever.racing.ads.model.AdBase;

public abstract class OfferWallAdapter extends AdAdapter {
    /**
     * adData must be set before show, by loadAd or setAdData.
     */
    public void show(String page) {
        ((AdBase) adData).page = page;
    }
}
