/*
 * Shows an Appnext native ad as a full-screen interstitial dialog. loadAd builds a new AppnextAPI
 * each time and asks for one ad; the listener keeps the results and sets ready. show picks a
 * layout by orientation and device type and fills it from the first ad. It reports an impression,
 * wires clicks on the media, icon and button, and opens an ANDialog on the current activity. The
 * close button and the back key both detach the layout, dismiss the dialog and report onAdClosed.
 * onDestroy dismisses the dialog without reporting anything.
 */
package com.fennenor.traffic.fever.racing.nads.ad.appnext;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.ads.common.AdSize;
import com.fennenor.traffic.fever.racing.nads.ad.InterstitialAdAdapter;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.ImgLoader;
import com.fennenor.traffic.fever.racing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ANInterstitial extends InterstitialAdAdapter {
	private AppnextAPI api;
	private ViewGroup layout;
	private ANDialog dialog;

	/**
	 * Set to the current time on each show call.
	 */
	private long showTime;

	private AppnextAd currentAd;
	private List<AppnextAd> ads;
	private ImageView mediaView;
	private ImageView iconView;
	private View closeView;
	private TextView closeTextView;
	private View buttonLayout;

	@Override
	public void loadAd() {
		try {

			// onAdInit fires on every load, because each call replaces the API instance.
			adsListener.onAdInit(adData);

			// Each load builds a new API and listener, replacing the previous ones.
			api = new AppnextAPI(AppStart.mApp, adData.adId);
			AppnextNativeListener listener = createNativeListener();
			api.setAdListener(listener);

			AppnextAdRequest request = new AppnextAdRequest();
			request.setCount(1);
			api.loadAds(request);
			adsListener.onAdStartLoad(adData);
		} catch (Exception e) {
			loading = false;
			adsListener.onAdError(adData, "loadAd error!", e);
		}
	}

	private AppnextNativeListener createNativeListener() {
		return new AppnextNativeListener() {
			@Override
			public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
				// A null or empty list counts as "no fill".
				if (appnextAds != null && appnextAds.size() > 0) {
					DLog.d("annative interstiti size: " + appnextAds.size());
					ready = true;
					loading = false;
					ads = appnextAds;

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

	public void adClick(AppnextAd ad) {
		try {
			// api stays null until loadAd has run at least once, so clicks before that are
			// ignored.
			if (api != null) {
				api.adClicked(ad);
				adsListener.onAdClicked(adData);
			}
		} catch (Exception e) {
			DLog.e("adClick error", e);
		}
	}

	public void adImpression(AppnextAd ad) {
		try {
			if (api != null) {
				api.adImpression(ad);
				// Besides the API, the impression also reaches adsListener as onAdShow.
				adsListener.onAdShow(adData);
			}
		} catch (Exception e) {
			DLog.e("adImpression error", e);
		}
	}

	private AppnextAd getFirstAd() {
		if (ads == null || ads.size() == 0) {
			return null;
		}

		return ads.get(0);
	}

	/**
	 * closeView and closeTextView come from the layout built by updateAdView. If they are missing,
	 * the exception is caught in show and no dialog opens.
	 */
	public void refreshAction() {
		bindMediaClick();
		bindIconClick();
		bindButtonClick();

		closeView.setVisibility(View.VISIBLE);
		closeTextView.setVisibility(View.GONE);

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogClose();
			}
		});

	}

	private void updateAdView() {
		try {
			currentAd = getFirstAd();
			if (currentAd == null) {
				return;
			}
			boolean isPad = SystemUtils.isPad();

			LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				// Landscape uses a single layout, and portrait picks a tablet or phone layout. For
				// any other orientation value nothing is inflated, so layout keeps its value from
				// the previous show.
				int orientation = AdSize.getOrientation();
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					layout = (ViewGroup) inflater.inflate(R.layout.simgamestraffic_interstitial_l_fb, null);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (isPad) {
						layout = (ViewGroup) inflater.inflate(R.layout.simgamestraffic_interstitial_p_fb_4, null);
					} else {
						layout = (ViewGroup) inflater.inflate(R.layout.simgamestraffic_interstitial_p_fb_2, null);
					}
					// The image width is adjusted only for portrait layouts.
					setImageWidth(layout);
				}

				closeView = layout.findViewById(R.id.simgamestraffic_closeBtn);
				closeTextView = layout.findViewById(R.id.simgamestraffic_nativeAdClose);
				iconView = layout.findViewById(R.id.simgamestraffic_nativeAdIcon);
				TextView titleView = layout.findViewById(R.id.simgamestraffic_nativeAdTitle);
				TextView descView = layout.findViewById(R.id.simgamestraffic_nativeAdDesc);
				mediaView = layout.findViewById(R.id.simgamestraffic_nativeAdMedia);
				// Each of the icon, media and big media views may be absent from the chosen
				// layout, so each image is loaded only when its view exists.
				ImageView bigMediaView = layout.findViewById(R.id.simgamestraffic_nativeAdMediaBig);
				buttonLayout = layout.findViewById(R.id.simgamestraffic_buttonLayout);

				String title = currentAd.getAdTitle();
				String description = currentAd.getAdDescription();
				// The media views get the wide image URL, and the icon gets the plain image URL.
				String imgUrl = currentAd.getWideImageURL();
				String iconUrl = currentAd.getImageURL();

				titleView.setText(title);
				descView.setText(description);
				if (iconView != null) {
					ImgLoader.getInstance().loadImg(iconUrl, iconView);
				}
				if (mediaView != null) {
					ImgLoader.getInstance().loadImg(imgUrl, mediaView);
				}
				if (bigMediaView != null) {
					ImgLoader.getInstance().loadImg(imgUrl, bigMediaView);
				}

				// The impression is reported while the view is built, before the dialog opens.
				adImpression(currentAd);
			}
		} catch (Exception e) {
			DLog.e("updateAdView error", e);
		}
	}

	@Override
	public boolean isReady() {
		return this.ready;
	}

	@Override
	public void show(String page) {
		try {
			// page is stored first so every callback from this show carries it.
			adData.page = page;
			updateAdView();

			showTime = System.currentTimeMillis();
			// layout is null only if no view has ever been built; when updateAdView returns early
			// for lack of an ad, the earlier layout is kept.
			if (layout != null) {
				refreshAction();

				dialog = new ANDialog(BaseAgent.currentActivity,
						R.style.simgamestraffic_dialog);
				dialog.setContentView(layout);
				dialog.show();
			}

			// ready is cleared after every show attempt, even when no dialog was opened.
			ready = false;
		} catch (Exception e) {
			DLog.e("show error", e);
		}
	}

	private void onDialogClose() {
		dismissDialog();
		adsListener.onAdClosed(adData);
	}

	private void dismissDialog() {
		// Detaching the layout from its parent lets the same view be added to a later dialog.
		if (layout != null && layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}

		try {
			// Errors from dismissing are logged and not rethrown.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			DLog.e("finish error", e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			dismissDialog();
		} catch (Exception e) {
			DLog.e("onDestroy error", e);
		}
	}

	private void bindButtonClick() {
		// Each click binder does nothing when there is no current ad or its view is missing from
		// the layout.
		if (currentAd != null && buttonLayout != null) {
			try {
				buttonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentAd != null) {
							adClick(currentAd);
						}
					}
				});
			} catch (Exception e) {
				DLog.e("refreshAction error", e);
			}
		}
	}

	private void bindMediaClick() {
		if (currentAd != null && mediaView != null) {
			try {
				mediaView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentAd != null) {
							adClick(currentAd);
						}
					}
				});
			} catch (Exception e) {
				DLog.e("refreshAction error", e);
			}
		}
	}

	private void bindIconClick() {
		if (currentAd != null && iconView != null) {
			try {
				iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentAd != null) {
							adClick(currentAd);
						}
					}
				});
			} catch (Exception e) {
				DLog.e("refreshAction error", e);
			}
		}
	}

	@Override
	public String getName() {
		return "annative";
	}

	/**
	 * As an inner class it calls the owning adapter's onDialogClose, so the back key acts the same
	 * as the close button.
	 */
	public class ANDialog extends Dialog {
		public ANDialog(Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		public void onBackPressed() {
			onDialogClose();
		}
	}


}
