/*
 * Shows a notification for the next "push" campaign ad, at most once per configured interval.
 * loadOptPush stores the settings on the singleton. hasOptPush checks for an uninstalled push ad
 * and for enough elapsed time. show posts the notification through Push.notify and stamps the time
 * in the cache.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import android.content.Context;

import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.utils.ActionUtils;
import com.fennenor.traffic.fever.racing.adboost.utils.EventUtils;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

import org.json.JSONObject;

/**
 * The option push: a notification for one of the "push" campaigns, a tap opens its store page.
 * cfg.opt_push: {mutex: not in the same round as the game's own push, interval: seconds}.
 */
public class OptionPush {

    private static final OptionPush instance = new OptionPush();

    private boolean mutex;
    private long interval;

    public static OptionPush getInstance() {
        return instance;
    }

    public void loadOptPush(JSONObject json) {
        mutex = json != null && json.optBoolean("mutex");
        // A missing object leaves mutex false and interval 0, so hasOptPush then only needs an
        // available push ad.
        interval = json == null ? 0 : json.optLong("interval");
    }

    public boolean hasMutex() {
        return mutex;
    }

    public boolean hasOptPush() {
        return DataAdapter.hasAdDataByType("push")
                && System.currentTimeMillis() - AppStart.cache.getLong(SelfConstant.APP_LAST_OPT_PUSH_TIME) >= interval * 1000;
    }

    public void show(Context context) {
        // Advances the rotation counter only when pushEnable is on, although hasOptPush does not
        // check that flag.
        SelfAdData data = SelfConstant.pushEnable ? DataAdapter.getNextSelfAdData("push") : null;
        if (data == null) {
            return;
        }
        data.res = data.icon;
        // The ad id's hash is both the notification id and the request code, so showing the same
        // ad again replaces its notification.
        Push.notify(context, data.id.hashCode(), data.title, data.sdesc, ActionUtils.getActionIntent(data));
        AppStart.cache.putLong(SelfConstant.APP_LAST_OPT_PUSH_TIME, System.currentTimeMillis());
        if (SelfConstant.hasDataAgent) {
            EventUtils.event("push", null, "show", data);
        }
    }
}
