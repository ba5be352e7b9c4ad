/*
 * Adds nothing to AdReceiver except narrowing the adapter type to InterstitialAdapter, so the base
 * class maps all events.
 */
package com.fennenor.traffic.fever.racing.adboost.receiver;

import android.content.Context;

import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapterListener;
import com.fennenor.traffic.fever.racing.adboost.adapter.InterstitialAdapter;

/**
 * The interstitial's events.
 */
public class InterstitialReceiver extends AdReceiver {

    public InterstitialReceiver(Context context, String uniqueId, InterstitialAdapter adapter, AdAdapterListener listener) {
        super(context, uniqueId, adapter, listener);
    }
}
