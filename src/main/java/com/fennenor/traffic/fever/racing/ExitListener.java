/*
 * Narrows the base exit listener so both onExit and onNo must be implemented.
 */
package com.fennenor.traffic.fever.racing;

public abstract class ExitListener extends com.fennenor.traffic.fever.racing.adboost.listener.ExitListener {

    @Override
    public abstract void onExit();

    @Override
    public abstract void onNo();

}
