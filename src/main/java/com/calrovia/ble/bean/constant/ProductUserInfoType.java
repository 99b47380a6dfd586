package com.calrovia.ble.bean.constant;

/**
 * Kinds of user settings a device asks for.
 */
public enum ProductUserInfoType {
    PEDOMETER_USER_INFO,
    PEDOMETER_ALARM_CLOCK,
    WEIGHT_USER_INFO,
    VIBRATION_VOICE
}
