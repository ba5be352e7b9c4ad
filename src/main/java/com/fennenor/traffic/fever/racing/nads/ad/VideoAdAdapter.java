package com.fennenor.traffic.fever.racing.nads.ad;

import com.fennenor.traffic.fever.racing.ads.model.AdBase;

public abstract class VideoAdAdapter extends AdAdapter {
    /**
     * Starts true for every video adapter.
     */
    public boolean needRewarded = true;

    public void show(String page) {
        ((AdBase) adData).page = page;
    }
}
