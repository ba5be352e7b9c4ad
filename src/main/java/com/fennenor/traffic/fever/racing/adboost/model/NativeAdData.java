/*
 * Wraps one self ad for a native slot the game draws itself. setSelfAdData picks a random large
 * creative and builds its full url, the getters expose text and images, and onClick opens the
 * target and logs the click. Call setSelfAdData first: before that, or after a null, every getter
 * returns null and clicks do nothing.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import android.content.Context;

import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.utils.ActionUtils;
import com.fennenor.traffic.fever.racing.adboost.utils.EventUtils;
import com.fennenor.traffic.fever.racing.plugin.Constant;

/**
 * A native ad for the game to draw itself. Empty (all null) when there was no ad.
 */
public class NativeAdData {

    private SelfAdData data;
    private String type;
    private String imageUrl;

    public void setSelfAdData(SelfAdData data, String type) {
        this.data = data;
        this.type = type;
        SelfImageInfo image = data == null ? null : data.getRandomImageByType("l");
        // The image url is built from the current domain when the ad is set, so a later domain
        // change does not affect it.
        imageUrl = image == null ? null : Constant.getUrlResource(Constant.currentDomain, image.imgurl);
        // res records the creative in use and falls back to the icon when there is no large image,
        // so the click event names what was shown.
        if (data != null) data.res = image == null ? data.icon : image.imgurl;
    }

    public String getTitle() {
        return data == null ? null : data.title;
    }

    public String getDesc() {
        return data == null ? null : data.sdesc;
    }

    public String getIconUrl() {
        return data == null ? null : data.iconurl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The player tapped the ad: opens its target.
     */
    public void onClick(Context context) {
        if (data == null) {
            return;
        }
        ActionUtils.gotoAction(context, data, type);
        if (SelfConstant.hasDataAgent) {
            EventUtils.event(type, null, "click", data);
        }
    }
}
