/*
 * Shows a "more" ad page. hasMore reports whether the page can be shown. loadMoreAd registers a
 * MoreAdReceiver bound to this adapter's random id and listener and reports loaded at once. show
 * launches AdActivity with view type 4 and that id, so it needs a prior load for its context.
 * onDestroy unregisters the receiver.
 */
package com.fennenor.traffic.fever.racing.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.adboost.AdActivity;
import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.receiver.MoreAdReceiver;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * more广告适配器
 */
public class MoreAdapter implements AdAdapter{

    private final String uniqueId = UUID.randomUUID().toString();
    private Context context;
    private AdAdapterListener listener;
    private MoreAdReceiver receiver = null;

    /**
     * 是否有moreAd配置
     * @return true、false
     */
    public static boolean hasMore() {
        try {
            // Both the unzipped template directory and at least one "more" record are required;
            // any exception also yields false.
            if (!new File(SelfConstant.upZipTemplatePath).exists()) {
                return false;
            }
            List moreData = DataAdapter.getSelfAdData("more");
            return moreData != null && moreData.size() > 0;
        } catch (Exception e) {
            DLog.e("hasMore error", e);
        }
        return false;
    }

    /**
     * 设置AdAdapterListener
     * @param listener AdAdapterListener
     */
    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * 加载moreAd
     * @param context Context
     */
    public void loadMoreAd(Context context) {
        this.context = context;
        if (receiver == null) {
            // Gets the listener at creation, so set it before the first load.
            receiver = new MoreAdReceiver(context, uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Launches without checking data; it does not consult hasMore.
     */
    public void show() {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("view_type", 4);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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
