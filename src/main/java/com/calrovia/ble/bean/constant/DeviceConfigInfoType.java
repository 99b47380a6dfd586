package com.calrovia.ble.bean.constant;

/**
 * Kinds of configuration a pedometer uploads; the value is the byte after the command.
 */
public enum DeviceConfigInfoType {
    A2_PEDOMETER_USER_MESSAGE(0x01),
    A2_PEDOMETER_WEEK_TARGET_STATE(0x02),
    A2_PEDOMETER_CURRENT_STATE(0x03),
    A2_PEDOMETER_UNIT_CONVERSION(0x04);

    private final int value;

    DeviceConfigInfoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
