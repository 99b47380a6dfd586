package com.calrovia.ble.bean.constant;

/**
 * Device kinds a search accepts.
 */
public enum DeviceType {
    PEDOMETER
}
