/*
 * Called when the player taps a loaded icon ad.
 */
package com.fennenor.traffic.fever.racing.adboost.listener;

public interface IconClickListener {
    void onIconClick();
}
