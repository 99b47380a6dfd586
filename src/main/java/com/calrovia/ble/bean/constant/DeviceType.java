package com.calrovia.ble.bean.constant;

/**
 * Device kinds a search accepts.
 */
public enum DeviceType {
    PEDOMETER("04");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    /**
     * The device type code of LsDeviceInfo.getDeviceType().
     */
    public String getValue() {
        return value;
    }
}
