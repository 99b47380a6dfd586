/*
 * Wraps an Android BluetoothGattService so callers see its UUID and characteristics as
 * BleGattCharacteristic objects. Each call builds new wrappers over the same underlying Android
 * characteristics, so a value set through one wrapper is seen through any other.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A discovered GATT service, as the BLE wrapper hands it out. */
public class BleGattService {
	protected final BluetoothGattService service;

	public BleGattService(BluetoothGattService service) {
		this.service = service;
	}

	public UUID getUuid() {
		return service.getUuid();
	}

	public List<? extends BleGattCharacteristic> getCharacteristics() {
		List<BleGattCharacteristic> list = new ArrayList<BleGattCharacteristic>();
		for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
			list.add(new BleGattCharacteristic(c));
		}
		return list;
	}

	/**
	 * Null when the service has no characteristic with that UUID, rather than a wrapper around
	 * null.
	 */
	public BleGattCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
		return c == null ? null : new BleGattCharacteristic(c);
	}
}
