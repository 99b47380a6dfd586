package com.calrovia.ble.bean.constant;

/**
 * Device protocols; the name is what LsDeviceInfo.getProtocolType() holds.
 */
public enum ProtocolType {
    UNKNOWN,
    A2,
    A3,
    A3_1,
    A3_3,
    A4,
    A5,
    WECHAT_PEDOMETER,
    WECHAT_CALL_PEDOMETER,
    WECHAT_WEIGHT_SCALE,
    KITCHEN_PROTOCOL,
    GENERIC_FAT,
    BLOOD_PRESSURE_COMMAND_START_PROTOCOL,
    UPGRADE,
    APOLLO_UPGRADE
}
