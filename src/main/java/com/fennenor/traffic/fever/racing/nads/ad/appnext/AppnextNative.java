/*
 * Loads Appnext native ads through AppnextAPI and binds the first one into the shared adLayout
 * container. loadAd creates the API and listener once, then asks for one ad on each call; the
 * listener keeps the list and sets ready. bindView inflates a native layout sized to designWidth
 * by designHeight and fills in its text and images. It then reports an impression, which clears
 * ready, and puts the view into adLayout. getNativeView returns that container.
 */
package com.fennenor.traffic.fever.racing.nads.ad.appnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.appnextsdk.API.Native;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.nads.ad.NativeAdAdapter;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class AppnextNative extends NativeAdAdapter {
    private AppnextAPI api;
    private AppnextAd currentAd;
    private List<AppnextAd> ads;

    /**
     * A temporary Native object is built only to read its VID, which is logged in debug builds;
     * failures are only logged.
     */
    public AppnextNative() {
        try {
            Native nativeAd = new Native(AppStart.mApp, "");
            String appnextVersion = nativeAd.getVID();
            if (DLog.isDebug()) {
                DLog.d("AppnextNative", "AppnextNative", "appnext", "interstitial",
                        null, "=========APPNEXT Version=======" + appnextVersion);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public void loadAd() {
        try {
            // The API and listener are built on the first load and reused after that, so onAdInit
            // fires once.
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
            // loading is reset so a thrown exception does not leave the adapter marked as loading.
            loading = false;
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void bindView(String page) {
        try {
            // page is recorded even when there turns out to be no ad to bind.
            adData.page = page;
            currentAd = getFirstAd();
            // With no stored ad, adLayout is left as it was.
            if (currentAd == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                ViewGroup parent = (ViewGroup) inflater.inflate(
                        R.layout.simgamestraffic_native_2, null);
                // The view gets the fixed design size and is centred. CENTER_IN_PARENT takes
                // effect only when its parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(designWidth, designHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                parent.setLayoutParams(params);

                ImageView icon = parent.findViewById(R.id.simgamestraffic_nativeAdIcon);
                ImageView image = parent.findViewById(R.id.simgamestraffic_nativeAdMedia);
                TextView title = parent.findViewById(R.id.simgamestraffic_nativeAdTitle);
                TextView desc = parent.findViewById(R.id.simgamestraffic_nativeAdDesc);
                TextView ctaButton = parent.findViewById(R.id.simgamestraffic_nativeAdCallToAction);

                String titleStr = currentAd.getAdTitle();
                String descStr = currentAd.getAdDescription();
                String imgUrl = currentAd.getWideImageURL();
                String iconUrl = currentAd.getImageURL();
                String cta = currentAd.getButtonText();

                title.setText(titleStr);
                desc.setText(descStr);
                ctaButton.setText(cta);

                ImgLoader.getInstance().loadImg(iconUrl, icon);
                ImgLoader.getInstance().loadImg(imgUrl, image);
                // The impression is reported before the view is added to adLayout.
                adImpression(currentAd);

                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // currentAd is read at click time, so it reflects the most recent
                        // bindView.
                        if (currentAd != null) {
                            adClick(currentAd);
                        }
                    }
                });


                // If adLayout is null, the impression is still reported but nothing is displayed.
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    adLayout.addView(parent);
                }

            }
        } catch (Exception e) {
            DLog.e("bindView error", e);
        }
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    private AppnextNativeListener createNativeListener() {
        return new AppnextNativeListener() {
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                // A null or empty list counts as "no fill".
                if (appnextAds != null && appnextAds.size() > 0) {
                    DLog.d("appnext native size: " + appnextAds.size());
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
            // An ad exists only after a load, so api was already created by loadAd; exceptions are
            // logged and the click event is skipped.
            api.adClicked(ad);
            adsListener.onAdClicked(adData);
        } catch (Exception e) {
            DLog.e("adClick error", e);
        }
    }

    public void adImpression(AppnextAd ad) {
        try {
            api.adImpression(ad);
            // ready is cleared once the ad is shown, but ads keeps its list, so a later bindView
            // can show the same ad again.
            ready = false;
            adsListener.onAdShow(adData);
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

    @Override
    public View getNativeView() {
        // Returns the container, not the inflated ad view.
        return adLayout;
    }

    @Override
    public String getName() {
        return "appnext";
    }


}
