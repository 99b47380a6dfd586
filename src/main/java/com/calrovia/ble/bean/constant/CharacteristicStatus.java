package com.calrovia.ble.bean.constant;

/**
 * Progress of the characteristic enable, disable and read flows.
 */
public enum CharacteristicStatus {
    UNKNOWN,
    ENABLE_CHARACTERISTIC,
    ENABLE_DONE,
    DISABLE_CHARACTERISTIC,
    DISABLE_DONE,
    READ_DONE
}
