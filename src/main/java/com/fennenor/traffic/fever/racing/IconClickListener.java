/*
 * Redeclares the base icon click callback, which implementers supply as onIconClick.
 */
package com.fennenor.traffic.fever.racing;

public interface IconClickListener extends com.fennenor.traffic.fever.racing.adboost.listener.IconClickListener {
    @Override
    void onIconClick();
}
