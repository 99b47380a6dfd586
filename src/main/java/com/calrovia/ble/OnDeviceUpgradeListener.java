package com.calrovia.ble;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;

/**
 * What a firmware upgrade of one device reports to the app.
 */
public interface OnDeviceUpgradeListener {

    /**
     * The state of the upgrade; with UPGRADE_FAILURE the value is the failure code.
     */
    void onDeviceUpgradeStatus(DeviceUpgradeStatus status, int value);

    /**
     * The share of the image sent so far, in percent.
     */
    void onDeviceUpgradeProcess(int percent);
}
