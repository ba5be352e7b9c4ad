/*
 * Runs the exit dialog through a fresh ExitAdapter on every show, loaded with the application
 * context, and passes the player's Exit or No answer on to the stored ExitListener. Both answers
 * first clear hasShowExit and destroy the adapter; errors and clicks on the dialog's ad are
 * ignored.
 */
package com.fennenor.traffic.fever.racing.adboost;

import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.ExitAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.ExitAdapterListener;
import com.fennenor.traffic.fever.racing.adboost.listener.ExitListener;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

/**
 * 退出弹窗: one ExitAdapter per dialog, dropped once the player answers. hasShowExit is true while
 * a dialog is open.
 */
public class ExitAd {

    boolean hasShowExit;

    private ExitAdapter exitAdapter;
    private ExitListener exitListener;

    private static class SingletonHolder {
        private static final ExitAd exitAdInstance = new ExitAd();
    }

    public static ExitAd getInstance() {
        return SingletonHolder.exitAdInstance;
    }

    /**
     * Read when the player answers, so the listener of the latest show is told.
     */
    public void setAdListener(ExitListener listener) {
        exitListener = listener;
    }

    public void show() {
        // A second show replaces the held adapter; the earlier one is still closed through its own
        // callbacks.
        exitAdapter = new ExitAdapter();
        exitAdapter.setExitAdapterListener(new ExitAdapterListener() {
            @Override
            public void onExitClicked(AdAdapter adAdapter) {
                // The adapter is closed before the listener runs, so a listener that shows the
                // dialog again finds hasShowExit false.
                closed(adAdapter);
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }

            @Override
            public void onNoClicked(AdAdapter adAdapter) {
                closed(adAdapter);
                if (exitListener != null) {
                    exitListener.onNo();
                }
            }

            @Override
            public void onAdError(AdAdapter adAdapter, AdError error) {
            }

            @Override
            public void onAdClicked(AdAdapter adAdapter) {
            }
        });
        exitAdapter.loadExitAd(AppStart.mApp);
        // Set between loading and showing, and cleared only by an answer.
        hasShowExit = true;
        exitAdapter.show();
    }

    private void closed(AdAdapter adAdapter) {
        hasShowExit = false;
        adAdapter.onDestroy();
    }
}
