/*
 * Decides whether a named ad or data SDK is available to the app. It combines an optional
 * comma-separated allow-list from the LOAD_ADS_PLATFORM meta-data with a reflection probe for a
 * marker class of that SDK. isPlatformSdkIn re-reads the meta-data into the shared arrayList and
 * configuredPlatforms on every call, then consults a per-platform tri-state field. The first call
 * for a platform settles that state, either to -1 when a non-empty list omits the platform or by
 * isClassPresent; later calls return the cached state without looking at the list again.
 */
package com.fennenor.traffic.fever.racing.nads;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;

/**
 * Every member is static, so the decisions are shared by all callers for as long as the class
 * stays loaded; a settled state is never revisited.
 */
public class AdPlatform {

    public static final String NAME_ADBOOST = "fineadboost";
    /**
     * String.hashCode is fixed by the Java language specification, so this int is the same on
     * every run and device.
     */
    public static final int NAME_ADBOOST_HASH = NAME_ADBOOST.hashCode();// AdBoost 广告名称的哈希值
    public static final String NAME_FACEBOOK = "facebook";// Facebook 广告名称
    public static final String NAME_ADMOB = "admob";// Google 广告名称
    public static final String NAME_UNITY = "unityads";// Unity 广告名称

    public static final String NAME_IRONSOURCE = "ironsrc";// IRONSOURCE 广告名称
    public static final String NAME_VUNGLE = "vungle";// Vungle 广告名称
    public static final String NAME_FBIDDING = "fbidding";// FaceBook Bidding 广告名称
    public static final String NAME_NVUNGLE = "nvungle";// New Vungle 广告名称
    public static final String NAME_MOBVISTA = "mobvista";// Mobvista 广告名称
    public static final String NAME_CHARTBOOST = "chartboost";// Chartboost 广告名称
    public static final String NAME_INMOBI = "inmobi";// Inmobi 广告名称
    public static final String NAME_ZENRATRA = "zenratra";// ZenraTra 广告名称
    public static final String NAME_SMAATO = "smaato";// SMAATO 广告名称
    public static final String NAME_DATA = "fine_data";// Fine 数据收集SDK
    public static final String NAME_ADNATIVE = "adnative";// Native 广告名称

    /**
     * Holds the entries of the LOAD_ADS_PLATFORM meta-data, split on commas and rebuilt on each
     * call when that value is non-empty. Entries are trimmed: "facebook, admob" yields "admob",
     * which matches NAME_ADMOB.
     */
    public static ArrayList<String> arrayList = new ArrayList<>();

    /**
     * Each state field starts at 0, the Java default for a static int, and is only ever assigned
     * while it is still 0, becoming 1 or -1 exactly once.
     */
    private static int adBoostState;// AdBoost 广告平台状态：0.未决定 1.有 -1.无
    private static int dataState;// Data 数据收集SDK 状态：0.未决定 1.有 -1.无
    private static int facebookState;// Facebook 广告平台状态：0.未决定 1.有 -1.无
    private static int admobState;// Google 广告平台状态：0.未决定 1.有 -1.无
    private static int unityAdsState;// UnityAds 广告平台状态：0.未决定 1.有 -1.无
    private static int ironSourceState;// IronSource 广告平台状态：0.未决定 1.有 -1.无
    private static int vungleState;// Vungle 广告平台状态：0.未决定 1.有 -1.无
    private static int fbiddingState;// FaceBookBidding 广告平台状态：0.未决定 1.有 -1.无

    private static int mobvistaState;// Mobvista 广告平台状态：0.未决定 1.有 -1.无
    private static int chartboostState;// Chartboost 广告平台状态：0.未决定 1.有 -1.无
    private static int inmobiState;// Inmobi 广告平台状态：0.未决定 1.有 -1.无
    private static int zenraTraState;// ZenraTra 广告平台状态：0.未决定 1.有 -1.无
    private static int smaatoState;// Smaato 广告平台状态：0.未决定 1.有 -1.无

    /**
     * Overwritten by each call to isPlatformSdkIn; null or "" means no allow-list is configured,
     * in which case every platform goes straight to the reflection probe.
     */
    private static String configuredPlatforms;

