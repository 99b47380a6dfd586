package com.calrovia.ble.bean.constant;

/**
 * Steps of a firmware upgrade.
 */
public enum DeviceUpgradeStatus {
    UNKNOWN,
    CONNECT_DEVICE,
    CONNECT_UPGRADE_MODE_DEVICE,
    ENTER_UPGRADE_MODE,
    UPGRADING,
    UPGRADE_SUCCESS,
    UPGRADE_FAILURE
}
