/*
 * Reads values from the app's manifest meta-data and its package version through PackageManager. A
 * failed package lookup is logged, and the caller then gets null, or false for a boolean.
 */
package com.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * The application's manifest meta-data and version.
 */
public class AppUtils {

    /**
     * Null when the package lookup fails, and also when the manifest declares no meta-data at all.
     */
    private static Bundle metaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(e);
            return null;
        }
    }

    /** false when the key is absent. */
    public static boolean getMetaDataBoolean(Context context, String key) {
        Bundle data = metaData(context);
        return data != null && data.getBoolean(key, false);
    }

    /** The value as text, or null when the key is absent. */
    public static String getMetaDataInApp(Context context, String key) {
        Bundle data = metaData(context);
        Object value = data == null ? null : data.get(key);
        // String.valueOf turns a number given as meta-data, such as 5, into "5".
        return value == null ? null : String.valueOf(value);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(e);
            return null;
        }
    }
}
