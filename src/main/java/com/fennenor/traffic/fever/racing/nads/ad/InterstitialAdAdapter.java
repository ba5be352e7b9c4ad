/*
 * Base for interstitial adapters. show records the page name on the shared AdBase, which must
 * already be set by loadAd or setAdData. The static setImageWidth resizes a natively rendered
 * interstitial layout: on tablets it fits a 480x800 design box into 90% of the screen and caps the
 * media image at that box's width, and on other devices it caps the image at the full screen
 * width.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenratra.core.plugin.AppStart;
import com.zenratra.utils.DeviceUtils;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.ads.common.AdSize;

public abstract class InterstitialAdAdapter extends AdAdapter {

    public static void setImageWidth(ViewGroup nativeADView) {
        View imageContainer = nativeADView.findViewById(R.id.simgamestraffic_nativeAdMedia);

        // The tablet branch also sizes the root layout; the phone branch touches only the image.
        if (DeviceUtils.isPad(AppStart.mApp)) {
            float designWidth = 480.0F;
            float designHeight = 800.0F;
            float screenWidth = 0.9F * AdSize.getWidthPixels();
            float screenHeight = 0.9F * AdSize.getHeightPixels();
            float scale;
            // 0.6 is 480/800. A screen wider than that ratio is limited by height, otherwise by
            // width. Example: 1536x2048 becomes 1382.4x1843.2, the ratio 0.75 > 0.6, so scale =
            // 1843.2/800 = 2.304 and the box is 1105.92x1843.2.
            if (0.6F < screenWidth / screenHeight) {
                scale = screenHeight / designHeight;
            } else {
                scale = screenWidth / designWidth;
            }
            designWidth *= scale;
            designHeight *= scale;

            // 2.048 equals 1024/500, the image's width-to-height ratio.
            float imageWidth = 1024.0F;
            float imageHeight = 500.0F;
            float imageRatio = 2.048F;

            float imageScale;
            // The box keeps the 0.6 ratio after uniform scaling, which is below 2.048, so the
            // width branch is taken and the image width equals the box width (1105.92 in the
            // example above).
            if (imageRatio < designWidth / designHeight) {
                imageScale = designHeight / imageHeight;
            } else {
                imageScale = designWidth / imageWidth;
            }
            imageWidth *= imageScale;

            View rootLayout = nativeADView.findViewById(R.id.simgamestraffic_rootLayout);
            // A root of any other view type keeps its current layout params.
            if (rootLayout instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) designWidth, (int) designHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootLayout.setLayoutParams(layoutParams);
            } else if (rootLayout instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) designWidth, (int) designHeight);
                rootLayout.setLayoutParams(layoutParams);
            }

            if (imageContainer instanceof ImageView) {
                ((ImageView) imageContainer).setMaxWidth((int) imageWidth);
            }
        } else {
            // Phones only cap the image at the screen width; the root layout is left unchanged.
            if (imageContainer instanceof ImageView) {
                ((ImageView) imageContainer).setMaxWidth(AdSize.getWidthPixels());
            }
        }
    }

    /**
     * Throws NullPointerException if no AdBase was ever set on this adapter.
     */
    public void show(String page) {
        adData.page = page;
    }


}
