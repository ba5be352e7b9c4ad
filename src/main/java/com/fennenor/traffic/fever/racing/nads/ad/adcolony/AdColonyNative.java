/*
 * Loads an AdColony native ad view in medium-rectangle size and places it into the adapter's
 * adLayout on demand, reporting each stage to adsListener. The outer adapter creates an inner
 * Native helper on the first load. It then forwards load, bind, pause, resume and destroy to that
 * helper, wrapping each so errors go to adsListener instead of escaping. The helper's listener
 * stores the filled view and sets the shared ready and loading flags, and bindView, called with a
 * page, moves the stored view into the layout.
 */
package com.fennenor.traffic.fever.racing.nads.ad.adcolony;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.fennenor.traffic.fever.racing.ads.common.Constant;
import com.fennenor.traffic.fever.racing.ads.model.AdBase;
import com.fennenor.traffic.fever.racing.nads.ad.NativeAdAdapter;

public final class AdColonyNative extends NativeAdAdapter {

    /**
     * Null until the first loadAd; while it is null, bindView, pause, resume and destroy do
     * nothing and isReady is false.
     */
    private Native nativeAd;

    @Override
    public void loadAd() {
        try {
            if (nativeAd == null) {
                nativeAd = new Native();
                nativeAd.initAd(adData);
                // Runs once per adapter; later loads only send a new request.
                adsListener.onAdInit(adData);
            }
            nativeAd.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdcolonyNative loadAd error!", e);
        }
    }

    @Override
    public void bindView(String page) {
        try {
            if (nativeAd != null)
                nativeAd.bindView(page);
        } catch (Exception e) {
            adsListener.onAdError(adData, "bindView error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            return nativeAd != null && nativeAd.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (nativeAd != null) {
                nativeAd.pause();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onPause error!", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (nativeAd != null) {
                nativeAd.resume();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onResume error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onDestroy error!", e);
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class Native {
        private String zoneId = "";
        private AdColonyNativeAdView adView;
        /**
         * Taken from the first load's AdBase and used in every callback and error report.
         */
        private AdBase adData;

        public void initAd(AdBase adData) {
            this.adData = adData;
            String[] ids = adData.adId.split("_");
            // Only an adId of exactly two "_"-separated parts, like "ac_vz123", yields a zone id,
            // here "vz123".
            if (ids.length == 2) {
                // 第二个才是id
                zoneId = ids[1];
                if (!Constant.adColonyInited) {
                    AdColonySDK.initAd();
                }
            }
        }

        public void loadAd() {
            try {
                adsListener.onAdStartLoad(adData);
                // Errors are caught here too, so a failed request reports through adsListener and
                // leaves the loading flag as it was.
                AdColony.requestNativeAdView(zoneId, listener, AdColonyAdSize.MEDIUM_RECTANGLE);
            } catch (Exception e) {
                adsListener.onAdError(adData, "loadAd error!", e);
            }
        }

        public void bindView(String page) {
            // Does nothing until both a layout and a filled view exist; a bind that comes before
            // the fill is not retried.
            if (adLayout != null && adView != null) {
                adData.page = page;
                // Old children are removed first, so repeated binds leave only this ad in the
                // layout.
                adLayout.removeAllViews();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, designHeight);
                // Height comes from designHeight, and width wraps the content.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                adView.setLayoutParams(lp);
                adLayout.addView(adView);
                // Blocking descendant focus keeps the ad's child views from taking focus.
                adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }

        public boolean isReady() {
            // Unlike the interstitial there is no expiry check; a present view and the ready flag
            // alone decide.
            return adView != null && ready;
        }

        public void pause() {
            if (adView != null)
                try {
                    adView.pause();
                } catch (Exception e) {
                    adsListener.onAdError(adData, "pause", e);
                }
        }

        public void resume() {
            if (adView != null)
                try {
                    adView.resume();
                } catch (Exception e) {
                    adsListener.onAdError(adData, "resume", e);
                }
        }

        public void destroy() {
            if (adView != null)
                try {
                    adView.destroy();
                } catch (Exception e) {
                    adsListener.onAdError(adData, "destroy", e);
                }
        }

        /**
         * Handles fill, no-fill and click only; there is no close callback, so nothing here
         * reloads the ad.
         */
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
        };
    }
}
