/*
 * Serves a self-promoted icon both as a view handed to a listener and through a static click entry
 * point. loadIconAd checks the network and icon availability, then loadIcon builds an ImageView,
 * fetches the icon record and posts onAdLoaded followed by a show event to the shared handler. A
 * tap either opens AdActivity in icon mode or runs the ad's action directly, depending on
 * ConditionUtils.iconTemplate. After that it notifies the listener and records a click.
 */
package com.fennenor.traffic.fever.racing.adboost.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.zenratra.core.utils.ConditionUtils;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;
import com.fennenor.traffic.fever.racing.utils.ImgLoader;
import com.fennenor.traffic.fever.racing.adboost.AdActivity;
import com.fennenor.traffic.fever.racing.adboost.AdError;
import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.model.SelfAdData;
import com.fennenor.traffic.fever.racing.adboost.utils.ActionUtils;
import com.fennenor.traffic.fever.racing.adboost.utils.EventUtils;

/**
 * icon 广告适配器
 */
public class IconAdapter implements AdAdapter {

    /**
     * Record behind iconView; handleClick does nothing while it is null.
     */
    private SelfAdData adData;
    private Context context;
    private ImageView iconView;
    private AdAdapterListener listener;

    /**
     * icon按钮点击
     */
    public static void adIconClick() {
        try {
            // Fetches its own record rather than using a loaded adapter's, and fires no listener
            // callback or event; every failure is logged and swallowed.
            SelfAdData data = DataAdapter.getNextSelfAdData("icon");
            if (data == null) {
                return;
            }
            if (DLog.isDebug()) {
                DLog.d("adboost", "icon", null, "clicked");
            }
            if (ConditionUtils.iconTemplate()) {
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is always added;
                // the record itself travels in the intent as icon_data.
                Intent intent = new Intent(AppStart.mApp, AdActivity.class);
                intent.putExtra("view_type", 1);
                intent.putExtra("icon_show", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("icon_data", data);
                AppStart.mApp.startActivity(intent);
            } else {
                data.res = data.icon;
                ActionUtils.gotoAction(BaseAgent.currentActivity, data, "icon");
            }
        } catch (Exception e) {
            DLog.e("IconManager adClick e", e);
        }
    }

    /**
     * 是否有icon数据
     * @return true、false
     */
    public static boolean hasIcon() {
        return DataAdapter.hasSelfAd("icon", null);
    }

    /**
     * 设置AdAdapterListener
     * @param listener AdAdapterListener
     */
    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * 加载icon广告
     * @param context Context
     */
    public void loadIconAd(Context context) {
        this.context = context;
        // The network is checked first, so with no network NETWORK_ERROR is reported even when
        // icon data exists.
        if (!DeviceUtil.isNetworkAvailable(AppStart.mApp)) {
            if (listener != null) {
                listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }
        // Passing this gate does not guarantee a record, so loadIcon still handles a null result
        // with NO_FILL.
        if (!hasIcon()) {
            if (listener != null) {
                listener.onAdError(this, AdError.NO_FILL);
            }
            return;
        }
        loadIcon();
    }

    /**
     * 加载广告
     */
    private void loadIcon() {
        try {
            iconView = new ImageView(context);
            adData = DataAdapter.getNextSelfAdData("icon");
            if (adData == null) {
                if (listener != null) {
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }
            if (iconView != null) {
                adData.res = adData.icon;
                if (DLog.isDebug()) {
                    DLog.d("adboost", "icon", null, "show " + adData.pkgname);
                }
                ImgLoader.getInstance().loadImg(adData.iconurl, iconView);
            }
            // Fills its container, so the icon's size is set by whatever parent the listener adds
            // it to.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iconView.setLayoutParams(layoutParams);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            // With no listener nothing is posted, so no show event is recorded either.
            if (listener != null) {
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Detached from any earlier parent because a view can belong to only one
                        // container.
                        ViewGroup parent = (ViewGroup) iconView.getParent();
                        if (parent != null) {
                            parent.removeView(iconView);
                        }
                        if (adData != null) {
                            try {
                                DLog.d("adboost", "icon", null, "show==>" + adData.pkgname);
                                // The icon's show is recorded at load time, right after the
                                // listener gets the view, unlike the banner, which waits for
                                // showAd.
                                listener.onAdLoaded(IconAdapter.this, iconView);
                                if (SelfConstant.hasDataAgent) {
                                    EventUtils.event("icon", null, "show", adData);
                                }
                            } catch (Exception e) {
                                DLog.e(e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            DLog.e("cache Icon error", e);
        }
    }

    /**
     * icon点击事件
     */
    private void handleClick() {
        try {
            if (adData != null) {
                // res is set before either branch, so both AdActivity and the direct action see
                // the icon value.
                adData.res = adData.icon;
                if (ConditionUtils.iconTemplate()) {
                    if (adData != null) {
                        Intent intent = new Intent(AppStart.mApp, AdActivity.class);
                        intent.putExtra("view_type", 1);
                        intent.putExtra("icon_show", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("icon_data", adData);
                        AppStart.mApp.startActivity(intent);
                    }
                } else {
                    ActionUtils.gotoAction(BaseAgent.currentActivity, adData, "icon");
                }

                // Listener and click event come after navigation in the same try, so an exception
                // while navigating skips both.
                if (listener != null) {
                    listener.onAdClicked(this);
                }

                if (SelfConstant.hasDataAgent) {
                    EventUtils.event("icon", null, "click", adData);
                }
                DLog.d("adboost", "icon", null, "click==>" + adData.pkgname);
            }
        } catch (Exception e) {
            DLog.e("IconManager adClick e", e);
        }


    }

    @Override
    public void onDestroy() {

    }
}
