/*
 * Collects app, network and device details into parameter maps for statistics. Three static info
 * objects are built from AppStart.mApp, either by initParams or lazily by whichever method first
 * needs them, and are shared across calls. Each set method refreshes its object and copies its
 * fields under underscore keys into the caller's map. When GDPR.disagreePolicy() is true, _uid,
 * _gid and every network key except _net_type are left out. setAdEffectParams reads the cached
 * objects without building them, so one of the other methods must run first.
 */
package com.fennenor.traffic.fever.racing.data.utils.constants;

import com.common.utils.DLog;
import com.fennenor.traffic.fever.racing.data.analysis.PlatformManager;
import com.fennenor.traffic.fever.racing.data.modle.ApkInfo;
import com.fennenor.traffic.fever.racing.data.modle.DeviceInfo;
import com.fennenor.traffic.fever.racing.data.modle.SIMNetInfo;
import com.fennenor.traffic.fever.racing.data.statistics.aliyunsdk.Log;
import com.fennenor.traffic.fever.racing.data.utils.GDPR;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.utils.CommonUtils;

import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {

    /**
     * Cached for the process and shared by every method; null means the object has not been built
     * yet.
     */
    private static ApkInfo apkInfo;
    private static DeviceInfo deviceInfo;
    private static SIMNetInfo simNetInfo;

    /**
     * 初始化参数
     */
    public static void initParams() {
        CommonUtils.getPlayAdId(AppStart.mApp);
        deviceInfo = new DeviceInfo(AppStart.mApp);
        apkInfo = new ApkInfo(AppStart.mApp);
        simNetInfo = new SIMNetInfo(AppStart.mApp);
    }

    /**
     * 如果是GDPR且未同意则不传 _uid
     */
    public static synchronized void setAppInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>(35);
        }
        // ConcurrentHashMap refuses null values, so a null field throws here; the catch logs it,
        // and every later put in the block is skipped.
        try {
            if (apkInfo == null) {
                apkInfo = new ApkInfo(AppStart.mApp);
            }
            // 应用名
            params.put("_app_name", apkInfo.app_name);
            // 包名
            params.put("_app_pkg", apkInfo.app_pkg);
            // 广告key
            params.put("_appkey", apkInfo.appkey);
            // 应用版本
            params.put("_appv", apkInfo.appv);
            // 统计版本
            params.put("_sdkv", apkInfo.sdkv);
            // 应用版本
            params.put("_ver", apkInfo.ver);

            // The six values above are read before this refresh, while _pid and _pubid below are
            // read after it, so they see whatever updateRemote changed.
            apkInfo.updateRemote();

            params.put("_pid", apkInfo.pid);
            params.put("_pubid", apkInfo.pubid);
            // GDPR没同意则不传
            if (!GDPR.disagreePolicy()) {
                // 游戏唯一标识
                params.put("_uid", apkInfo.uid);
            }
        } catch (Exception e) {
            DLog.e("Statistics RequestParams getAppInfo error", e);
        }
    }

    /**
     * 如果是GDPR且未同意则只传网络类型
     */
    public static synchronized void setSIMNetInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>(35);
        }
        try {
            if (simNetInfo == null) {
                simNetInfo = new SIMNetInfo(AppStart.mApp);
            }
            // Refreshed on every call so each map gets current network values; the refresh runs
            // even when only _net_type will be copied.
            simNetInfo.update();
            // 网络类型
            params.put("_net_type", simNetInfo.net_type);
            // GDPR没同意则不传
            if (!GDPR.disagreePolicy()) {
                // 网络运营商
                params.put("_operator", simNetInfo.operator);
                // 国家码
                params.put("_pcode", simNetInfo.pcode);
                // 地区码
                params.put("_mcode", simNetInfo.mcode);
                // 基站ip
                params.put("_cell_ip", simNetInfo.cell_ip);
                // 本机ip
                params.put("_dev_ip", simNetInfo.dev_ip);
                // wifi的ip
                params.put("_wifi_ip", simNetInfo.wifi_ip);
            }
        } catch (Exception e) {
            DLog.e("Statistics RequestParams getNetInfo error", e);
        }
    }

    /**
     * 如果是GDPR且未同意则不传 _gid
     */
    public static synchronized void setDeviceInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>(35);
        }
        try {
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo(AppStart.mApp);
            }
            // Device values are refreshed before copying, and _gid is the only key held back when
            // the policy is declined.
            deviceInfo.update();
            // GDPR没同意则不传
            if (!GDPR.disagreePolicy()) {
                // google设备ID
                params.put("_gid", deviceInfo.gid);
            }
            // 注册时间
            params.put("_reg", deviceInfo.reg);
            // 语言
            params.put("_lang", deviceInfo.lang);
            // 操作系统版本
            params.put("_osv", deviceInfo.osv);
            // 时区
            params.put("_tzone", deviceInfo.tzone);
            // 设备型号
            params.put("_model", deviceInfo.model);
            // 硬件ID
            params.put("_tid", deviceInfo.tid);
            // 用户代理
            params.put("_user_agent", deviceInfo.user_agent);
            // 设备分辨率
            params.put("_resolution", deviceInfo.resolution);
            // adjust sdk
            params.put("_adjust_id", PlatformManager.getAdjustAdId());
            // zenratra sdk
            params.put("_zenratra_id", Constant.fineadboost_id);

        } catch (Exception e) {
            DLog.e("Statistics RequestParams getDeviceInfo error", e);
        }
    }

    /**
     * Copies five cached app and device fields into an analytics Log and returns that same Log. It
     * never builds the info objects, so deviceInfo and apkInfo must already exist, and unlike the
     * set methods it is not synchronized.
     */
    public static Log setAdEffectParams(Log log) {
        log.putContent("_reg", RequestParams.deviceInfo.reg);
        log.putContent("_app_name", RequestParams.apkInfo.app_name);
        log.putContent("_appv", RequestParams.apkInfo.appv);
        log.putContent("_appkey", RequestParams.apkInfo.appkey);
        log.putContent("_sdkv", RequestParams.apkInfo.sdkv);
        return log;
    }

    /**
     * Builds any missing info object, then refreshes network, remote app and device values in that
     * order without touching a map; unlike the set methods it holds no lock.
     */
    public static void updateParams() {
        if (simNetInfo == null) {
            simNetInfo = new SIMNetInfo(AppStart.mApp);
        }
        simNetInfo.update();
        if (apkInfo == null) {
            apkInfo = new ApkInfo(AppStart.mApp);
        }
        apkInfo.updateRemote();
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(AppStart.mApp);
        }
        deviceInfo.update();
    }
}
