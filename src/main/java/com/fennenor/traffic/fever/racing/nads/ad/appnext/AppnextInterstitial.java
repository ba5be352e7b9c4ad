/*
 * Wraps Appnext's own Interstitial ad and builds a new instance on every load. One listener is
 * registered for the load, open, click, close, error and video-end callbacks. The callbacks set
 * the ready and loading flags and become adsListener events. show only calls showAd on the latest
 * instance.
 */
package com.fennenor.traffic.fever.racing.nads.ad.appnext;

import com.appnext.ads.interstitial.Interstitial;
import com.fennenor.traffic.fever.racing.nads.ad.InterstitialAdAdapter;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class AppnextInterstitial extends InterstitialAdAdapter{

	private Interstitial interstitial;

	@Override
	public void loadAd() {
		try {
			adsListener.onAdInit(adData);

			interstitial = new Interstitial(AppStart.mApp, adData.adId);
			AppnextListener listener = createAdListener();

			interstitial.setOnAdLoadedCallback(listener);
			interstitial.setOnAdOpenedCallback(listener);
			interstitial.setOnAdClickedCallback(listener);
			interstitial.setOnAdClosedCallback(listener);
			interstitial.setOnAdErrorCallback(listener);
			interstitial.loadAd();
			adsListener.onAdStartLoad(adData);
		} catch (Exception e) {
			// A failure here is only logged: loading is not reset and no error reaches
			// adsListener.
			DLog.e("initAd error", e);
		}
	}

	public AppnextListener createAdListener() {
		return new AppnextListener() {

			@Override
			public void adLoaded(String placementID) {
				ready = true;
				loading = false;
				adsListener.onAdLoadSucceeded(adData);
			}

			// This no-argument adLoaded is not declared in AppnextListener and carries no
			// @Override; it does the same work as the placement version.
			public void adLoaded() {
				ready = true;
				loading = false;
				adsListener.onAdLoadSucceeded(adData);
			}

			@Override
			public void adClicked() {
				adsListener.onAdClicked(adData);
			}

			@Override
			public void onAdClosed() {
				// The instance is destroyed on close, so loadAd must run again before the next
				// show.
				ready = false;
				try {
					if (interstitial != null) {
						interstitial.destroy();
					}
				} catch (Exception e) {
					DLog.e("destroy error", e);
				}
				adsListener.onAdClosed(adData);
			}

			@Override
			public void adOpened() {
				adsListener.onAdShow(adData);
			}

			// An error clears both flags, so the adapter is neither ready nor loading afterward.
			@Override
			public void adError(String error) {
				ready = false;
				loading = false;

				adsListener.onAdError(adData, error, null);
			}

			@Override
			public void videoEnded() {
				adsListener.onAdViewEnd(adData);
			}
		};
	}

	@Override
	public boolean isReady() {
		return this.ready;
	}

	@Override
	public void show(String page) {
		try {
			if (interstitial != null) {
				adData.page = page;
				interstitial.showAd();
			}
		} catch (Exception e) {
			DLog.e("show error", e);
		}
	}

	@Override
	public String getName() {
		return "appnext";
	}
}
