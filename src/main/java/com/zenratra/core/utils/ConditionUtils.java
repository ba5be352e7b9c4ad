/*
 * Reads on/off switches for ad gating and templates from the cached app config. Every public
 * method calls ctrl(), which parses the cached "last_app_cfg" string again on each call, so a
 * newly written config takes effect at once without a reload step. On any problem ctrl() returns
 * an empty object, so every lookup then yields its default: false or no list.
 */
package com.zenratra.core.utils;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.data.DataAgent;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The switches of the cached app config, cfg.ctrl:
 * {"block": {type: [detail or "*"]}, "icon_template": bool, "condition": {"use_time": s}, name: bool}.
 * No config or a config that does not parse switches everything off.
 */
public class ConditionUtils {

    private static JSONObject ctrl() {
        try {
            // AppStart.cache is null until BaseApplication.onCreate sets it; that case reads as no
            // config.
            String configData = AppStart.cache == null ? null : AppStart.cache.getString("last_app_cfg");
            if (!TextUtils.isEmpty(configData)) {
                JSONObject cfg = new JSONObject(configData).optJSONObject("cfg");
                JSONObject ctrl = cfg == null ? null : cfg.optJSONObject("ctrl");
                if (ctrl != null) {
                    return ctrl;
                }
            }
        } catch (Exception e) {
            DLog.e("ctrl parse error", e);
        }
        return new JSONObject();
    }

    /**
     * @return true when the config blocks this ad type, for every detail ("*") or this one
     */
    public static boolean adCtrl(String type, String detail, Object extra) {
        // With block {"native":["shop"]}, adCtrl("native","shop") is true and
        // adCtrl("native","menu") false; {"banner":["*"]} blocks every banner detail, and a type
        // that is not listed is never blocked.
        JSONObject block = ctrl().optJSONObject("block");
        JSONArray details = block == null ? null : block.optJSONArray(type);
        for (int i = 0; details != null && i < details.length(); i++) {
            String item = details.optString(i);
            if ("*".equals(item) || item.equals(detail)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkCtrl(String name) {
        return ctrl().optBoolean(name);
    }

    /**
     * @return true when the config sets conditions and the player meets them all (use_time:
     * seconds played over all starts)
     */
    public static boolean conditionResult() {
        JSONObject condition = ctrl().optJSONObject("condition");
        if (condition == null) {
            return false;
        }
        // optLong gives 0 when use_time is absent, so a condition object without it always passes;
        // with use_time 600, 599 seconds played gives false.
        return DataAgent.getAppUseTime() >= condition.optLong("use_time");
    }

    /**
     * @return true when an icon click shows the ad in the template first, false to open its target
     */
    public static boolean iconTemplate() {
        return ctrl().optBoolean("icon_template");
    }
}
