/*
 * Prepares and shows a full-screen self ad. loadInterstitialAd needs a network, registers an
 * InterstitialReceiver bound to this adapter's random id and listener, and reports loaded at once.
 * show later launches AdActivity with that id and the given page, using the context stored by the
 * load. Availability is judged only by whether interstitial-type data exists. onDestroy
 * unregisters the receiver.
 */
package com.fennenor.traffic.fever.racing.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;
import com.fennenor.traffic.fever.racing.adboost.AdActivity;
import com.fennenor.traffic.fever.racing.adboost.AdError;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.receiver.InterstitialReceiver;

import java.util.UUID;

/**
 * 插屏广告
 */
public class InterstitialAdapter implements AdAdapter {

    private Context context;
    /**
     * Passed into the receiver when it is first created, so it must be set before the first load.
     */
    private AdAdapterListener listener;
    private InterstitialReceiver receiver;
    private final String uniqueId = UUID.randomUUID().toString();

    /**
     * 是否有插屏广告
     * @param page 页面
     * @return true、false
     */
    public static boolean hasInterstitial(String page) {
        return DataAdapter.hasAdDataByType("interstitial");
    }

    /**
     * 设置AdAdapterListener
     * @param listener AdAdapterListener
     */
    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * 加载插屏广告
     * @param context Context
     */
    public void loadInterstitialAd(Context context) {
        this.context = context;
        // With no network, NETWORK_ERROR is reported and no receiver is registered, so a later
        // show has no context to start from.
        if (!DeviceUtil.isNetworkAvailable(AppStart.mApp)) {
            if (listener != null) {
                listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }
        if (receiver == null) {
            receiver = new InterstitialReceiver(context, uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * 广告展示
     * @param page 页面
     */
    public void show(String page) {
        // When no interstitial data exists nothing is launched and no callback is made.
        if (DataAdapter.hasAdDataByType("interstitial")) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra("unique_id", uniqueId);
            intent.putExtra("view_type", 1);
            intent.putExtra("page", page);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the field lets a later load create a new receiver.
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
