/*
 * Carries broadcasts from the ad screens back to an adapter's listener. send builds an in-package
 * broadcast whose action ends in the adapter's unique id. register listens for that same action,
 * and onReceive maps the event extra onto listener callbacks. Calling register or unregister twice
 * is harmless because of the registered flag. Register before any event is sent, and unregister on
 * the same context when done.
 */
package com.fennenor.traffic.fever.racing.adboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fennenor.traffic.fever.racing.adboost.AdError;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapterListener;

/**
 * Hands what AdActivity reports (extra "event": show, click, close, error) to the adapter that
 * opened it; the action carries the adapter's unique id, so adapters never hear each other.
 */
public class AdReceiver extends BroadcastReceiver {

    private final Context context;
    private final String uniqueId;
    protected final AdAdapter adapter;
    protected final AdAdapterListener listener;
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which would throw.
     */
    private boolean registered;

    public AdReceiver(Context context, String uniqueId, AdAdapter adapter, AdAdapterListener listener) {
        this.context = context;
        this.uniqueId = uniqueId;
        this.adapter = adapter;
        this.listener = listener;
    }

    private static String action(Context context, String uniqueId) {
        // For uniqueId "42" the action is the package name plus ".adboost.42", and sender and
        // receiver must build it the same way.
        return context.getPackageName() + ".adboost." + uniqueId;
    }

    /**
     * Sends an event to the receiver of uniqueId; nothing without an id.
     */
    public static void send(Context context, String uniqueId, String event) {
        if (uniqueId == null) {
            return;
        }
        Intent intent = new Intent(action(context, uniqueId));
        // Limiting the broadcast to this package keeps it inside the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("event", event);
        context.sendBroadcast(intent);
    }

    public void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(action(context, uniqueId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, a receiver registered at run time must declare whether it is
            // exported; not exported suffices because only this package sends.
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("event");
        if (listener == null || event == null) {
            return;
        }
        switch (event) {
            case "show":
                listener.onAdShow(adapter);
                break;
            case "click":
                listener.onAdClicked(adapter);
                break;
            case "close":
                listener.onAdClose(adapter);
                break;
            case "error":
                // Every error is reported as NO_FILL, whatever the screen's cause.
                listener.onAdError(adapter, AdError.NO_FILL);
                break;
            // Unknown events are ignored, including a subclass's own events when it passes them
            // on.
            default:
                break;
        }
    }
}
