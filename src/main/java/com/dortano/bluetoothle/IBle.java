package com.dortano.bluetoothle;

import java.util.List;

/**
 * The BLE wrapper's requests, keyed by device address. Requests on characteristics are queued and
 * run one at a time; each result comes back as a "com.landatia.sdk.ble.*" broadcast (see
 * {@link SN_BluetoothLeService#getIntentFilter()}).
 */
public interface IBle {

	boolean adapterEnabled();

	boolean requestConnect(String address);

	void disconnect(String address);

	/** The discovered services of a connected device, or null when it has none. */
	List<? extends BleGattService> getServices(String address);

	boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);

	/** Writes the value last given to {@link BleGattCharacteristic#setValue(byte[])}. */
	boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);

	boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

	boolean requestIndication(String address, BleGattCharacteristic characteristic);
}
