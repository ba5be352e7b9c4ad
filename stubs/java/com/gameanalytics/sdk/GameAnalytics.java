/*
 * Static fields keep the settings; initializing needs non-null arguments, happens once, and
 * afterwards configureBuild changes nothing.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the GameAnalytics SDK, which is not on Maven Central: it keeps the settings the
 * app gives it and sends nothing. Only the members the app calls.
 */
public class GameAnalytics {
    static boolean infoLog;
    static boolean verboseLog;
    static String build;
    static String gameKey;
    static boolean initialized;

    public static void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static void configureBuild(String buildName) {
        if (initialized) return;
        build = buildName;
    }

    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        if (activity == null || key == null || secret == null || initialized) return;
        gameKey = key;
        initialized = true;
        Log.i("GameAnalytics", "initialized: build " + build + ", game key " + key);
    }
}
