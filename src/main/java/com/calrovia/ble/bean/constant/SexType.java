package com.calrovia.ble.bean.constant;

/**
 * User sex.
 */
public enum SexType {
    MALE,
    FEMALE
}
