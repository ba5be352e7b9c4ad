/*
 * Fills static fields of AppStart, BaseAgent and Constant right after the framework's onCreate, so
 * that code running later can read them. It also watches every activity through lifecycle
 * callbacks, so that BaseAgent.currentActivity points at the latest resumed one.
 */
package com.zenratra.core.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.common.utils.AppUtils;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.zenratra.utils.CacheUtils;

/**
 * Sets the SDK's process-wide state before the app's own onCreate goes on: the application,
 * the persistent cache, the main-thread handler, the server settings, and the activity in front.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppStart.mApp = this;
        AppStart.cache = CacheUtils.get(this);
        // A handler on the main looper, so work posted through it runs on the UI thread, whichever
        // thread posts it.
        BaseAgent.HANDLER = new Handler(Looper.getMainLooper());
        // The trailing slash lets file names be appended directly.
        Constant.publicResourceDir = getFilesDir().getAbsolutePath() + "/";
        Constant.currentDomain = AppUtils.getMetaDataInApp(this, "CURRENT_DOMAIN");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) {
                BaseAgent.currentActivity = activity;
            }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current one: if A and then B
                // resumed, destroying A leaves B in place.
                if (BaseAgent.currentActivity == activity) BaseAgent.currentActivity = null;
            }
        });
    }
}
