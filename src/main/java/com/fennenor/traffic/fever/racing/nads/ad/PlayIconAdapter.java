/*
 * Base adapter for icon ads; show, which takes position, sizes, corner radius and page, and hide
 * both do nothing unless a subclass overrides them.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

import android.app.Activity;

public abstract class PlayIconAdapter extends AdAdapter {

    public void show(Activity activity, int x, int y, int width, int height,
                     int imageWidth, int imageHeight, int radius, String page) {
    }

    public void hidePlayIconAd(Activity activity) {
    }
}
