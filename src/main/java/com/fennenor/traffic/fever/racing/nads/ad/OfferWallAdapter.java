/*
 * Offer wall adapters record the page name on the shared AdBase when shown, so adData must already
 * be set.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

public abstract class OfferWallAdapter extends AdAdapter {
    public void show(String page) {
        adData.page = page;
    }
}
