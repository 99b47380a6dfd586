package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/** A characteristic as the BLE wrapper hands it out, under this SDK's name. */
public class BleGattCharacteristic extends com.dortano.bluetoothle.BleGattCharacteristic {

	public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}
}
