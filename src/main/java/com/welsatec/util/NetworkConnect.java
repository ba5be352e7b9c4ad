/*
 * Static entry point that reports whether the device is online, delegating entirely to
 * DeviceUtil.isNetworkAvailable.
 */
package com.welsatec.util;

import android.content.Context;

import com.fennenor.traffic.fever.racing.utils.DeviceUtil;

public class NetworkConnect {
    public static boolean isNetworkConnected(Context context) {
        return DeviceUtil.isNetworkAvailable(context);
    }
}
