package com.calrovia.ble.protocol.sync;

import com.calrovia.ble.command.DeviceDataPackage;

/**
 * Receives what a ConnectionManager has put together from a device's notifications: a whole A5
 * packet, or a whole WeChat frame as hex text. Both do nothing unless overridden.
 */
public abstract class ConnectionCallback {

    public void onPacketReceived(String macAddress, DeviceDataPackage packet) {
    }

    public void onWechatMeasureData(String macAddress, String hexFrame) {
    }
}
