/*
 * Keeps a banner's width and height in dp; only the height is turned into pixels, through
 * DeviceUtil.dip2px with the given context.
 */
package com.fennenor.traffic.fever.racing.adboost;

import android.content.Context;

import com.fennenor.traffic.fever.racing.utils.DeviceUtil;

/**
 * Banner size in dp. MEDIUM_RECTANGLE selects the native template with a large image.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return DeviceUtil.dip2px(context, height);
    }
}
