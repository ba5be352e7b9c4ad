/*
 * Starts the Appnext SDK at most once while it succeeds. It passes a consent flag that is "true"
 * only when both policy agreement and GDPR confirmation are set.
 */
package com.fennenor.traffic.fever.racing.nads.ad.appnext;

import com.appnext.base.Appnext;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class AppNextSDK {
    protected static boolean initialized;
    public static void init() {
        if (initialized) {
            return;
        }
        // The flag is set before the attempt and reset on failure, so a later init call tries
        // again.
        initialized = true;

        boolean hasConsent = Constant.agreePolicy && Constant.confirm_gdpr;
        try {
            Appnext.init(AppStart.mApp);

            if (hasConsent) {
                Appnext.setParam("consent", "true");
            } else {
                Appnext.setParam("consent", "false");
            }
        } catch (Exception e){
            DLog.e(e);
            initialized = false;
        }
    }
}
