/*
 * Static entry point that the host game calls from its activity lifecycle and to query or show
 * offer, more, push, native, icon and exit ads. Most queries pass through adCtrl, which blocks a
 * type when there is no network or when ConditionUtils reports it as controlled; tasks share the
 * offer gate. Shared state lives in AppStart.cache and in SelfConstant's static fields, which
 * onCreate, onResume and the setters update. onCreate performs its one-time setup only once
 * AppStart.cache exists, and icon and exit calls hop to the activity's UI thread.
 */
package com.fennenor.traffic.fever.racing.adboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.fennenor.traffic.fever.racing.data.DataAgent;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.TaskActiveListener;
import com.zenratra.core.utils.ConditionUtils;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;
import com.zenratra.utils.MiscUtils;
import com.fennenor.traffic.fever.racing.adboost.listener.ExitListener;
import com.fennenor.traffic.fever.racing.adboost.listener.IconClickListener;
import com.fennenor.traffic.fever.racing.adboost.model.AdConfig;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.model.NativeAdData;
import com.fennenor.traffic.fever.racing.adboost.model.SelfAdData;
import com.fennenor.traffic.fever.racing.adboost.receiver.PackageReceiver;
import com.fennenor.traffic.fever.racing.adboost.utils.EventUtils;
import com.fennenor.traffic.fever.racing.adboost.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfAgent {

    /**
     * This flag is set after the cache check, so a first onCreate that finds no cache leaves the
     * one-time setup to a later call.
     */
    private static boolean isInit;

    /**
     * Timestamp of the last push click already counted in onResume, so the same launch intent seen
     * on later resumes is not counted again.
     */
    private static long push_time;

    /**
     * Held statically and replaced by setTaskActivedListener; null until set.
     */
    public static TaskActiveListener activeListener;

    /**
     * Created and registered once, during the one-time setup in onCreate, against the application
     * context.
     */
    private static PackageReceiver packageReceiver;

    private static void installReferrer(Context context) {
        // The flag is written only after a referrer was read and tracked, so unsupported,
        // unavailable or failed connections are retried on the next first-time setup.
        boolean hasInstall = AppStart.cache.getBoolean("install_referrer");
        if (hasInstall) return;
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String url = response.getInstallReferrer();
                            Map<String, String> map = new HashMap<>();
                            // Parses the referrer as a query string and keeps only pieces with
                            // exactly one '='. For example, utm_source=abc&utm_medium=cpc yields
                            // two entries, while a value that itself contains '=' is dropped.
                            String[] result = url.split("&");
                            for (String param : result) {
                                String[] item = param.split("=");
                                if (item.length == 2) {
                                    map.put(item[0], item[1]);
                                }
                            }
                            // If no plain pair was found, the referrer is split on %26 and %3D
                            // instead. For example, utm_source%3Dabc%26utm_medium%3Dcpc gives
                            // nothing in the first pass but two entries here.
                            if (map.size() == 0) {
                                result = url.split("%26");
                                for (String param : result) {
                                    String[] item = param.split("%3D");
                                    if (item.length == 2) {
                                        map.put(item[0], item[1]);
                                    }
                                }
                            }
                            // Missing utm keys are passed as null.
                            DataAgent.trackGoogleEvent(
                                    map.get("utm_source"),
                                    map.get("utm_medium"),
                                    map.get("utm_term"),
                                    map.get("utm_content"),
                                    map.get("utm_campaign"));
                            AppStart.cache.putBoolean("install_referrer",true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection could not be established.
                        break;
                }
                // Reached for every response code, including ones not listed in the switch, so the
                // connection is closed once setup reports back.
                referrerClient.endConnection();


            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }



    public static void onCreate(Activity activity) {
        if (!isInit) {
            // Returning here leaves isInit false and also skips IconManager.onCreate for this
            // call.
            if (AppStart.cache == null) {
                if (DLog.isDebug()) DLog.d("AppStart.cache is null -> return!");
                return;
            }
            isInit = true;

            try {
                // Referrer failures are caught so the rest of the setup still runs.
                installReferrer(activity);
            } catch (Exception e) {
                DLog.e(e);
            }

            AppStart.cache.putLong(SelfConstant.APP_LAST_APP_START_TIME, System.currentTimeMillis());
            int pushStatus = AppStart.cache.getInt(SelfConstant.APP_PUSH_ENABLE);
            // The cache stores 1 for enabled and 2 for disabled, as written by setPushEnable. A
            // value of 0 or below means the choice was never set, so the default pushEnable stays.
            if (pushStatus > 0) SelfConstant.pushEnable = (pushStatus == 1);
            Intent intent = activity.getIntent();
            if (intent != null) {
                // Records whether the activity was launched from a push notification click; the
                // launching intent is read only during the first setup.
                SelfConstant.hasPushInterstitial = intent.getBooleanExtra("push_intent_click", false);
                DLog.d("from notify = " +SelfConstant.hasPushInterstitial);
            }

            TaskUtils.initTaskData();

            try {
                if (MiscUtils.checkClass("com.fennenor.traffic.fever.racing.data.DataAgent")) {
                    SelfConstant.hasDataAgent = true;
                }
            } catch (Exception e) {
                DLog.e(e);
            }

            // Registered with the application context rather than the activity.
            packageReceiver = new PackageReceiver(AppStart.mApp);
            packageReceiver.register();
        }
        // Runs on every onCreate once the cache exists, not just the first.
        IconManager.getInstance().onCreate(activity);
    }



    public static void initData(Context context) {
        // The context argument is not used; the config is rebuilt by AdConfig alone.
        AdConfig.initFromJson();
    }



    public static void onResume(Activity activity) {
        // Task rewards are checked on each resume, with no listener.
        TaskUtils.checkTask(null);

        Intent intent = activity.getIntent();
        if (intent != null) {
            boolean has_click = intent.getBooleanExtra("push_intent_click", false);
            long clicked_push_time = intent.getLongExtra("push_time", 0);
            // Counts a push click once per distinct push time. A push_time of 42 is logged on the
            // first resume and skipped on later resumes with the same intent, and a missing extra
            // reads as 0 and is ignored.
            if (has_click && clicked_push_time != 0 && clicked_push_time != push_time) {
                DLog.d("pushEvent: 2222222222");
                EventUtils.eventPush(2);
                push_time = clicked_push_time;
            }
        }
    }

    public static void onDestroy(Activity activity) {
        IconManager.getInstance().onDestroy(activity);
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        activeListener = listener;
    }

    //offer相关
    //*********************************************************************************************


    public static void showOffer(int offerCount) {
        try {
            // hasOffer applies the network and control gate before the adapter is asked.
            if (!SelfAgent.hasOffer(offerCount)) {
                DLog.d("task !hasOffer");
                return;
            }
            OfferAd.getInstance().show(offerCount);
        } catch (Exception e) {
            DLog.e("showOffer error", e);
        }
    }

    public static boolean hasOffer() {
        // Uses an offer count of 0.
        return hasOffer(0);
    }

    public static boolean hasOffer(int offerCount) {
        if (adCtrl("offer", null)) {
            return false;
        }
        // The first call here creates OfferAd, which starts loading offers.
        return OfferAd.getInstance().hasOffer(offerCount);
    }






    //* more相关
    //*****************************************************************************


    public static void showMore() {
        try {
            // More ads have no adCtrl gate; only MoreAd decides.
            if (SelfAgent.hasMore()) {
                MoreAd.getInstance().show();
            }
        } catch (Exception e) {
            DLog.e("showMore error", e);
        }
    }

    public static boolean hasMore() {
        return MoreAd.getInstance().hasMore();
    }

    //* push相关
    //*****************************************************************************

    public static void showPush(Context context) {
        try {
            if (!SelfAgent.hasPush()) {
                return;
            }
            // Only the option push is shown here, not the regular push handled by PushAd.showPush.
            PushAd.getInstance().showOptPush(context);
        } catch (Exception e) {
            DLog.e("showPush error", e);
        }
    }

    private static boolean hasPush() {
        if (adCtrl("push", null)) {
            return false;
        }
        // Available only when online, not blocked, and DataAdapter holds data of type push.
        return DataAdapter.hasAdDataByType("push");
    }


    // task相关
    //*****************************************************************************

    public static boolean hasFollowTask() {
        // Tasks are gated by the offer control type, so blocking offers also hides tasks.
        return !adCtrl("offer", null) && DataAdapter.hasFollowTask();
    }

    public static boolean hasTask(String task_type) {
        return !adCtrl("offer", null) && DataAdapter.hasTask(task_type);
    }

    public static void clickTask(String task_type, int clickCount) {
        // Click recording is not gated by adCtrl.
        DataAdapter.clickTask(task_type, clickCount);
    }


    // native相关
    //*****************************************************************************

    public static NativeAdData getNativeAdData(String category) {
        if (adCtrl("native", category)) {
            return null;
        }
        // Once the type is not blocked, a new NativeAdData wrapper is returned whatever
        // DataAdapter yields, so a non-null result does not by itself mean ad data is present.
        SelfAdData adData = DataAdapter.getNextSelfAdData("native");
        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.setSelfAdData(adData,"native");
        return nativeAdData;
    }

    public static NativeAdData getNativeAdData() {
        return getNativeAdData(null);
    }

    // selfnative相关
    //*****************************************************************************

    public static List<NativeAdData> getSelfNativeAdData(String category, int count) {
        // Callers must handle null when blocked, and an empty list when there is no data.
        if (adCtrl("selfnative", category)) {
            return null;
        }
        // The category is passed both to the gate as its detail and to DataAdapter, and each
        // returned item is wrapped, in order, under the selfnative type.
        List<SelfAdData> adDataList = DataAdapter.getNextSelfNativeData(category, count);
        List<NativeAdData> nativeAdDataList = new ArrayList<>();
        if (adDataList != null) {
            for (SelfAdData data : adDataList) {
                NativeAdData adData = new NativeAdData();
                adData.setSelfAdData(data,"selfnative");
                nativeAdDataList.add(adData);
            }
        }
        return nativeAdDataList;
    }

    // 条件查询
    //*****************************************************************************


    private static boolean adCtrl(String type, String detail) {
        // Returns true when the type should be treated as unavailable. The network check comes
        // first, so offline the remote control is never consulted.
        if (!DeviceUtil.isNetworkAvailable(AppStart.mApp)) {
            DLog.d(type +" page=" +detail+ " net connection is disabled");
            return true;
        }
        if (ConditionUtils.adCtrl(type, detail, null)) {
            return true;
        }
        return false;
    }



    //广告设置相关方法
    //*****************************************************************************


    public static void setOfferNotShowCoins() {
        // There is no setter here that turns coin display back on.
        SelfConstant.showCoins = false;
    }

    public static float getCoinCurrency() {
        return SelfConstant.exchange;
    }

    public static void setCoinCurrency(float currencyExchange) {
        // Stored as given, without range checks.
        SelfConstant.exchange = currencyExchange;
    }


    public static void setPushEnable(boolean enable) {
        SelfConstant.pushEnable = enable;
        // Persisted as 1 or 2 so that onCreate can tell a saved choice from an unset value; this
        // requires AppStart.cache to exist.
        int pushStatus = enable ? 1 : 2;
        AppStart.cache.putInt(SelfConstant.APP_PUSH_ENABLE, pushStatus);
    }


    public static void setCoinUnit(String coinUnit) {
        SelfConstant.currencyUnit = coinUnit;
    }

    // 接口相关
    //*****************************************************************************

    public static String getOnlineParam(String name) {
        return AdConfig.getInstance().getAppParams(name);
    }


    public static boolean getCheckCtrl() {
        // Uses check_ctrl as the default control name.
        return getCheckCtrl("check_ctrl");
    }

    public static boolean getCheckCtrl(String name) {
        return ConditionUtils.checkCtrl(name);
    }


    public static boolean getCheckResult() {
        return ConditionUtils.conditionResult();
    }


    public static void exeActiveTaskReward(TaskActiveListener listener) {
        TaskUtils.checkTask(listener);
    }

    public static void exeActiveTaskReward() {
        // This is the same check that onResume performs.
        TaskUtils.checkTask(null);
    }



    //icon相关
    //*****************************************************************************

    public static void hideIcon(final Activity activity) {
        // Posted to the UI thread, so the try/catch sits inside the runnable, where the work
        // actually runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IconManager.getInstance().hideIcon();
                } catch (Exception e) {
                    DLog.e("hideIcon error", e);
                }
            }
        });
    }


    public static void showIcon(final Activity activity, final int marginLeft, final int marginTop, final int iconWidth, final int iconHeight, final IconClickListener listener) {
        try {
            // hasIcon is evaluated on the calling thread; the surrounding catch covers only that
            // check and the posting, not the later showIcon run.
            if (hasIcon()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IconManager.getInstance().showIcon(activity, marginLeft, marginTop, iconWidth, iconHeight, listener);
                    }
                });
            }
        } catch (Exception e) {
            DLog.e("showIcon error", e);
        }
    }


    public static boolean hasIcon() {
        return IconManager.getInstance().hasIcon();
    }


    public static void iconClick() {
        try {
            IconAdView.adClick();
        } catch (Exception e) {
            DLog.e("iconClick error", e);
        }
    }



    public static void showExit(final Activity activity, final ExitListener exitListener) {
        DLog.d("hasShowExit=" +ExitAd.getInstance().hasShowExit);
        // Once ExitAd reports it has shown, further calls return without touching the listener.
        if (ExitAd.getInstance().hasShowExit) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For a finishing activity no exit ad is shown, and the listener is told to
                    // exit directly.
                    if (activity != null && !activity.isFinishing()) {
                        // The listener is replaced on each call before showing.
                        ExitAd.getInstance().setAdListener(exitListener);
                        ExitAd.getInstance().show();
                    } else {
                        if (exitListener != null) {
                            exitListener.onExit();
                        }
                    }
                } catch (Exception e) {
                    DLog.e("showExit error", e);
                }
            }
        });
    }




}
