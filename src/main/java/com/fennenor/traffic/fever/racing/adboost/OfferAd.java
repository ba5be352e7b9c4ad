/*
 * Keeps one process-wide offer ad built around an OfferAdapter. The first getInstance call
 * constructs it, which creates the adapter and immediately starts loading with AppStart.mApp, so
 * that field must be set before any offer call. Adapter callbacks go to whichever AdListener was
 * set last, and events raised while none is set are dropped. Show, task and destroy calls log
 * exceptions and swallow them instead of passing them to the caller.
 */
package com.fennenor.traffic.fever.racing.adboost;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapterListener;
import com.fennenor.traffic.fever.racing.adboost.adapter.OfferAdapter;
import com.fennenor.traffic.fever.racing.adboost.listener.AdListener;

/**
 *  offer广告展示
 *
 */
public class OfferAd implements Ad {

    private final OfferAdapter offerAdapter;
    /**
     * Single listener slot: setAdListener replaces rather than adds, and the value may be null,
     * which every callback checks.
     */
    private AdListener adListener;

    private OfferAd() {
        offerAdapter = new OfferAdapter();
        loadAd();
    }

    private static class SingletonHolder {
        private static final OfferAd offerAdInstance = new OfferAd();
    }

    public static OfferAd getInstance() {
        return SingletonHolder.offerAdInstance;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    @Override
    public void loadAd() {
        offerAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdClicked(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdLoaded(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdError(AdAdapter adapter, AdError adError) {
                // An error that arrives with a null AdError is not reported to the listener at
                // all.
                if (adListener != null && adError != null) {
                    adListener.onAdError(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdClose(AdAdapter adapter) {
                // The adapter is torn down before the listener hears about the close, so a
                // listener reacting to onAdClosed sees an adapter that is already destroyed.
                OfferAd.this.destroy();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        offerAdapter.loadOfferAd(AppStart.mApp);
    }


    public boolean hasOffer(int offerCount) {
        // Delegates to a static check on OfferAdapter, so the answer does not depend on this
        // instance's load state, though reaching it through getInstance still triggers the first
        // load.
        return OfferAdapter.hasOffer(offerCount);
    }

    public void show (int offerCount) {
        try {
            if (offerAdapter != null) {
                offerAdapter.show(offerCount);
            }
        } catch (Exception e) {
            DLog.e("offer show e", e);
        }
    }

    public void showTask(int offerCount) {
        try {
            if (offerAdapter != null) {
                offerAdapter.showTask(offerCount);
            }
        } catch (Exception e) {
            DLog.e("offer showTask e", e);
        }
    }

    @Override
    public void destroy() {
        try {
            if (offerAdapter != null) {
                offerAdapter.onDestroy();
            }
        } catch (Exception e) {
            DLog.e("offer destory e", e);
        }
    }

    @Override
    public String getPlacementId() {
        return "offer";
    }


}
