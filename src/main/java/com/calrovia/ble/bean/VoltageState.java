/*
 * Names four battery state flags and maps a flag to a short label; the private constructor leaves
 * only the constants and the static method for use.
 */
package com.calrovia.ble.bean;

/**
 * Battery state flags of a voltage reading.
 */
public final class VoltageState {
    public static final int NORMAL = 0;
    public static final int LOW = 1;
    public static final int CHARGING = 2;
    public static final int FULL = 3;

    private VoltageState() {
    }

    public static String toString(int flag) {
        switch (flag) {
            case NORMAL:
                return "normal";
            case LOW:
                return "low";
            case CHARGING:
                return "charging";
            case FULL:
                return "full";
            default:
                // Any other value, such as 7, yields "unknown(7)" rather than an exception.
                return "unknown(" + flag + ")";
        }
    }
}
