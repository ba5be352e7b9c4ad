/*
 * Only reads the FACEBOOK_SWITCH flag and logs it in debug builds; no Facebook SDK call is made.
 */
package com.fennenor.traffic.fever.racing.data.analysis.platform;

import com.common.utils.AppUtils;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

public class FacebookPla {

    public static void applicationOnCreate() {
        boolean switcher = AppUtils.getMetaDataBoolean(AppStart.mApp, "FACEBOOK_SWITCH");
        if (DLog.isDebug())
            DLog.d("FacebookPla switch==>" + switcher);
    }

}
