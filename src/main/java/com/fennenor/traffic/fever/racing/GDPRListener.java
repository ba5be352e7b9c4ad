/*
 * Redeclares the base consent listener's agree and disagree callbacks, adding nothing.
 */
package com.fennenor.traffic.fever.racing;

public interface GDPRListener extends com.zenratra.core.plugin.GDPRListener {
    @Override
    void agree();

    @Override
    void disagree();
}
