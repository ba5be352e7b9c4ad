/*
 * Uses the AdReceiver routing unchanged, typed for MoreAdapter, so show, click, close and error
 * reach the listener as usual.
 */
package com.fennenor.traffic.fever.racing.adboost.receiver;

import android.content.Context;

import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapterListener;
import com.fennenor.traffic.fever.racing.adboost.adapter.MoreAdapter;

/**
 * The 'more' page's events.
 */
public class MoreAdReceiver extends AdReceiver {

    public MoreAdReceiver(Context context, String uniqueId, MoreAdapter adapter, AdAdapterListener listener) {
        super(context, uniqueId, adapter, listener);
    }
}
