/*
 * Listens for newly added packages and, when one was opened from an ad, triggers the task check so
 * a finished install task gets paid. ActionUtils stores the click time under APP_LAST_CLICK_TIME
 * plus the package name, and this receiver only reads it. Calling register again does nothing.
 */
package com.fennenor.traffic.fever.racing.adboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.utils.TaskUtils;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * Hears app installs (registered at run time: a manifest receiver no longer gets them). An
 * installed app whose ad was clicked is reported, and its task is paid.
 */
public class PackageReceiver extends BroadcastReceiver {

    private final Context context;
    private boolean registered;

    public PackageReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: uri, so the filter needs this scheme to match them.
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgname = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        // Installs of apps never opened from an ad are ignored; a stored time of 0 counts as no
        // click.
        if (pkgname != null && AppStart.cache.getLong(SelfConstant.APP_LAST_CLICK_TIME + pkgname) > 0) {
            DLog.d("adboost event", "install", null, pkgname);
            // Passing null uses SelfAgent's listener; checkTask re-reads every offer, so it also
            // pays tasks left pending from earlier.
            TaskUtils.checkTask(null);
        }
    }
}
