/*
 * Passed with TaskAgent's banner, native and interstitial task views.
 */
package com.fennenor.traffic.fever.racing.task;

public interface TaskViewListener {

    void onShow();

    void onClose();

}
