package com.calrovia.ble.bean.constant;

/**
 * Which discovered services a worker works with.
 */
public enum GattServiceType {
    ALL,
    CALL_SERVICE,
    USER_DEFINED
}
