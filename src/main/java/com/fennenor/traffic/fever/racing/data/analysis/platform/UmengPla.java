/*
 * Initializes the Umeng common SDK with a device type, and forwards resume, pause and exit events
 * to MobclickAgent, each guarded by the enabled flag.
 */
package com.fennenor.traffic.fever.racing.data.analysis.platform;

import android.content.Context;

import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Description: 友盟数据统计.
 */
public class UmengPla {
    private static boolean enabled = true;

    public static void applicationOnCreate() {
        if (!enabled) return;
        // Unlike the lifecycle methods below, this setup has no try block, so an exception here
        // reaches PlatformManager.initSDK and stops the platforms started after Umeng there.
        boolean isPad = DeviceUtil.isPad(AppStart.mApp);
        if (DLog.isDebug()) DLog.d("UmengPla isPad ==>" + isPad);
        // A device that DeviceUtil.isPad reports as a tablet is registered as DEVICE_TYPE_BOX;
        // every other device is registered as DEVICE_TYPE_PHONE.
        if (isPad) {
            UMConfigure.init(AppStart.mApp, UMConfigure.DEVICE_TYPE_BOX, null);
        } else {
            UMConfigure.init(AppStart.mApp, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        UMConfigure.setLogEnabled(DLog.isDebug());//设置为false可以关闭统计组件调试日志
    }


    public static void onResume(Context context) {
        if (!enabled) return;
        if (DLog.isDebug()) DLog.d("UmengPla onResume");
        try {
            MobclickAgent.onResume(context);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void onPause(Context context) {
        if (!enabled) return;
        if (DLog.isDebug()) DLog.d("UmengPla onPause");
        try {
            MobclickAgent.onPause(context);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void onExit(Context context) {
        if (!enabled) return;
        if (DLog.isDebug()) DLog.d("UmengPla onExit");
        try {
            // Exit is reported through MobclickAgent.onKillProcess, with any exception logged.
            MobclickAgent.onKillProcess(context);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

}
