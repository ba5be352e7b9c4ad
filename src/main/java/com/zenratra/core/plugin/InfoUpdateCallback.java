package com.zenratra.core.plugin;

/**
 * Called once a fresh app config is in the cache.
 */
public interface InfoUpdateCallback {
    void onCall();
}
