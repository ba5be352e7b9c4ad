/*
 * A singleton for mediated ads whose lifecycle hook only logs, plus a helper that reads
 * application meta-data.
 */
package com.fennenor.traffic.fever.racing.nads;

import android.content.Context;

import com.common.utils.AppUtils;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * Mediated-ads manager. The mediation adapters stay out of the build (README), so no ad is live
 * when the app ends.
 */
public class AdManager {
    /**
     * Only destroy is defined, and doAdLifeCycle logs any value the same way.
     */
    public static final int LIFECYCLE_DESTROY = 2;
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void doAdLifeCycle(int lifeCycle) {
        DLog.d("ad lifecycle " + lifeCycle);
    }

    /** An application meta-data value as text, or null when it is absent. */
    public String getAppMetaData(Context context, String key) {
        return AppUtils.getMetaDataInApp(context, key);
    }
}
