/*
 * A frame that holds one activity's icon ad: each load builds a new IconAdapter whose callbacks
 * put the loaded view in the frame, hide the frame on error, and pass clicks to the listener
 * given.
 */
package com.fennenor.traffic.fever.racing.adboost;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapterListener;
import com.fennenor.traffic.fever.racing.adboost.adapter.IconAdapter;
import com.fennenor.traffic.fever.racing.adboost.listener.IconClickListener;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * The floating icon ad of one activity: holds the view of an IconAdapter.
 */
public class IconAdView extends FrameLayout {

    public IconAdView(Context context) {
        super(context);
    }

    /**
     * A click on an icon the game draws itself.
     */
    public static void adClick() {
        // Static, so it needs no view; the click goes straight to IconAdapter.
        IconAdapter.adIconClick();
    }

    void load(final IconClickListener listener) {
        IconAdapter iconAdapter = new IconAdapter();
        iconAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoaded(AdAdapter adAdapter, View adView) {
                // Old content is removed first, so a reload leaves only the newest icon.
                removeAllViews();
                addView(adView);
            }

            @Override
            public void onAdError(AdAdapter adAdapter, AdError error) {
                DLog.d("icon error " + error.getErrorMessage());
                // The frame stays hidden until the next showIcon makes it visible again.
                setVisibility(GONE);
            }

            @Override
            public void onAdClicked(AdAdapter adAdapter) {
                if (listener != null) {
                    listener.onIconClick();
                }
            }
        });
        iconAdapter.loadIconAd(getContext());
    }
}