    /**
     * Returns true only when the platform's state settles to 1; unknown names, a null name and any
     * exception all yield false, and "adnative" and "nvungle" answer through the same state as
     * "admob" and "vungle".
     */
    public static boolean isPlatformSdkIn(String platformName) {
        try {
            // The meta-data is read again on every call, even when the requested platform's state
            // is already settled; if the read throws, configuredPlatforms keeps the value from the
            // previous call.
            configuredPlatforms = AdManager.getInstance().getAppMetaData(AppStart.mApp, "LOAD_ADS_PLATFORM");
            // When the value is null or empty the list is left untouched, so entries from an
            // earlier non-empty read remain, but the list checks below also require a non-empty
            // configuredPlatforms and so ignore them.
            if (configuredPlatforms != null && !TextUtils.isEmpty(configuredPlatforms)) {
                // String.split drops trailing empty strings: "unityads,vungle," gives two entries,
                // while "unityads,,vungle" keeps an empty middle entry that matches no platform
                // name.
                String[] values = configuredPlatforms.split(",");
                if (values != null) {
                    if (!arrayList.isEmpty()) {
                        // Clearing before refilling keeps repeated calls from piling up duplicate
                        // entries.
                        arrayList.clear();
                    }
                    for (String value : values) {
                        arrayList.add(value.trim());
                    }
                }
            }
        } catch (Exception e) {
            // A failure here is only logged; the switch below still runs with whatever list and
            // configuredPlatforms were left in place.
            DLog.e(e);
        }

        try {
            // A switch on a null String throws NullPointerException, which the catch below logs
            // before the method returns false.
            switch (platformName) {
                case NAME_FACEBOOK: // FaceBook 广告平台
                    // Only the first Facebook query reaches the list check and the probe; after
                    // that the else branch answers from the cached state.
                    if (facebookState == 0) // 未决定
                    {
                        // Example: with LOAD_ADS_PLATFORM set to "admob", the list is ["admob"],
                        // "facebook" is absent and the value is non-empty, so facebookState
                        // becomes -1 and even a bundled Facebook SDK is reported missing from then
                        // on.
                        if (!arrayList.contains(NAME_FACEBOOK) && configuredPlatforms != null && !configuredPlatforms.equals("")) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_FACEBOOK + " No reflection detection is required.....");
                            }
                            facebookState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_FACEBOOK + " Start reflection detection.....");
                        }

                        // 通过反射检测FaceBook广告SDK是否加入
                        if (facebookState == 0) {
                            // Reached when no list is configured or the list names facebook; the
                            // probe result is what gets cached.
                            facebookState = isClassPresent("com.facebook.ads.Ad") ? 1 : -1;
                        }

