/*
 * Opens the offer list in AdActivity and hears its events: open registers an AdReceiver keyed by
 * this adapter's random unique id, then starts the activity with that id, the view type and the
 * offer count. The receiver passes the events to the listener until onDestroy unregisters it.
 */
package com.fennenor.traffic.fever.racing.adboost.adapter;

import android.content.Context;
import android.content.Intent;

import com.fennenor.traffic.fever.racing.adboost.AdActivity;
import com.fennenor.traffic.fever.racing.adboost.AdError;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.receiver.AdReceiver;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;

import java.util.UUID;

/**
 * offer广告适配器: the list of open offer tasks (view type 2), or of the follow tasks only
 * (view type 3), each paid in coins once done.
 */
public class OfferAdapter implements AdAdapter {

    private final String uniqueId = UUID.randomUUID().toString();
    private AdAdapterListener listener;
    private AdReceiver receiver;

    /**
     * @param offerCount offers wanted; 0 asks for any
     */
    public static boolean hasOffer(int offerCount) {
        // At least one offer is always needed: a count of 0 or 1 asks for one open task, and 3
        // asks for three.
        return DataAdapter.getOpenTasks(null).size() >= Math.max(1, offerCount);
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    public void loadOfferAd(Context context) {
        if (listener == null) {
            return;
        }
        // Checked now, reported later: the result reaches the listener through BaseAgent.HANDLER,
        // never from inside this call; without a listener nothing happens.
        final boolean hasOffer = hasOffer(0);
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (hasOffer) {
                    listener.onAdLoaded(OfferAdapter.this);
                } else {
                    listener.onAdError(OfferAdapter.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * @param offerCount how many offers to list; 0 lists all
     */
    public void show(int offerCount) {
        open(2, offerCount);
    }

    public void showTask(int offerCount) {
        open(3, offerCount);
    }

    private void open(int viewType, int offerCount) {
        // registered again here: onDestroy runs when the list closes
        if (receiver == null) {
            // One receiver per adapter until onDestroy drops it; the next open then makes a new
            // one.
            receiver = new AdReceiver(AppStart.mApp, uniqueId, this, listener);
        }
        receiver.register();
        Intent intent = new Intent(AppStart.mApp, AdActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("view_type", viewType);
        intent.putExtra("offer_count", offerCount);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppStart.mApp.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
