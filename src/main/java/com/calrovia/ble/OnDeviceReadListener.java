package com.calrovia.ble;

/**
 * The answer to a read of a device value.
 */
public interface OnDeviceReadListener {

    /**
     * The voltage read from the device: the raw bytes, its state flag and the value in volts; on
     * failure (null, -1, -1).
     */
    void onDeviceVoltageValue(byte[] source, int flag, float value);
}
