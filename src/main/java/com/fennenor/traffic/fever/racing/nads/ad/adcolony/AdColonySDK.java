/*
 * Starts the AdColony SDK once, using the app id and zone ids from AdConfigService and a GDPR
 * setting taken from the plugin's policy flags. Adapters call initAd while Constant.adColonyInited
 * is false. The flag ends true when configure succeeds or when ids are missing, and false when
 * configure fails or throws.
 */
package com.fennenor.traffic.fever.racing.nads.ad.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.common.utils.DLog;
import com.fennenor.traffic.fever.racing.ads.common.Constant;
import com.fennenor.traffic.fever.racing.ads.model.AdData;
import com.fennenor.traffic.fever.racing.nads.AdManager;
import com.fennenor.traffic.fever.racing.nads.service.AdConfigService;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;

public class AdColonySDK {

    public static void initAd() {
        if (Constant.adColonyInited) {
            return;
        }
        // Set before the work so that a nested or repeated call returns at once; if the ids are
        // empty the flag stays true and no later call retries.
        Constant.adColonyInited = true;

        boolean gdprRequired = true;
        String consentString = "0";

        // 同意了隐私政策且已确认GDPR，则上报同意
        // 其他情况下不要求GDPR，给false
        if (com.fennenor.traffic.fever.racing.plugin.Constant.agreePolicy &&
                com.fennenor.traffic.fever.racing.plugin.Constant.confirm_gdpr) {
            // GDPR applies with consent "1" only when both flags are true; the values set above
            // are always replaced.
            gdprRequired = true;
            consentString = "1";
        } else {
            gdprRequired = false;
            consentString = "0";
        }

        //应用在AdColony后台创建的APP_ID
        String appId = AdConfigService.getInstance().adcolonyAppId;
        //广告区域ID，多个时用逗号分隔
        String zoneIds = AdConfigService.getInstance().adcolonyZoneId;

        if (DLog.isDebug())
            DLog.d("AdColonySDK", "initAd", "adcolony", null, null,
                    "adcolonyAppId = " + appId + ", adcolonyZoneId = " + zoneIds);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(zoneIds)) {
            return;
        }

        // A list like "z1,z2" gives two zone ids, and all of them are passed to configure.
        String[] allIds = zoneIds.split(",");
        try {
            AdColonyAppOptions appOptions = new AdColonyAppOptions()
                    //设置当前用户是否同意GDPR条款
                    .setGDPRConsentString(consentString)
                    //设置是否适用GDPR
                    .setGDPRRequired(gdprRequired);

            Constant.adColonyInited = AdColony.configure(BaseAgent.currentActivity, appOptions, appId, allIds);
        } catch (Exception e) {
            Constant.adColonyInited = false;
            AdManager.getInstance().adsListener.onAdError(new AdData("adcolony", "app_id"),
                    "adcolony sdk not found,if not use adcolony, please ignore!", e);
        }
    }
}
