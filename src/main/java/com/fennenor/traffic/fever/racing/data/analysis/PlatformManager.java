/*
 * Detects at runtime which analytics SDKs are on the classpath, stores the results in static
 * flags, and sends app and activity lifecycle events only to the wrappers whose classes were
 * found. initSDK must run first: it sets every flag and starts the application-level wrappers, and
 * until it runs all the flags are false, so the lifecycle methods do nothing. After that, onCreate
 * starts the Umeng game agent and GameAnalytics, and onResume, onPause and onExit each reach at
 * most one Umeng wrapper.
 */
package com.fennenor.traffic.fever.racing.data.analysis;

import android.app.Activity;
import android.content.Context;

import com.common.utils.AppUtils;
import com.fennenor.traffic.fever.racing.data.analysis.platform.AdjustPla;
import com.fennenor.traffic.fever.racing.data.analysis.platform.AppsFlyerPla;
import com.fennenor.traffic.fever.racing.data.analysis.platform.FacebookPla;
import com.fennenor.traffic.fever.racing.data.analysis.platform.GameAnalyticsPla;
import com.fennenor.traffic.fever.racing.data.analysis.platform.UmengGamePla;
import com.fennenor.traffic.fever.racing.data.analysis.platform.UmengPla;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;

/**
 * Description: 平台管理类，及客户端统计平台。
 */
public class PlatformManager {
    public static final String SDK_ADJUST = "adjust";
    /**
     * Set by initSDK from the class probes; each stays false until it runs.
     */
    protected static boolean umengEnabled;
    protected static boolean umengGameEnabled;
    protected static boolean gameAnalyticsEnabled;
    protected static boolean appsFlyerEnabled;

    /**
     * Overwritten in initSDK by the UMENG_SWITCH value; every Umeng call in this class checks it.
     */
    protected static boolean umengSwitch = true; //友盟数据统计switch
    public static boolean mHasAjAnalySdk;

    public static void initSDK() {
        mHasAjAnalySdk = isPlatformSdkIn(SDK_ADJUST);
        umengEnabled = isPlatformSdkIn("umeng");
        umengGameEnabled = isPlatformSdkIn("umeng_game");
        gameAnalyticsEnabled = isPlatformSdkIn("game_analytics");
        appsFlyerEnabled = isPlatformSdkIn("appsflyer_analytics");
        umengSwitch = AppUtils.getMetaDataBoolean(AppStart.mApp, "UMENG_SWITCH");
        if (umengSwitch && umengEnabled) {
            UmengPla.applicationOnCreate();
        }
        if (isPlatformSdkIn("facebook_analytics")) {
            FacebookPla.applicationOnCreate();
        }
        if (mHasAjAnalySdk) {
            AdjustPla.applicationOnCreate();
        }
        if (appsFlyerEnabled) {
            AppsFlyerPla.applicationOnCreate();
        }
    }

    /**
     * 设置是否允许初始化gameAnalytics.
     */
    public static void initGaAnalySwitch(boolean analySwitch) {
        // Has effect only after initSDK has set gameAnalyticsEnabled and before onCreate starts
        // GameAnalytics; if called earlier, the value is dropped.
        if (gameAnalyticsEnabled) {
            GameAnalyticsPla.analySwitch = analySwitch;
        }
    }

    public static void onCreate(Context context) {
        initUmengGame(context);
        if (gameAnalyticsEnabled) {
            // A non-Activity context, such as the Application, falls back to
            // BaseAgent.currentActivity; if that is null, GameAnalyticsPla.initSDK logs and
            // returns.
            if (context instanceof Activity) {
                GameAnalyticsPla.initSDK((Activity) context);
            } else {
                GameAnalyticsPla.initSDK(BaseAgent.currentActivity);
            }
        }
    }

    private static void initUmengGame(Context context) {
        if (umengSwitch && umengGameEnabled) {
            UmengGamePla.onCreate(context);
        }
    }

    public static void onResume(Context context) {
        if (umengSwitch) {
            // When both Umeng classes are present, only the game agent gets the event; for
            // example, with umeng and umeng_game both found, onResume goes to UmengGamePla alone.
            if (umengGameEnabled) {
                UmengGamePla.onResume(context);
            } else if (umengEnabled) {
                UmengPla.onResume(context);
            }
        }
    }

    public static void onPause(Context context) {
        if (umengSwitch) {
            if (umengGameEnabled) {
                UmengGamePla.onPause(context);
            } else if (umengEnabled) {
                UmengPla.onPause(context);
            }
        }
    }

    public static void onExit(Context context) {
        if (umengSwitch) {
            if (umengGameEnabled) {
                UmengGamePla.onExit(context);
            } else if (umengEnabled) {
                UmengPla.onExit(context);
            }
        }
    }

    /**
     * Maps a platform key to one marker class of that SDK and reports whether the class loads; an
     * unknown key returns false, and a null key throws NullPointerException from the string
     * switch.
     */
    public static boolean isPlatformSdkIn(String platform) {
        switch (platform) {
            case "umeng":
                return isClassPresent("com.umeng.analytics.MobclickAgent");
            case "umeng_game":
                return isClassPresent("com.umeng.analytics.game.UMGameAgent");
            case "facebook_analytics":
                return isClassPresent("com.facebook.appevents.AppEventsLogger");
            case SDK_ADJUST:
                return isClassPresent("com.adjust.sdk.Adjust");
            case "game_analytics":
                return isClassPresent("com.gameanalytics.sdk.GameAnalytics");
            case "appsflyer_analytics":
                return isClassPresent("com.appsflyer.AppsFlyerLib");
        }
        return false;
    }

    private static boolean isClassPresent(String className) {
        try {
            // Class.forName also runs static initializers, and only ClassNotFoundException counts
            // as absent; other loading errors reach the caller.
            Class.forName(className);
        } catch (ClassNotFoundException ex) {
            return false;
        }
        return true;
    }

    /**
     * Never returns null, because AdjustPla.getUserId also turns a null or empty id into an empty
     * string.
     */
    public static String getAdjustAdId() {
        if (mHasAjAnalySdk) {
            return AdjustPla.getUserId();
        }
        return "";
    }

}
