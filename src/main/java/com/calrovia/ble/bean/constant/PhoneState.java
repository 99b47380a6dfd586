package com.calrovia.ble.bean.constant;

/**
 * Telephone state pushed to a pedometer.
 */
public enum PhoneState {
    IDLE,
    RINGING,
    OFFHOOK
}
