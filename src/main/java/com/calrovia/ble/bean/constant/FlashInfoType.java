package com.calrovia.ble.bean.constant;

/**
 * Kinds of flash data messages.
 */
public enum FlashInfoType {
    UNKNOWN
}
