/*
 * Opens the place an ad points to and builds the intent for it. gotoAction stores the click time
 * per package, which PackageReceiver relies on, then starts the view intent. When nothing handles
 * the first uri, it retries with the store's web page. getActionIntent is also used for push
 * notifications.
 */
package com.fennenor.traffic.fever.racing.adboost.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.model.SelfAdData;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * Opens an ad's target: its link, else its store page (market://, the store's web page when no
 * store app is there), and records the click time of its app.
 */
public class ActionUtils {

    public static void gotoAction(Context context, SelfAdData data, String type) {
        if (data == null) {
            return;
        }
        if (context == null) {
            // Falls back to the application context, which needs the NEW_TASK flag added below.
            context = AppStart.mApp;
        }
        if (!TextUtils.isEmpty(data.pkgname)) {
            // Stored before launching, so an install heard later is linked to this click even if
            // the launch fails.
            AppStart.cache.putLong(SelfConstant.APP_LAST_CLICK_TIME + data.pkgname, System.currentTimeMillis());
        }
        Intent intent = getActionIntent(data);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity throws without NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        DLog.d("adboost", type, null, "goto " + intent.getData());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // The fallback always uses the store web page for pkgname, even when the ad had
                // its own link.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + data.pkgname));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                DLog.e("no app opens " + intent.getData(), e2);
            }
        }
    }

    public static Intent getActionIntent(SelfAdData data) {
        String url = TextUtils.isEmpty(data.link) ? "market://details?id=" + data.pkgname : data.link;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
