package com.calrovia.ble.bean.constant;

/**
 * Phone brands that need special handling.
 */
public enum PhoneBrand {
    SAMSUNG,
    UNKNOWN
}
