package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/** A characteristic of a discovered GATT service, as the BLE wrapper hands it out. */
public class BleGattCharacteristic {
	private final BluetoothGattCharacteristic characteristic;

	public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}

	public int getProperties() {
		return characteristic.getProperties();
	}

	public void setValue(byte[] value) {
		characteristic.setValue(value);
	}

	BluetoothGattCharacteristic getGattCharacteristic() {
		return characteristic;
	}
}
