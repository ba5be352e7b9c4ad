/*
 * Loads and shows AdColony interstitials through an inner Interstitial helper and reports each
 * stage to adsListener. The first loadAd builds the helper, reads the zone id and may start the
 * SDK; every loadAd then requests an ad. The helper's listener stores the filled ad and sets the
 * ready and loading flags, which the inner class shares with the outer adapter. isReady also
 * checks that the stored ad has not expired, and show passes the page on before display.
 */
package com.fennenor.traffic.fever.racing.nads.ad.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.fennenor.traffic.fever.racing.ads.common.Constant;
import com.fennenor.traffic.fever.racing.ads.model.AdBase;
import com.fennenor.traffic.fever.racing.nads.ad.InterstitialAdAdapter;

public final class AdColonyInterstitial extends InterstitialAdAdapter {

    /**
     * Created on the first loadAd and kept for the adapter's life; while it is null, isReady is
     * false and show does nothing.
     */
    private Interstitial interstitial;

    @Override
    public void loadAd() {
        try {
            if (interstitial == null) {
                interstitial = new Interstitial();
                // Init and the init event happen only once; later loads go straight to a new
                // request.
                interstitial.initAd(adData);
                adsListener.onAdInit(adData);
            }
            interstitial.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdColonyInterstitial loadAd error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            return interstitial != null && interstitial.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
            return false;
        }
    }

    @Override
    public void show(String page) {
        try {
            if (interstitial != null)
                interstitial.showInterstitial(page);
        } catch (Exception e) {
            adsListener.onAdError(adData, "showInterstitial error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (interstitial != null) {
                interstitial.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class Interstitial {
        private com.adcolony.sdk.AdColonyInterstitial adInterstitial;
        private String zoneId = "";
        /**
         * Set once in initAd from the AdBase passed at the first load, and used in every later
         * callback.
         */
        private AdBase adData;

        public void initAd(AdBase adData) {
            this.adData = adData;
            String[] ids = adData.adId.split("_");
            // Only an adId with exactly one "_" sets the zone from its second part; otherwise the
            // request goes out with an empty zone.
            if (ids.length == 2) {
                // 第二个才是id
                zoneId = ids[1];
                if (!Constant.adColonyInited) {
                    AdColonySDK.initAd();
                }
            }
        }

        public void loadAd() {
            adsListener.onAdStartLoad(adData);
            AdColony.requestInterstitial(zoneId, listener);
        }

        public boolean isReady() {
            // Needs a stored ad, the shared ready flag and an unexpired ad, so an ad that expires
            // after filling reports not ready.
            return adInterstitial != null && ready && !adInterstitial.isExpired();
        }

        public void showInterstitial(String page) {
            try {
                if (adInterstitial != null) {
                    // The page is set before show so that the show, click and close events already
                    // carry it.
                    adData.page = page;
                    adInterstitial.show();
                }
            } catch (Exception e) {
                adsListener.onAdError(adData, "showInterstitial error!", e);
            }
        }

        public void destroy() {
            try {
                if (adInterstitial != null) {
                    adInterstitial.destroy();
                    adInterstitial = null;
                    ready = false;
                }
            } catch (Exception e) {
                adsListener.onAdError(adData, "destroy error!", e);
            }
        }

        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                adInterstitial = ad;
                loading = false;
                ready = true;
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
            public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onOpened(ad);
                adsListener.onAdShow(adData);
            }

            @Override
            public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onClicked(ad);
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onClosed(ad);
                // Only ready is cleared on close; no new load starts here, so the caller must call
                // loadAd again.
                ready = false;
                adsListener.onAdClosed(adData);
            }
        };
    }
}
