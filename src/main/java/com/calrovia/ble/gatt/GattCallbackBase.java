package com.calrovia.ble.gatt;

import android.bluetooth.BluetoothGattCallback;

/**
 * The Android gatt client callback that BleConfig connects with.
 */
public abstract class GattCallbackBase extends BluetoothGattCallback {
}
