/*
 * Shows an AdColony native ad view as a banner and reports each stage to adsListener. loadAd takes
 * the zone id from adData.adId, starts the SDK when needed, chooses a size and requests a view.
 * The listener keeps the filled view and sets ready. getBannerView hands that view out and clears
 * ready, while pause, resume and destroy forward to the kept view.
 */
package com.fennenor.traffic.fever.racing.nads.ad.adcolony;

import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.fennenor.traffic.fever.racing.ads.common.AdSize;
import com.fennenor.traffic.fever.racing.ads.common.Constant;
import com.fennenor.traffic.fever.racing.nads.ad.BannerAdAdapter;
import com.fennenor.traffic.fever.racing.nads.service.AdConfigService;

public final class AdColonyBanner extends BannerAdAdapter {

    private String zoneId = "";
    private AdColonyNativeAdView adView;

    @Override
    public void loadAd() {
        // Only an adId with exactly one "_", such as "ac_vz123", sets the zone, here "vz123";
        // otherwise zoneId keeps its previous value, which is empty at first, and the request
        // still goes out.
        String[] ids = adData.adId.split("_");
        if (ids.length == 2) {
            // 第二个才是id
            zoneId = ids[1];
            if (!Constant.adColonyInited) {
                AdColonySDK.initAd();
            }
        }
        try {
            AdColonyAdSize size;
            // Style 0 asks for a fixed 320x50 dp banner converted to pixels, so density 2.0 gives
            // 640x100. Other styles ask for full width, with a height of 90 dp for the 728 unit
            // and 50 dp otherwise.
            if (AdConfigService.banner_style == 0) {
                size = new AdColonyAdSize((int) (320 * AdSize.density), (int) (50 * AdSize.density));
            } else {
                // -1 为全宽
                if (AdSize.adSize == AdSize.AdBannerSize.ADSIZE_UNIT_728) {
                    size = new AdColonyAdSize(-1, (int) (90 * AdSize.density));
                } else {
                    size = new AdColonyAdSize(-1, (int) (50 * AdSize.density));
                }
            }
            adsListener.onAdStartLoad(adData);
            AdColony.requestNativeAdView(zoneId, listener, size);
        } catch (Exception e) {
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public View getBannerView() {
        // Clearing ready makes isReady false once the view is handed out, so each filled view is
        // shown only once before the next fill.
        ready = false;
        return adView;
    }

    @Override
    public boolean isReady() {
        return adView != null && ready;
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    AdColonyNativeAdViewListener listener = new AdColonyNativeAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyNativeAdView ad) {
            adView = ad;
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            ready = false;
            loading = false;
            adsListener.onAdNoFound(adData);
        }

        @Override
        public void onClicked(AdColonyNativeAdView ad) {
            super.onClicked(ad);
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onClosed(AdColonyNativeAdView ad) {
            super.onClosed(ad);
            // A closed banner starts a new request at once, before the close is reported.
            loadAd();
            adsListener.onAdClosed(adData);
        }
    };
}
