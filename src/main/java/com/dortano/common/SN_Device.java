package com.dortano.common;

import android.bluetooth.BluetoothDevice;

/**
 * The meter chosen for the connection, shared by the connection, store and licence code.
 */
public class SN_Device {
    private static BluetoothDevice device;
    private static int rssi;
    private static boolean bleDevice;

    public static BluetoothDevice getDevice() {
        return device;
    }

    public static void setDevice(BluetoothDevice pDevice, int pRssi, boolean isBle) {
        device = pDevice;
        rssi = pRssi;
        bleDevice = isBle;
    }

    public static void clearDevice() {
        device = null;
        rssi = 0;
        bleDevice = false;
    }

    public static boolean isBleDevice() {
        return bleDevice;
    }

    /**
     * Scan filter: a found device is reported only when it advertises a name.
     */
    public static boolean processNewDevice(BluetoothDevice pDevice, int pRssi) {
        return pDevice != null && pDevice.getName() != null;
    }
}
