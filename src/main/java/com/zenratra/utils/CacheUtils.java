/*
 * Thin wrapper over the private SharedPreferences file "app_cache", which backs AppStart.cache.
 * get() builds a new wrapper on each call, but all wrappers use the same named file, so a value
 * written through one is seen by the others.
 */
package com.zenratra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store kept across starts. A missing key reads as null, 0 or false.
 */
public class CacheUtils {
    private final SharedPreferences prefs;

    private CacheUtils(Context context) {
        prefs = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
    }

    public static CacheUtils get(Context context) {
        return new CacheUtils(context);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
