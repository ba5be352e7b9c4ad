/*
 * Two no-argument hooks, onStart and onEnd, for callers to implement.
 */
package com.fennenor.traffic.fever.racing;

public interface InitCallback {
    void onStart();
    void onEnd();
}
