/*
 * Parses the game's own push messages from the config, decides whether one is due, and posts it as
 * a notification that reopens the game. loadPush replaces the interval and items on the singleton
 * only when parsing succeeds. hasPush checks the enable flag, the items and the elapsed time.
 * showPush takes the item at the stored index, posts it, and stores the time, the next index and
 * the id in the cache. notify is shared with OptionPush and handles the channel and PendingIntent
 * flags across Android versions.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.utils.EventUtils;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's own push (cfg.push: {interval: seconds, items: [{id, title, content}]}), shown in
 * turn, at most once per interval. A tap opens the game with push_intent_click and push_time.
 */
public class Push {

    private static final String CHANNEL_ID = "adboost_push";

    private static final Push instance = new Push();

    private long interval;
    private List<JSONObject> items = new ArrayList<>();

    public static Push getInstance() {
        return instance;
    }

    public void loadPush(String pushJson) {
        try {
            // Empty input parses as an empty object, which clears the items and sets the interval
            // to 0.
            JSONObject json = TextUtils.isEmpty(pushJson) ? new JSONObject() : new JSONObject(pushJson);
            JSONArray array = json.optJSONArray("items");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            interval = json.optLong("interval");
            // Both fields are assigned only after every item has parsed, so a malformed item
            // leaves the previous interval and items in place.
            items = list;
        } catch (Exception e) {
            DLog.e("push parse error", e);
        }
    }

    public boolean hasPush() {
        return SelfConstant.pushEnable && !items.isEmpty()
                && System.currentTimeMillis() - AppStart.cache.getLong(SelfConstant.APP_LAST_PUSH_TIME) >= interval * 1000;
    }

    public static void showPush(Context context) {
        List<JSONObject> items = instance.items;
        // Without a launch intent a tap would have nothing to open, so no push is shown.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (items.isEmpty() || intent == null) {
            return;
        }
        // The modulo keeps the stored index in range when the item list shrinks; with 3 items and
        // a stored 4, item 1 is shown and 2 is stored.
        int index = AppStart.cache.getInt(SelfConstant.APP_LAST_PUSH_INDEX) % items.size();
        JSONObject item = items.get(index);
        // One timestamp goes into both the intent extra and the cache, so the game can match a tap
        // to this push.
        long pushTime = System.currentTimeMillis();
        intent.putExtra("push_intent_click", true);
        intent.putExtra("push_time", pushTime);
        notify(context, item.optInt("id"), item.optString("title"), item.optString("content"), intent);
        AppStart.cache.putLong(SelfConstant.APP_LAST_PUSH_TIME, pushTime);
        AppStart.cache.putInt(SelfConstant.APP_LAST_PUSH_INDEX, index + 1);
        AppStart.cache.putInt(SelfConstant.APP_LAST_PUSH_ID, item.optInt("id"));
        EventUtils.eventPush(1);
    }

    static void notify(Context context, int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, and from Android 8 on a
            // notification needs a channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_UPDATE_CURRENT puts the latest extras into a pending intent that shares this
        // request code, and newer Android versions require an explicit mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The notification id doubles as the request code, so notifications with different ids get
        // separate pending intents.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        manager.notify(id, builder.build());
    }
}
