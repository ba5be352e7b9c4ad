/*
 * Starts the analytics platforms, keeps a running total of foreground seconds in the cache, stores
 * install referrer fields, and logs task events. The lifecycle callbacks set resumedAt on resume
 * and add the elapsed time to the cached total on pause. getAppUseTime adds the cached total to
 * the current stretch. initInApplication must run after AppStart.cache is set, because the pause
 * handler writes to it.
 */
package com.fennenor.traffic.fever.racing.data;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.fennenor.traffic.fever.racing.data.analysis.PlatformManager;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * Analytics facade: starts the analytics platforms, keeps the app's foreground time across
 * starts, and records the install referrer and task events.
 */
public class DataAgent {
    static final String KEY_USE_TIME = "app_use_time";
    private static long resumedAt;

    public static void initInApplication() {
        AppStart.mApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) {
                // elapsedRealtime is monotonic, so changes to the wall clock do not distort the
                // total.
                resumedAt = SystemClock.elapsedRealtime();
            }
            public void onActivityPaused(Activity activity) {
                // Saved before resumedAt is cleared, so the current stretch counts once: 100 s
                // stored plus 30 s resumed stores 130.
                AppStart.cache.putLong(KEY_USE_TIME, getAppUseTime());
                resumedAt = 0;
            }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        PlatformManager.initSDK();
    }

    /** Seconds the app has been in the foreground, over all starts. */
    public static long getAppUseTime() {
        // Counts whole seconds only; a resumedAt of 0 means no activity is resumed.
        long running = resumedAt == 0 ? 0 : (SystemClock.elapsedRealtime() - resumedAt) / 1000;
        return AppStart.cache.getLong(KEY_USE_TIME) + running;
    }

    /** Keeps the install referrer's campaign fields; a missing field is not stored. */
    public static void trackGoogleEvent(String utm_source, String utm_medium, String utm_term, String utm_content, String utm_campaign) {
        String[] keys = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};
        String[] values = {utm_source, utm_medium, utm_term, utm_content, utm_campaign};
        for (int i = 0; i < keys.length; i++) {
            // A null field keeps the value stored earlier.
            if (values[i] != null) AppStart.cache.putString(keys[i], values[i]);
        }
        DLog.d("google referrer source=" + utm_source + " campaign=" + utm_campaign);
    }

    public static void trackTaskEvent(String enterType, String eventType, String pageSource, String taskId, String targetId, String taskType, String adPubId) {
        DLog.d("task event " + eventType + " task=" + taskId + " type=" + taskType + " enter=" + enterType
                + " page=" + pageSource + " target=" + targetId + " pub=" + adPubId);
    }
}
