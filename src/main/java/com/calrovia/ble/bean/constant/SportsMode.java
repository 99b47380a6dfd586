package com.calrovia.ble.bean.constant;

/**
 * Sports-mode requests of a pedometer; the value is the request-type byte.
 */
public enum SportsMode {
    RUNNING_LOCUS(0x01);

    private final int value;

    SportsMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
