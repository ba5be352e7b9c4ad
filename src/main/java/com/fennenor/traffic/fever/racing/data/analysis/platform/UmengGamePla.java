/*
 * Forwards create, resume, pause and exit events to the Umeng game agent. Each call is guarded by
 * the enabled flag and wrapped, so an SDK exception is only logged.
 */
package com.fennenor.traffic.fever.racing.data.analysis.platform;

import android.content.Context;

import com.fennenor.traffic.fever.racing.utils.DLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

/**
 * Description: 友盟游戏日志
 */
public class UmengGamePla {
    private static boolean enabled = true;

    public static void onCreate(Context context) {
        if (!enabled) return;
        if (DLog.isDebug()) DLog.d("UmengGamePla onCreate");
        try {
            // The game scenario type is set on MobclickAgent before UMGameAgent.init is called.
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
            UMGameAgent.init(context);
        } catch (Exception e) {
            DLog.e(e);
        }
    }


    public static void onResume(Context context) {
        if (!enabled) return;
        if (DLog.isDebug()) DLog.d("UmengGamePla onResume");
        try {
            UMGameAgent.onResume(context);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void onPause(Context context) {
        if (!enabled) return;
        if (DLog.isDebug()) DLog.d("UmengGamePla onPause");
        try {
            UMGameAgent.onPause(context);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void onExit(Context context) {
        if (!enabled) return;
        if (DLog.isDebug()) DLog.d("UmengGamePla onExit");
        try {
            // Exit is reported through UMGameAgent.onKillProcess.
            UMGameAgent.onKillProcess(context);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

}
