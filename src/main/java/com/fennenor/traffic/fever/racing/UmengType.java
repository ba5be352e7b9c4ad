/*
 * Two constants carrying the int codes 0 and 1, which getType returns.
 */
package com.fennenor.traffic.fever.racing;

public enum UmengType {
    NORMAL(0),
    GAME(1);


    private int type = 0;

    private UmengType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