                        return (facebookState == 1);
                    } else {
                        // Cached answer; a change in the meta-data after the first decision has no
                        // effect here.
                        return (facebookState == 1);
                    }

                case NAME_ADBOOST: // AdBoost 广告平台
                    // Unlike the list-checked platforms, AdBoost skips the allow-list entirely, so
                    // a list such as "admob" does not stop it from being probed and reported
                    // present.
                    if (adBoostState == 0) {
                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_ADBOOST + " Start reflection detection.....");
                        }

                        // 通过反射检测是否加入 AdBoost 平台
                        if (adBoostState == 0) {
                            adBoostState = isClassPresent("com.fennenor.traffic.fever.racing.adboost.SelfAgent") ? 1 : -1;
                        }

                        return (adBoostState == 1);
                    } else {
                        return (adBoostState == 1);
                    }
                case NAME_DATA: // Fine Data
                    // The data SDK likewise ignores the allow-list and depends only on the
                    // reflection probe.
                    if (dataState == 0) {
                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_DATA + " Start reflection detection.....");
                        }

                        // 通过反射检测是否加入 Fine Data 统计
                        if (dataState == 0) {
                            dataState = isClassPresent("com.fennenor.traffic.fever.racing.data.DataAgent") ? 1 : -1;
                        }

                        return (dataState == 1);
                    } else {
                        return (dataState == 1);
                    }
                // "admob" and "adnative" fall into one branch and share admobState, so whichever
                // is asked first decides the answer for both.
                case NAME_ADMOB: // AdMob 广告平台
                case NAME_ADNATIVE: // Native Ad 广告平台
                    if (admobState == 0) {
                        // Only NAME_ADMOB is looked up in the list: with LOAD_ADS_PLATFORM set to
                        // "adnative", "admob" is not found, so admobState becomes -1 and both
                        // names return false.
                        if (!arrayList.contains(NAME_ADMOB) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_ADMOB + "(" + NAME_ADNATIVE + ")  No reflection detection is required.....");
                            }
                            admobState = -1;
                            return false;
                        }
                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_ADMOB + "(" + NAME_ADNATIVE + ")" + "  Start reflection detection.....");
                        }

                        // 通过反射检测是否加入 Google 广告SDK
                        if (admobState == 0) {
                            // The Google ads SDK counts as present when its AdActivity class can
                            // be loaded.
                            admobState = isClassPresent("com.google.android.gms.ads.AdActivity") ? 1 : -1;
                        }

                        return (admobState == 1);
                    } else {
                        return (admobState == 1);
                    }
                // Same three steps as Facebook: list check on first call, probe if allowed, then
                // the cached state.
                case NAME_UNITY: // 通过反射检测是否加入 UnityAds 广告SDK
                    if (unityAdsState == 0) {
                        if (!arrayList.contains(NAME_UNITY) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_UNITY + " No reflection detection is required.....");
                            }
                            unityAdsState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_UNITY + " Start reflection detection.....");
                        }

                        if (unityAdsState == 0) {
                            // The probe runs only once per process; a -1 here is final even if the
                            // class becomes loadable later.
                            unityAdsState = isClassPresent("com.unity3d.ads.UnityAds") ? 1 : -1;
                        }

                        return (unityAdsState == 1);
                    } else {
                        return (unityAdsState == 1);
                    }

                // IronSource follows the same pattern, with its own state field and marker class.
                case NAME_IRONSOURCE: // 通过反射检测是否加入 IronSource 广告SDK
                    if (ironSourceState == 0) {
                        if (!arrayList.contains(NAME_IRONSOURCE) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_IRONSOURCE + " No reflection detection is required.....");
                            }
                            ironSourceState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_IRONSOURCE + " Start reflection detection.....");
                        }

                        if (ironSourceState == 0) {
                            ironSourceState = isClassPresent("com.ironsource.adapters.supersonicads.SupersonicConfig") ? 1 : -1;
                        }

                        return (ironSourceState == 1);
                    } else {
                        return (ironSourceState == 1);
                    }
                // "vungle" and "nvungle" share vungleState, and the list is checked only for
                // NAME_VUNGLE, so listing just "nvungle" makes both report false.
                case NAME_VUNGLE: // 通过反射检测是否加入 Vungle 广告SDK
                case NAME_NVUNGLE: // 通过反射检测是否加入 New Vungle 广告SDK
                    if (vungleState == 0) {
                        if (!arrayList.contains(NAME_VUNGLE) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_VUNGLE + "(" + NAME_NVUNGLE + ") No reflection detection is required.....");
                            }
                            vungleState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_VUNGLE + "(" + NAME_NVUNGLE + ") Start reflection detection.....");
                        }

                        if (vungleState == 0) {
                            // The probe for both Vungle names uses the same class, so they cannot
                            // differ in outcome.
                            vungleState = isClassPresent("com.vungle.warren.Vungle") ? 1 : -1;
                        }

                        return (vungleState == 1);
                    } else {
                        return (vungleState == 1);
                    }
                // FBidding has its own state, separate from facebookState, so listing "facebook"
                // alone gives it -1.
                case NAME_FBIDDING: // 通过反射检测是否加入 FBidding 广告SDK
                    if (fbiddingState == 0) {
                        if (!arrayList.contains(NAME_FBIDDING) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_FBIDDING + " No reflection detection is required.....");
                            }
                            fbiddingState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_FBIDDING + " Start reflection detection.....");
                        }

                        if (fbiddingState == 0) {
                            // Present when the bidding kit's notifier class loads; it does not
                            // depend on whether the Facebook ads class is present.
                            fbiddingState = isClassPresent("com.facebook.biddingkit.bidders.BidderWithNotifier") ? 1 : -1;
                        }

                        return (fbiddingState == 1);
                    } else {
                        return (fbiddingState == 1);
                    }

                // The list is checked for "mobvista", while the probe uses the class name given
                // below; both must pass for a true result.
                case NAME_MOBVISTA:
                    if (mobvistaState == 0) {
                        if (!arrayList.contains(NAME_MOBVISTA) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_MOBVISTA + " No reflection detection is required.....");
                            }
                            mobvistaState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_MOBVISTA + " Start reflection detection.....");
                        }

                        if (mobvistaState == 0) {
                            mobvistaState = isClassPresent("com.mintegral.msdk.MIntegralConstans") ? 1 : -1;
                        }

                        return (mobvistaState == 1);
                    } else {
                        return (mobvistaState == 1);
                    }
                // Chartboost follows the list-then-probe pattern with chartboostState.
                case NAME_CHARTBOOST:
                    if (chartboostState == 0) {
                        if (!arrayList.contains(NAME_CHARTBOOST) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_CHARTBOOST + " No reflection detection is required.....");
                            }
                            chartboostState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_CHARTBOOST + " Start reflection detection.....");
                        }

                        if (chartboostState == 0) {
                            chartboostState = isClassPresent("com.chartboost.sdk.Chartboost") ? 1 : -1;
                        }

                        return (chartboostState == 1);
                    } else {
                        return (chartboostState == 1);
                    }

                // InMobi follows the same pattern with inmobiState.
                case NAME_INMOBI:
                    if (inmobiState == 0) {
                        if (!arrayList.contains(NAME_INMOBI) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_INMOBI + " No reflection detection is required.....");
                            }
                            inmobiState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_INMOBI + " Start reflection detection.....");
                        }

                        if (inmobiState == 0) {
                            inmobiState = isClassPresent("com.inmobi.sdk.InMobiSdk") ? 1 : -1;
                        }

                        return (inmobiState == 1);
                    } else {
                        return (inmobiState == 1);
                    }

                // ZenraTra follows the same pattern with zenraTraState.
                case NAME_ZENRATRA:
                    if (zenraTraState == 0) {
                        if (!arrayList.contains(NAME_ZENRATRA) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_ZENRATRA + " No reflection detection is required.....");
                            }
                            zenraTraState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_ZENRATRA + " Start reflection detection.....");
                        }

                        if (zenraTraState == 0) {
                            zenraTraState = isClassPresent("com.zenratra.ads.FineSdk") ? 1 : -1;
                        }

                        return (zenraTraState == 1);
                    } else {
                        return (zenraTraState == 1);
                    }
                // Smaato is the last list-checked platform and behaves like the others.
                case NAME_SMAATO:
                    if (smaatoState == 0) {
                        if (!arrayList.contains(NAME_SMAATO) && (configuredPlatforms != null && !configuredPlatforms.equals(""))) {
                            if (DLog.isDebug()) {
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_SMAATO + " No reflection detection is required.....");
                            }
                            smaatoState = -1;
                            return false;
                        }

                        if (DLog.isDebug()) {
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_SMAATO + " Start reflection detection.....");
                        }

                        if (smaatoState == 0) {
                            smaatoState = isClassPresent("com.smaato.sdk.core.SmaatoSdk") ? 1 : -1;
                        }

                        return (smaatoState == 1);
                    } else {
                        return (smaatoState == 1);
                    }
            }
        } catch (Exception e) {
            // An exception inside any branch leaves that platform's state as whatever was already
            // assigned and falls through to the final false.
            DLog.e(e);
        }

        // Reached for any name without a case, such as "" or a misspelled platform, and after an
        // exception; no state is changed for unknown names.
        return false;
    }

    // 反射检测对应类是否存在
    private static boolean isClassPresent(String className) {
        // Class.forName also initializes the class, so the probed class's static initializers run
        // here. A class that is missing, cannot be linked or fails to initialize counts as absent.
        try {
            // The class is looked up through the class loader of AdPlatform, so only classes
            // visible to that loader count as present.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            // A probe that returns false here makes the caller cache -1, so the same class is
            // never probed again.
            return false;
        }
    }
}
