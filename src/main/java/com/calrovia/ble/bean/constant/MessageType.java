package com.calrovia.ble.bean.constant;

/**
 * Kinds of phone messages pushed to a device.
 */
public enum MessageType {
    SMS,
    APP
}
