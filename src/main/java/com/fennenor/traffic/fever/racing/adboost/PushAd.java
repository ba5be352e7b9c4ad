/*
 * Decides which push notifications to show and when to refresh push data. With a network, it shows
 * the regular push, then the option push unless a mutex is set and the regular push existed. After
 * that, if the data is stale or loading is incomplete, it asks BaseAgent to refresh and reloads
 * push data from the cached app config. Offline it only tries the regular push.
 */
package com.fennenor.traffic.fever.racing.adboost;

import android.content.Context;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.zenratra.core.plugin.InfoUpdateCallback;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;
import com.fennenor.traffic.fever.racing.adboost.model.Campaign;
import com.fennenor.traffic.fever.racing.adboost.model.OptionPush;
import com.fennenor.traffic.fever.racing.adboost.model.Push;

import org.json.JSONObject;

/**
 *  自推广告展示 push展示
 *
 */
public class PushAd {

    private PushAd() {
    }

    private static class SingletonHolder {
        private static final PushAd pushAdInstance = new PushAd();
    }

    public static PushAd getInstance() {
        return SingletonHolder.pushAdInstance;
    }


    public void showOptPush(Context context) {
        OptionPush.getInstance().show(context);
    }

    public void showPush(final Context context) {
        if (DeviceUtil.isNetworkAvailable(AppStart.mApp)) {
            // The cached update time is subtracted from the current time in seconds, so it is
            // treated as epoch seconds. For example, with pushUpdateTime 3600, a diff of 5000
            // triggers a refresh, while 1200 does not unless loading is incomplete.
            long updateDiff = System.currentTimeMillis() / 1000 - AppStart.cache.getLong("update_data_time");
            DLog.d("update time diff = " +updateDiff);
            DLog.d("update push time = " + Constant.pushUpdateTime);
            boolean pushShow =  pushAction(context);
            if (!OptionPush.getInstance().hasMutex() || !pushShow) {
                if (OptionPush.getInstance().hasOptPush()) {
                    OptionPush.getInstance().show(context);
                }
            }
            if (updateDiff >= Constant.pushUpdateTime|| !Constant.isLoadComplete) {
                BaseAgent.updateInfo(new InfoUpdateCallback() {
                    @Override
                    public void onCall() {
                        try {
                            String configData = AppStart.cache.getString("last_app_cfg");
                            if (TextUtils.isEmpty(configData)) {
                                return;
                            }
                            // A malformed config throws here and is caught below, so neither
                            // Campaign nor Push is re-initialised.
                            JSONObject json = new JSONObject(configData);
                            Campaign.initFromJson();

                            JSONObject cfg = json.optJSONObject("cfg");
                            if (cfg != null) {
                                Push.getInstance().loadPush(cfg.optString("push"));
                            }
                        } catch (Exception e) {
                            DLog.e(e);
                        }
                    }
                });
            }
        } else {
            pushAction(context);
        }
    }


    /**
     * 展示普通push广告
     */
    private boolean pushAction(Context context) {
        // The result reports whether push data existed before showing, and showPush uses it to
        // decide on the option push.
        boolean hasPush = Push.getInstance().hasPush();
        if (hasPush) {
            Push.showPush(context);
        }
        return hasPush;
    }



}
