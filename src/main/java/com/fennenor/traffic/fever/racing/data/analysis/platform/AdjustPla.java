/*
 * Starts the Adjust attribution SDK from manifest settings when its switch is on. It then keeps
 * Adjust's session in step with the app by registering lifecycle callbacks that call
 * Adjust.onResume and Adjust.onPause. The other static methods are thin wrappers that send events
 * and read the Adjust id and attribution network, and they rely on applicationOnCreate having
 * started the SDK.
 */
package com.fennenor.traffic.fever.racing.data.analysis.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.common.utils.AppUtils;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

/**
 * Description: 广告统计平台
 */
public class AdjustPla {
    public static void applicationOnCreate() {
        boolean switcher = AppUtils.getMetaDataBoolean(AppStart.mApp, "ADJUST_SWITCH");
        if (DLog.isDebug())
            DLog.d("AdjustPla switch==>" + switcher);
        // Any failure during setup is caught and logged, so a bad configuration leaves Adjust
        // unstarted instead of crashing application start.
        if (switcher) {
            try {
                String appToken = AppUtils.getMetaDataInApp(AppStart.mApp, "ADJUST_APPTOKEN");
                String enviroment = AppUtils.getMetaDataInApp(AppStart.mApp, "ADJUST_ENVIRONMENT");
                // Only the sandbox and production values pass through unchanged; an empty value or
                // any other string, for example "staging", becomes sandbox.
                if (TextUtils.isEmpty(enviroment)) {
                    enviroment = AdjustConfig.ENVIRONMENT_SANDBOX;
                    if (DLog.isDebug())
                        DLog.d("AdjustPla ADJUST_ENVIRONMENT is null!");

                } else if (!enviroment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)
                        && !enviroment.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)) {
                    if (DLog.isDebug())
                        DLog.e("AdjustPla ADJUST_ENVIRONMENT is not valid!!! ADJUST_ENVIRONMENT==>" + enviroment
                                + ", ADJUST_ENVIRONMENT will be set to sandbox!");
                    enviroment = AdjustConfig.ENVIRONMENT_SANDBOX;
                }
                if (DLog.isDebug())
                    DLog.d("AdjustPla ADJUST_APPTOKEN=" + appToken);

                // The app token is passed on exactly as read, with no check for empty or null
                // here.
                AdjustConfig config = new AdjustConfig(AppStart.mApp, appToken, enviroment);

                // Change the log level.
                config.setLogLevel(LogLevel.VERBOSE);

                Adjust.onCreate(config);

                // Registered after Adjust.onCreate, so each later activity resume and pause
                // reaches the SDK; callbacks fire only for transitions that happen after
                // registration.
                AppStart.mApp.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            } catch (Exception e) {
                DLog.e("AdjustPla exception", e);
            }
        }
    }

    /**
     * 创建一个没有收益的事件并发送，eventToken在adjust平台上面注册的eventToken
     */
    public static void trackEvent(String eventToken) {
        // The event carries only the token and no revenue; the overload below checks validity and
        // drops invalid events.
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        trackEvent(adjustEvent);
    }

    /**
     * 获取Adjust的用户id
     */
    public static String getUserId() {
        String uid = null;
        try {
            // Exceptions from Adjust are printed and swallowed, and a null or empty id becomes an
            // empty string, so callers get a non-null value.
            uid = Adjust.getAdid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(uid)) uid = "";
        return uid;
    }

    /**
     * 发送事件
     */
    public static void trackEvent(AdjustEvent event) {
        // An invalid event is not sent, and its only trace is a debug log line, so callers get no
        // signal that it was dropped.
        boolean isValid = event.isValid();
        if (isValid) {
            if (DLog.isDebug()) DLog.d("AdjustPla send event");
            Adjust.trackEvent(event);
        } else {
            if (DLog.isDebug()) DLog.d("AdjustPla eventToken is invalid");
        }

    }

    /**
     * 获取渠道
     */
    public static String getChannel() {
        AdjustAttribution attribution = Adjust.getAttribution();
        // A null attribution is reported as Organic; otherwise the network field is returned as it
        // is.
        return attribution != null ? attribution.network : "Organic";
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                if (DLog.isDebug()) DLog.d("AdjustPla onResume");
                Adjust.onResume();
            } catch (Exception e) {
                DLog.e(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                if (DLog.isDebug()) DLog.d("AdjustPla onPause");
                Adjust.onPause();
            } catch (Exception e) {
                DLog.e(e);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
