/*
 * Starts GameAnalytics for a given activity once the runtime switch, the activity and the key pair
 * all allow it. Each failed check logs in debug and returns.
 */
package com.fennenor.traffic.fever.racing.data.analysis.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.common.utils.AppUtils;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.gameanalytics.sdk.GameAnalytics;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

/**
 * Description: gameAnalytics统计.
 */
public class GameAnalyticsPla {
    /**
     * 开启统计. 默认开启.
     */
    public static boolean analySwitch = true;

    /**
     * 用给定的Activity初始化gameAnalytics
     */
    public static void initSDK(Activity activity) {
        // The checks run in order: switch, then activity, then GA_KEY and GA_SECRET. An empty key
        // or secret stops init before any SDK call.
        if (!analySwitch) {
            if (DLog.isDebug()) DLog.d("GameAnalytics can not init, beacause switch is off!");
            return;
        }
        if (activity == null) {
            if (DLog.isDebug()) DLog.e("GameAnalytics init error, activity is null");
            return;
        }
        String keyString = AppUtils.getMetaDataInApp(AppStart.mApp, "GA_KEY");
        String secret = AppUtils.getMetaDataInApp(AppStart.mApp, "GA_SECRET");
        if (TextUtils.isEmpty(keyString) || TextUtils.isEmpty(secret)) {
            if (DLog.isDebug()) DLog.e("GameAnalytics init error, key or sectet is null");
            return;
        }
        try {
            if (DLog.isDebug()) {
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
            }
            // The build is set to the app's version name before initialization. Info and verbose
            // SDK logs are enabled only in debug.
            GameAnalytics.configureBuild(AppUtils.getVersionName(AppStart.mApp));
            GameAnalytics.initializeWithGameKey(activity, keyString, secret);
        } catch (Exception e) {
            DLog.e(e);
        }
    }
}
