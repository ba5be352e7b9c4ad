/*
 * Loads Appnext native ads through AppnextAPI and shows the first one as a banner view. loadAd
 * creates the API and its listener once, then asks for a single ad on each call. The listener
 * keeps the returned list, sets the ready and loading flags, and reports success or "no fill" to
 * adsListener. getBannerView builds a new banner from the first stored ad, reports an impression
 * to the API and clears ready. A click on the banner is passed to both the API and adsListener.
 */
package com.fennenor.traffic.fever.racing.nads.ad.appnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.ads.common.BannerParam;
import com.fennenor.traffic.fever.racing.nads.ad.BannerAdAdapter;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.ImgLoader;
import com.fennenor.traffic.fever.racing.utils.SystemUtils;

import java.util.ArrayList;

public class ANBanner extends BannerAdAdapter {
	private AppnextAPI api;
	private ArrayList<AppnextAd> ads;
	private AppnextAd currentAd;
	private ViewGroup bannerView;

	@Override
	public void loadAd() {
		try {
			// The API and its listener are built only on the first call and reused after that, so
			// onAdInit fires once for each adapter.
			if (api == null) {
				api = new AppnextAPI(AppStart.mApp, adData.adId);
				AppnextNativeListener listener = createNativeListener();
				api.setAdListener(listener);
				adsListener.onAdInit(adData);
			}

			AppnextAdRequest request = new AppnextAdRequest();
			// Only one ad is requested; getFirstAd reads index 0 of the result.
			request.setCount(1);
			adsListener.onAdStartLoad(adData);
			api.loadAds(request);
		} catch (Exception e) {
			// loading is reset here so the adapter is not left marked as loading after a thrown
			// exception.
			loading = false;
			adsListener.onAdError(adData, "loadAd error!", e);
		}
	}



	private AppnextNativeListener createNativeListener() {
		return new AppnextNativeListener() {
			@Override
			public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
				// A null or empty list counts as "no fill", not as a success.
				if (appnextAds != null && appnextAds.size() > 0) {
					DLog.d("annative banner size: " + appnextAds.size());
					ads = appnextAds;
					ready = true;
					loading = false;
					adsListener.onAdLoadSucceeded(adData);
				} else {
					ready = false;
					loading = false;
					adsListener.onAdError(adData, "no fill", null);
				}
			}

			@Override
			public void onError(String error) {
				ready = false;
				loading = false;
				adsListener.onAdError(adData, error, null);
			}
		};
	}

	@Override
	public View getBannerView() {
		updateAdView();
		// ready is cleared even when there was no ad to show; bannerView then keeps its earlier
		// value, which may be null.
		ready = false;
		return bannerView;
	}

	private void updateAdView() {
		currentAd = getFirstAd();
		// With no stored ads nothing is inflated, and the previous bannerView stays in place.
		if (currentAd == null) {
			return;
		}
		try {
			LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				bannerView = (ViewGroup) inflater.inflate(
						R.layout.simgamestraffic_banner_fb, null);

				ImageView iconView = bannerView.findViewById(R.id.simgamestraffic_adIconImageView);
				TextView titleView = bannerView.findViewById(R.id.simgamestraffic_adTitleTextView);
				TextView descView = bannerView.findViewById(R.id.simgamestraffic_adDescTextView);
				TextView installButton = bannerView.findViewById(R.id.simgamestraffic_installBtn);


				BannerParam param = new BannerParam();
				param.paramIcon = iconView.getLayoutParams();
				param.adTitleTextView = titleView;
				param.adDescTextView = descView;

				// The icon and banner layout params are read back from param after setParam has
				// run on it.
				BannerParam.setParam(param);
				iconView.setLayoutParams(param.paramIcon);
				bannerView.setLayoutParams(param.params);


				bannerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// currentAd is read at click time, so after a later updateAdView an older
						// banner reports the newer ad.
						if (currentAd != null) {
							adClick(currentAd);
						}
					}
				});

				String title = currentAd.getAdTitle();
				String description = currentAd.getAdDescription();
				String imgUrl = currentAd.getImageURL();
				String cta = currentAd.getButtonText();

				titleView.setText(title);
				descView.setText(description);
				installButton.setText(cta);
				// On tablets the call-to-action button is widened to 6 ems.
				if (SystemUtils.isPad()) {
					installButton.setEms(6);
				}
				ImgLoader.getInstance().loadImg(imgUrl, iconView);
				// The impression is reported as soon as the view is built, before it is attached
				// anywhere.
				adImpression(currentAd);

			}
		} catch (Exception e) {
			DLog.e("updateAdView error", e);
		}
	}

	/**
	 * ads holds the list from the last successful load and is never cleared here, so the same
	 * first ad can be shown again.
	 */
	private AppnextAd getFirstAd() {
		if (ads == null || ads.size() == 0) {
			return null;
		}

		return ads.get(0);
	}

	public void adClick(AppnextAd ad) {
		try {
			// An ad exists only after a load, so api was already created by loadAd; any exception
			// is logged and the click event is skipped.
			api.adClicked(ad);
			adsListener.onAdClicked(adData);
		} catch (Exception e) {
			DLog.e("adClick error", e);
		}
	}

	public void adImpression(AppnextAd ad) {
		try {
			// Only the API is notified; adsListener gets no show event from this adapter.
			api.adImpression(ad);
		} catch (Exception e) {
			DLog.e("adImpression error", e);
		}
	}

	@Override
	public boolean isReady() {
		return this.ready;
	}

	@Override
	public String getName() {
		return "annative";
	}
}
