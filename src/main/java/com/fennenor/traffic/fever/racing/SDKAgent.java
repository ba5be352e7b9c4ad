/*
 * Forwards the game activity's lifecycle to PlatformManager, SelfAgent and TaskAgent in a fixed
 * order, and the exit request to SelfAgent and BaseApplication. Only onCreate waits on anything:
 * the SelfAgent and TaskAgent data are loaded only once BaseAgent.updateInfo calls back.
 */
package com.fennenor.traffic.fever.racing;

import android.app.Activity;

import com.fennenor.traffic.fever.racing.adboost.SelfAgent;
import com.fennenor.traffic.fever.racing.data.analysis.PlatformManager;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.task.TaskAgent;
import com.zenratra.core.plugin.InfoUpdateCallback;

/**
 * The SDK's entry for the game: the exit dialog, the exit, and the game activity's lifecycle,
 * handed on to the SDK parts that nothing else starts.
 */
public class SDKAgent {

    public static void showExit(Activity activity, ExitListener listener) {
        SelfAgent.showExit(activity, listener);
    }

    /** Finishes every activity; BaseApplication ends the process once the last one is gone. */
    public static void exit(Activity activity) {
        BaseApplication.exitApp();
    }

    public static void onCreate(final Activity activity) {
        PlatformManager.onCreate(activity);
        SelfAgent.onCreate(activity);
        // The data loads sit in the callback so they run after the info update, not during
        // onCreate; the activity is captured for that later call.
        BaseAgent.updateInfo(new InfoUpdateCallback() {
            @Override
            public void onCall() {
                SelfAgent.initData(activity);
                TaskAgent.initData(activity);
            }
        });
    }

    public static void onResume(Activity activity) {
        PlatformManager.onResume(activity);
        SelfAgent.onResume(activity);
        TaskAgent.selfOnResume(activity);
    }

    public static void onRestart(Activity activity) {
        // Only TaskAgent hears of a restart, and the activity is not passed on.
        TaskAgent.onRestart();
    }

    public static void onPause(Activity activity) {
        // A pause reaches PlatformManager alone.
        PlatformManager.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        PlatformManager.onExit(activity);
        SelfAgent.onDestroy(activity);
        TaskAgent.onDestroy(activity);
    }
}
