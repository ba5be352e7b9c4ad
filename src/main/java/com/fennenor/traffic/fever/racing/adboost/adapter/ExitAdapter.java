/*
 * Prepares and shows an exit prompt. loadExitAd registers an ExitReceiver bound to this adapter's
 * random id and listener and reports loaded at once, without fetching content. show then launches
 * AdActivity with that same id, so it needs a prior load to have set the context. onDestroy
 * unregisters the receiver.
 */
package com.fennenor.traffic.fever.racing.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennenor.traffic.fever.racing.adboost.AdActivity;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.receiver.ExitReceiver;

import java.util.UUID;

/**
 * 退出AdAdapter
 */
public class ExitAdapter implements AdAdapter {

    private Context context;
    /**
     * Handed to the receiver only when it is first created, so it must be set before the first
     * loadExitAd.
     */
    private ExitAdapterListener listener;
    private ExitReceiver receiver;
    private final String uniqueId = UUID.randomUUID().toString();

    /**
     * 设置ExitAdapterListener
     * @param listener ExitAdapterListener
     */
    public void setExitAdapterListener(ExitAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * 加载退出广告
     * @param context Context
     */
    public void loadExitAd(Context context) {
        this.context = context;
        if (receiver == null) {
            receiver = new ExitReceiver(context, uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * 展示退出广告
     */
    public void show() {
        // Whether a self ad exists for the exit page travels as show_ad; the activity is started
        // either way.
        boolean showAd = DataAdapter.hasSelfAd("interstitial", "exit");
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("view_type", 1);
        intent.putExtra("page", "exit");
        intent.putExtra("show_ad", showAd);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Clearing the field lets a later load build a fresh receiver.
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
