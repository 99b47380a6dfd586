package com.calrovia.ble;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * What the data receive service of LsBleManager reports for the devices added for measuring.
 */
public interface ReceiveDataCallback {

    /**
     * Measured data of a pedometer, parsed by its profile (for daily and per-hour data a list of
     * PedometerData).
     */
    void onReceivePedometerMeasureData(Object data, PacketProfile profile, String macAddress);

    void onDeviceConnectStateChange(DeviceConnectState state, String macAddress);
}
