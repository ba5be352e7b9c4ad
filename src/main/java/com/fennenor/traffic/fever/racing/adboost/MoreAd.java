/*
 * Opens the 'more' page: each show builds a new MoreAdapter, loads it with the application context
 * and shows it right away, and the adapter is destroyed when the page reports an error or a close.
 * hasMore asks MoreAdapter whether there is anything to show.
 */
package com.fennenor.traffic.fever.racing.adboost;

import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapterListener;
import com.fennenor.traffic.fever.racing.adboost.adapter.MoreAdapter;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * more广告展示: the page of the studio's other games, from the downloaded template. One
 * MoreAdapter per page, dropped when the page closes.
 */
public class MoreAd {

    /**
     * Private, so the only instance is the holder's, made on the first getInstance.
     */
    private MoreAd() {
    }

    private static class SingletonHolder {
        private static final MoreAd moreAdInstance = new MoreAd();
    }

    public static MoreAd getInstance() {
        return SingletonHolder.moreAdInstance;
    }

    public boolean hasMore() {
        return MoreAdapter.hasMore();
    }

    public void show() {
        MoreAdapter moreAdapter = new MoreAdapter();
        moreAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdError(AdAdapter adAdapter, AdError error) {
                DLog.d("more error " + error.getErrorMessage());
                adAdapter.onDestroy();
            }

            @Override
            public void onAdClicked(AdAdapter adAdapter) {
                // A click is only logged; the page stays open and the adapter alive.
                DLog.d("more clicked");
            }

            @Override
            public void onAdClose(AdAdapter adAdapter) {
                adAdapter.onDestroy();
            }
        });
        moreAdapter.loadMoreAd(AppStart.mApp);
        moreAdapter.show();
    }
}
