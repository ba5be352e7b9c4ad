/*
 * Wraps android.util.Log under one tag: debug lines go out only while the static flag is on, and
 * errors always go out. The longer d overloads only join their parts with spaces, a dot and a
 * colon before logging.
 */
package com.fennenor.traffic.fever.racing.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class DLog {
    private static final String TAG = "SDK";
    private static boolean debug = true;

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String module, String adType, String page, String msg) {
        d(module + " " + adType + " " + page + ": " + msg);
    }

    public static void d(String cls, String method, String platform, String adType, String page, String msg) {
        d(cls + "." + method + " " + platform + " " + adType + " " + page + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
