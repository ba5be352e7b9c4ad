/*
 * Adapts one Audience Network native ad to the shared native-ad adapter. loadAd applies the SDK
 * settings, builds a NativeAd for adData.adId and starts the load. The listener from
 * createAdListener then sets the inherited ready and loading flags and reports each outcome to
 * adsListener. bindView is meant to follow a successful load: it inflates the ad layout, fills in
 * the text, adds the tag label and the ad-choices view, registers the clickable views and places
 * everything in adLayout. isReady and getNativeView expose that flag and that container.
 */
package com.fennenor.traffic.fever.racing.nads.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.ads.common.Constant;
import com.fennenor.traffic.fever.racing.nads.ad.NativeAdAdapter;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;

public class FacebookNative extends NativeAdAdapter {

    /**
     * Ad of the latest loadAd, replaced on every load; while it is null, bindView does nothing
     * beyond storing the page.
     */
    private NativeAd nativeAd;

    /**
     * Built on the first successful bindView after each loadAd, for that load's ad, and kept until
     * the next loadAd. Before each re-add it is detached from its previous parent.
     */
    private AdOptionsView adOptionsView;

    @Override
    public void loadAd() {
        // Any exception ends the load and is reported to adsListener as an error.
        try {
            // Test device and child-directed are global SDK settings applied before every load;
            // this code only ever turns child-directed on, never off.
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            // Initialization uses the application object, and the isInitialized check keeps later
            // loads from running it again.
            if (!AudienceNetworkAds.isInitialized(AppStart.mApp)) {
                AudienceNetworkAds.initialize(AppStart.mApp);
            }
            // A fresh NativeAd is created per load; clearing adOptionsView makes the next bindView
            // build an options view tied to this new ad.
            nativeAd = new NativeAd(AppStart.mApp, adData.adId);
            adOptionsView = null;
            // The listener is attached before loadAd so the load callbacks reach this adapter.
            nativeAd.setAdListener(createAdListener());
            // MediaCacheFlag.ALL asks the SDK to cache every media asset; onMediaDownloaded only
            // logs when that is done.
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            // Reported only after loadAd returns; if anything above throws, the catch reports an
            // error instead and this call is skipped.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            // Only loading is cleared on failure; ready keeps whatever value it had.
            loading = false;
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void bindView(String page) {
        try {
            // The page is stored even when no ad exists, so adData always carries the page of the
            // latest bind request.
            if (adData != null) {
                adData.page = page;
            }
            if (null == nativeAd) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            // Inflated with no root, so its layout params are set next: designWidth by
            // designHeight, centered in the parent.
            ViewGroup adsView = (ViewGroup) inflater.inflate(R.layout.simgamestraffic_native_mediaview, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(designWidth, designHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adsView.setLayoutParams(params);
            NativeAdLayout nativeAdLayout = adsView.findViewById(R.id.simgamestraffic_adLayout);
            LinearLayout adTagLayout = adsView.findViewById(R.id.simgamestraffic_adTagLayout);
            AdIconView nativeAdIcon = adsView.findViewById(R.id.simgamestraffic_nativeAdIcon);
            TextView nativeAdTitle = adsView.findViewById(R.id.simgamestraffic_nativeAdTitle);
            TextView nativeAdBody = adsView.findViewById(R.id.simgamestraffic_nativeAdDesc);
            MediaView nativeAdMedia = adsView.findViewById(R.id.simgamestraffic_nativeAdMedia);
            TextView nativeAdCallToAction = adsView.findViewById(R.id.simgamestraffic_nativeAdCallToAction);
            // Built once per load; if construction throws, the error is reported and binding goes
            // on without the ad-choices view.
            if (null == adOptionsView) {
                try {
                    adOptionsView = new AdOptionsView(AppStart.mApp, this.nativeAd, nativeAdLayout);
                } catch (Exception e) {
                    adsListener.onAdError(adData, "add adChoicesView error!", e);
                }
            }
            // These are the same advertiser name and body text that onAdLoaded requires to be
            // non-empty, so an ad that reached ready has both here.
            String callToAction = nativeAd.getAdCallToAction();
            String title = nativeAd.getAdvertiserName();
            String desc = nativeAd.getAdBodyText();
            nativeAdCallToAction.setText(callToAction);
            nativeAdTitle.setText(title);
            nativeAdBody.setText(desc);
            // A new tag label is created on each bind and added to the freshly inflated
            // adTagLayout.
            TextView tv = new TextView(AppStart.mApp);
            tv.setTextSize(12f);
            tv.setTextColor(Color.GRAY);
            tv.setText(R.string.simgamestraffic_adTag);
            // Returning true consumes every touch on the label, so taps on it go no further up the
            // view tree.
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            adTagLayout.addView(tv);
            // One options view is reused across binds of the same load, so it is first detached
            // from the previous bind's layout; a view that still has a parent cannot be added
            // elsewhere.
            if (null != adOptionsView) {
                if (adOptionsView.getParent() != null) {
                    ((ViewGroup) adOptionsView.getParent()).removeView(adOptionsView);
                }
                // Measured with unspecified specs to get its natural size; its width is then set
                // to its measured height, so a measured height of 48 px gives a slot 48 px wide
                // with wrap_content height.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                adOptionsView.measure(widthSpec, heightSpec);
                RelativeLayout.LayoutParams adChoicesLayout = new RelativeLayout.LayoutParams(
                        adOptionsView.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
                adChoicesLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adTagLayout.addView(adOptionsView, adChoicesLayout);
            }
            // Icon, media, call-to-action and the whole ad layout all trigger the ad click once
            // handed to registerViewForInteraction.
            ArrayList<View> clickableViews = new ArrayList<>(1);
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdLayout);
            // Views are attached and registered only when adLayout exists; the flags and onAdShow
            // below run either way.
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(adsView);
                nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
            }
            if (null != adLayout) {
                adLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            // Showing uses up the ad: ready is cleared, so isReady returns false until another
            // loadAd succeeds.
            loading = false;
            ready = false;
            adsListener.onAdShow(adData);
        } catch (Exception e) {
            // Binding failures are only logged, not passed to adsListener.
            DLog.e("bindView error", e);
        }
    }

    private NativeAdListener createAdListener() {
        return new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                if (DLog.isDebug()) {
                    DLog.d("FacebookNative ad finished downloading all assets.");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A load failure clears both flags and reports the SDK error code and message
                // joined by a space.
                ready = false;
                loading = false;
                adsListener.onAdError(adData, String.valueOf(adError.getErrorCode())
                        + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A loaded ad counts only with both advertiser name and body text; otherwise it is
                // reported as not found and stays not ready.
                loading = false;
                if (null != nativeAd
                        && !TextUtils.isEmpty(nativeAd.getAdvertiserName())
                        && !TextUtils.isEmpty(nativeAd.getAdBodyText())) {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    adsListener.onAdNoFound(adData);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            // Impressions are not forwarded to adsListener.
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public View getNativeView() {
        return adLayout;
    }

    @Override
    public String getName() {
        return "facebook";
    }
}
