/*
 * Holds the foreground activity and the main-thread handler as statics for other classes, and
 * refreshes the app config over HTTP. updateInfo downloads the package's config json from the
 * current domain and stores it in the cache for later reads.
 */
package com.fennenor.traffic.fever.racing.plugin;

import android.app.Activity;
import android.os.Handler;

import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.http.Callback;
import com.fennenor.traffic.fever.racing.utils.http.HttpClient;
import com.fennenor.traffic.fever.racing.utils.http.Request;
import com.fennenor.traffic.fever.racing.utils.http.Response;
import com.zenratra.core.plugin.InfoUpdateCallback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The activity in front, the main-thread handler, and the app config refresh.
 */
public class BaseAgent {
    /**
     * Read by TaskUtils and ActionUtils callers as a context; it may be null.
     */
    public static Activity currentActivity;
    public static Handler HANDLER;

    /**
     * Fetches the app config, caches it as last_app_cfg with update_data_time (seconds), then
     * calls back, and only then marks the config loaded. A failed fetch leaves the cache as it was
     * and does not call back.
     */
    public static void updateInfo(final InfoUpdateCallback callback) {
        String url = Constant.getUrlResource(Constant.currentDomain, "/config/" + AppStart.mApp.getPackageName() + ".json");
        HttpClient.get(new Request(url), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                DLog.e("config update failed", e);
            }

            @Override
            public void onResponse(Response response) {
                // The response bytes are decoded as UTF-8 and stored as text, without being parsed
                // here.
                AppStart.cache.putString("last_app_cfg", new String(response.responseContent, StandardCharsets.UTF_8));
                // Stored in seconds, not milliseconds as the push times are.
                AppStart.cache.putLong("update_data_time", System.currentTimeMillis() / 1000);
                if (callback != null) callback.onCall();
                // Set after the callback, so code inside the callback still sees the earlier flag
                // value.
                Constant.isLoadComplete = true;
            }
        });
    }
}
