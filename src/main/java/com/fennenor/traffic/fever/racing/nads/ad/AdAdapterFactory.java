/*
 * Turns an AdBase record into a new adapter for its ad type and network name. createAdAdapter
 * first calls hasThisPlatform, then picks the per-type method from the type string, and that
 * method matches the name against the AdPlatform constants in order. Any type or name with no
 * match gives null, so callers must handle a null result. Each call builds a new instance; nothing
 * is cached.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.ads.model.AdBase;
import com.fennenor.traffic.fever.racing.nads.AdPlatform;
import com.fennenor.traffic.fever.racing.nads.ad.admob.AdMobBanner;
import com.fennenor.traffic.fever.racing.nads.ad.admob.AdMobInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.admob.AdMobNative;
import com.fennenor.traffic.fever.racing.nads.ad.admob.AdMobVideo;
import com.fennenor.traffic.fever.racing.nads.ad.admob.AdNative;
import com.fennenor.traffic.fever.racing.nads.ad.admob.AdNativeBanner;
import com.fennenor.traffic.fever.racing.nads.ad.admob.AdNativeInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.chartboost.ChartBoostInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.chartboost.ChartBoostVideo;
import com.fennenor.traffic.fever.racing.nads.ad.facebook.FacebookBanner;
import com.fennenor.traffic.fever.racing.nads.ad.facebook.FacebookInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.facebook.FacebookVideo;
import com.fennenor.traffic.fever.racing.nads.ad.fbidding.FbiddingInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.fbidding.FbiddingVideo;
import com.fennenor.traffic.fever.racing.nads.ad.zenratra.ZenraTraInterstital;
import com.fennenor.traffic.fever.racing.nads.ad.zenratra.ZenraTraVideo;
import com.fennenor.traffic.fever.racing.nads.ad.inmobi.InMoBiAdBanner;
import com.fennenor.traffic.fever.racing.nads.ad.inmobi.InMoBiAdInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.inmobi.InMoBiAdNative;
import com.fennenor.traffic.fever.racing.nads.ad.inmobi.InMoBiAdVideo;
import com.fennenor.traffic.fever.racing.nads.ad.ironsource.IronSourceInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.ironsource.IronSourceVideo;
import com.fennenor.traffic.fever.racing.nads.ad.mobvista.MobvistaBanner;
import com.fennenor.traffic.fever.racing.nads.ad.mobvista.MobvistaInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.mobvista.MobvistaVideo;
import com.fennenor.traffic.fever.racing.nads.ad.smaato.SmaatoBiddingBanner;
import com.fennenor.traffic.fever.racing.nads.ad.smaato.SmaatoBiddingInterstital;
import com.fennenor.traffic.fever.racing.nads.ad.unity.UnityInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.unity.UnityVideo;
import com.fennenor.traffic.fever.racing.nads.ad.vungle.VungleBanner;
import com.fennenor.traffic.fever.racing.nads.ad.vungle.VungleInterstitial;
import com.fennenor.traffic.fever.racing.nads.ad.vungle.VungleNative;
import com.fennenor.traffic.fever.racing.nads.ad.vungle.VungleVideo;

public class AdAdapterFactory {

    /**
     * Returns null when adData is null, when its name or type is empty, or when AdPlatform reports
     * that network's SDK as absent.
     */
    public static AdAdapter createAdAdapter(AdBase adData) {
        if (!hasThisPlatform(adData)) {
            return null;
        }
        // Type matching is exact and case-sensitive, so "Banner" or "rewarded" fall through to the
        // final null.
        if ("banner".equals(adData.type)) {
            return createBannerAdAdapter(adData);
        }
        if ("interstitial".equals(adData.type)) {
            return createInterstitialAdAdapter(adData);
        }
        if ("native".equals(adData.type)) {
            return createNativeAdAdapter(adData);
        }
        if ("video".equals(adData.type)) {
            return createVideoAdAdapter(adData);
        }
        return null;
    }

    /**
     * Covers seven network names for banners. Unlike createAdAdapter, it does not check adData for
     * null, so a direct call with null throws NullPointerException. A null name just returns null
     * because the constant is the receiver of equals.
     */
    public static BannerAdAdapter createBannerAdAdapter(AdBase adData) {
        if (AdPlatform.NAME_ADMOB.equals(adData.name)) {
            return new AdMobBanner();
        } else if (AdPlatform.NAME_ADNATIVE.equals(adData.name)) {
            return new AdNativeBanner();
        } else if (AdPlatform.NAME_FACEBOOK.equals(adData.name)) {
            return new FacebookBanner();
        } else if (AdPlatform.NAME_INMOBI.equals(adData.name)) {
            return new InMoBiAdBanner();
        } else if (AdPlatform.NAME_SMAATO.equals(adData.name)) {
            return new SmaatoBiddingBanner();
        } else if (AdPlatform.NAME_MOBVISTA.equals(adData.name)) {
            return new MobvistaBanner();
        } else if (AdPlatform.NAME_VUNGLE.equals(adData.name)) {
            return new VungleBanner();
        }
        return null;
    }

    /**
     * Covers twelve network names for interstitials. The first matching branch wins, and a name
     * not listed returns null even if its SDK is present.
     */
    public static InterstitialAdAdapter createInterstitialAdAdapter(AdBase adData) {
        if (AdPlatform.NAME_ADMOB.equals(adData.name)) {
            return new AdMobInterstitial();
        } else if (AdPlatform.NAME_ADNATIVE.equals(adData.name)) {
            return new AdNativeInterstitial();
        } else if (AdPlatform.NAME_FACEBOOK.equals(adData.name)) {
            return new FacebookInterstitial();
        } else if (AdPlatform.NAME_IRONSOURCE.equals(adData.name)) {
            return new IronSourceInterstitial();
        } else if (AdPlatform.NAME_MOBVISTA.equals(adData.name)) {
            return new MobvistaInterstitial();
        } else if (AdPlatform.NAME_UNITY.equals(adData.name)) {
            return new UnityInterstitial();
        } else if (AdPlatform.NAME_VUNGLE.equals(adData.name)) {
            return new VungleInterstitial();
        } else if (AdPlatform.NAME_FBIDDING.equals(adData.name)) {
            return new FbiddingInterstitial();
        } else if (AdPlatform.NAME_INMOBI.equals(adData.name)) {
            return new InMoBiAdInterstitial();
        } else if (AdPlatform.NAME_CHARTBOOST.equals(adData.name)) {
            return new ChartBoostInterstitial();
        } else if (AdPlatform.NAME_SMAATO.equals(adData.name)) {
            return new SmaatoBiddingInterstital();
        } else if (AdPlatform.NAME_ZENRATRA.equals(adData.name)) {
            return new ZenraTraInterstital();
        }
        return null;
    }

    /**
     * Only four network names have a native adapter. A native slot for any other network yields
     * null, even though hasThisPlatform passed.
     */
    public static NativeAdAdapter createNativeAdAdapter(AdBase adData) {
        if (AdPlatform.NAME_ADMOB.equals(adData.name)) {
            return new AdMobNative();
        } else if (AdPlatform.NAME_ADNATIVE.equals(adData.name)) {
            return new AdNative();
        } else if (AdPlatform.NAME_VUNGLE.equals(adData.name)) {
            return new VungleNative();
        } else if (AdPlatform.NAME_INMOBI.equals(adData.name)) {
            return new InMoBiAdNative();
        }
        return null;
    }

    /**
     * Covers ten network names for video. The branch set differs from the interstitial one, so a
     * name can produce an interstitial adapter but no video adapter.
     */
    public static VideoAdAdapter createVideoAdAdapter(AdBase adData) {
        if (AdPlatform.NAME_ADMOB.equals(adData.name)) {
            return new AdMobVideo();
        } else if (AdPlatform.NAME_FACEBOOK.equals(adData.name)) {
            return new FacebookVideo();
        } else if (AdPlatform.NAME_IRONSOURCE.equals(adData.name)) {
            return new IronSourceVideo();
        } else if (AdPlatform.NAME_MOBVISTA.equals(adData.name)) {
            return new MobvistaVideo();
        } else if (AdPlatform.NAME_UNITY.equals(adData.name)) {
            return new UnityVideo();
        } else if (AdPlatform.NAME_VUNGLE.equals(adData.name)) {
            return new VungleVideo();
        } else if (AdPlatform.NAME_FBIDDING.equals(adData.name)) {
            return new FbiddingVideo();
        } else if (AdPlatform.NAME_INMOBI.equals(adData.name)) {
            return new InMoBiAdVideo();
        } else if (AdPlatform.NAME_CHARTBOOST.equals(adData.name)) {
            return new ChartBoostVideo();
        } else if (AdPlatform.NAME_ZENRATRA.equals(adData.name)) {
            return new ZenraTraVideo();
        }
        return null;
    }

    public static boolean hasThisPlatform(AdBase adData) {
        // TextUtils.isEmpty treats null and "" alike, so both fail this gate before the SDK check
        // runs.
        if (adData != null && !TextUtils.isEmpty(adData.name) && !TextUtils.isEmpty(adData.type)) {
            return AdPlatform.isPlatformSdkIn(adData.name);
        }
        return false;
    }
}
