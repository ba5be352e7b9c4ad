/*
 * Shared static slots for the application and its cache; every user of AppStart.cache needs them
 * set first.
 */
package com.fennenor.traffic.fever.racing.plugin;

import android.app.Application;

import com.zenratra.utils.CacheUtils;

/**
 * Process-wide holders, set once by com.zenratra.core.plugin.BaseApplication.onCreate.
 */
public class AppStart {
    public static Application mApp;
    public static CacheUtils cache;
}
