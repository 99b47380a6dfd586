package com.landatia.sdk.ble;

import java.util.List;

/** The BLE wrapper's requests under this SDK's names (the wrapper is com.dortano.bluetoothle's). */
public interface IBle extends com.dortano.bluetoothle.IBle {

	@Override
	List<BleGattService> getServices(String address);
}
