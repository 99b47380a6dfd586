package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/** A discovered GATT service as the BLE wrapper hands it out, under this SDK's name. */
public class BleGattService extends com.dortano.bluetoothle.BleGattService {

	public BleGattService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public List<BleGattCharacteristic> getCharacteristics() {
		List<BleGattCharacteristic> list = new ArrayList<BleGattCharacteristic>();
		for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
			list.add(new BleGattCharacteristic(c));
		}
		return list;
	}
}
