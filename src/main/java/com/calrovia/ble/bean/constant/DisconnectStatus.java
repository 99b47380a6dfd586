package com.calrovia.ble.bean.constant;

/**
 * Why a gatt connection is closed.
 */
public enum DisconnectStatus {
    UNKNOWN,
    CANCEL,
    CLOSE,
    REQUEST
}
