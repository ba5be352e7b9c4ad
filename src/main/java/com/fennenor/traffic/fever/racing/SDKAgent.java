package com.fennenor.traffic.fever.racing;

import android.app.Activity;

import com.fennenor.traffic.fever.racing.data.analysis.PlatformManager;

/**
 * The SDK's entry for the game: the exit dialog, the exit, and the game activity's lifecycle,
 * handed on to the SDK parts that nothing else starts.
 */
public class SDKAgent {

    public static void showExit(Activity activity, ExitListener listener) {
        // TODO(lead): un-comment once adboost's SelfAgent is in the build.
        // SelfAgent.showExit(activity, listener);
    }

    /** Finishes every activity; BaseApplication ends the process once the last one is gone. */
    public static void exit(Activity activity) {
        BaseApplication.exitApp();
    }

    public static void onCreate(Activity activity) {
        PlatformManager.onCreate(activity);
    }

    public static void onResume(Activity activity) {
        PlatformManager.onResume(activity);
    }

    public static void onPause(Activity activity) {
        PlatformManager.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        PlatformManager.onExit(activity);
    }
}
