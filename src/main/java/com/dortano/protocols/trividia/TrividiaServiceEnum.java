/*
 * Lists three service kinds, each with a fixed integer id that getId returns.
 */
package com.dortano.protocols.trividia;

public enum TrividiaServiceEnum {
    GLUCOSE(0),
    DEVICEINFOMARTION(1),
    TRIVIDIA_CUSTOM_SERVICE(2);

    private int id;

    private TrividiaServiceEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
