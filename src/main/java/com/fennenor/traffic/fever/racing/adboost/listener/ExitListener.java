/*
 * Both answers are abstract, so every listener must handle Exit and No.
 */
package com.fennenor.traffic.fever.racing.adboost.listener;

/**
 * The player's answer in the exit dialog.
 */
public abstract class ExitListener {
    public abstract void onExit();

    public abstract void onNo();
}
