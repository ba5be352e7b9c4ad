/*
 * Two callbacks: the start of a purchase, by id, and a numbered request with a boolean answer.
 */
package com.welsatec.util;

/**
 * The game's side of the engine's requests.
 */
public interface OnJniListener {
    void onStartIap(int iapId);

    boolean onGameRequest(int request);
}
