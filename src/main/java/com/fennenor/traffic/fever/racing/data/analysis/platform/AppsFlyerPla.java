/*
 * Starts AppsFlyer tracking from manifest settings when APPSFLYER_SWITCH is on, and forwards
 * in-app events to AppsFlyerLib through the application context from AppStart.
 */
package com.fennenor.traffic.fever.racing.data.analysis.platform;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.common.utils.AppUtils;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

import java.util.Map;

public class AppsFlyerPla {

    /**
     * A single shared listener, handed to AppsFlyerLib.init, on which conversion and attribution
     * results arrive.
     */
    private static AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

        }

        @Override
        public void onAttributionFailure(String errorMessage) {

        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {

        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {

        }
    };

    public static void applicationOnCreate() {
        boolean switcher = AppUtils.getMetaDataBoolean(AppStart.mApp, "APPSFLYER_SWITCH");
        if (DLog.isDebug())
            DLog.d("AppsFlyerPla switch==>" + switcher);
        if (switcher) {
            try {
                String devKey = AppUtils.getMetaDataInApp(AppStart.mApp, "APPSFLYER_DEV_KEY");
                // A missing dev key skips both init and startTracking, with only a debug log; init
                // runs first, so tracking starts with the key and listener already set.
                if (!TextUtils.isEmpty(devKey) && devKey != null) {
                    AppsFlyerLib.getInstance().init(devKey, conversionListener, AppStart.mApp);
                    AppsFlyerLib.getInstance().startTracking(AppStart.mApp);
                } else {
                    if (DLog.isDebug())
                        DLog.d("AppsFlyerPla APPSFLYER_DEV_KEY is null!");

                }
            } catch (Exception e) {
                DLog.e("AppsFlyerPla exception", e);
            }
        }
    }


    /**
     * 统计用户行为事件
     */
    public static void trackEvent(String eventKey, Map eventValues) {
        // Sends the event under eventKey, with eventValues as its parameter map.
        AppsFlyerLib.getInstance().trackEvent(AppStart.mApp, eventKey, eventValues);
    }
}
