/*
 * Writes ad and push events to the debug log only; nothing else is done with them.
 */
package com.fennenor.traffic.fever.racing.adboost.utils;

import com.fennenor.traffic.fever.racing.adboost.model.SelfAdData;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * The self-promotion events: an ad shown or clicked (with the creative in res), a push shown (1)
 * or clicked (2).
 */
public class EventUtils {

    public static void event(String type, String page, String action, SelfAdData data) {
        DLog.d("adboost event", type, page, action + " " + (data == null ? null : data.pkgname + " " + data.res));
    }

    public static void eventPush(int action) {
        // Any code other than 2 is logged as show.
        DLog.d("adboost event", "push", null, action == 2 ? "click" : "show");
    }
}
