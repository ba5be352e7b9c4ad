/*
 * Video adapters carry a needRewarded flag that is true by default, and show records the page on
 * the AdBase that is already set.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

public abstract class VideoAdAdapter extends AdAdapter {
    public boolean needRewarded = true;

    public void show(String page) {
        adData.page = page;
    }
}
