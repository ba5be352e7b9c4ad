/*
 * Adds the exit dialog's two answers, delivered to an ExitAdapterListener, to the ad event
 * routing; every other event goes to the base switch.
 */
package com.fennenor.traffic.fever.racing.adboost.receiver;

import android.content.Context;
import android.content.Intent;

import com.fennenor.traffic.fever.racing.adboost.adapter.ExitAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.ExitAdapterListener;

/**
 * The exit dialog's events, and its answers "exit" and "no".
 */
public class ExitReceiver extends AdReceiver {

    public ExitReceiver(Context context, String uniqueId, ExitAdapter adapter, ExitAdapterListener listener) {
        super(context, uniqueId, adapter, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("event");
        // The cast holds because the constructor accepts only an ExitAdapterListener; with no
        // listener the answers fall through and are ignored.
        if ("exit".equals(event) && listener != null) {
            ((ExitAdapterListener) listener).onExitClicked(adapter);
        } else if ("no".equals(event) && listener != null) {
            ((ExitAdapterListener) listener).onNoClicked(adapter);
        } else {
            super.onReceive(context, intent);
        }
    }
}
