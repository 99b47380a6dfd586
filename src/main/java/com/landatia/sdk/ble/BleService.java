/*
 * Makes the bound service, the IBle handle and the service list come back as this package's types.
 * The connection work stays in SN_BluetoothLeService.
 */
package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;

import com.dortano.bluetoothle.SN_BluetoothLeService;

import java.util.ArrayList;
import java.util.List;

/** The BLE wrapper service under this SDK's names; the work is SN_BluetoothLeService's. */
public class BleService extends SN_BluetoothLeService implements IBle {

	/**
	 * The covariant getService gives a client bound here a BleService without a cast.
	 */
	public class LocalBinder extends SN_BluetoothLeService.LocalBinder {
		@Override
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public IBle getBle() {
		return this;
	}

	@Override
	public List<BleGattService> getServices(String address) {
		List<BluetoothGattService> services = getGattServices(address);
		// A null list from getGattServices is passed on as null, not as an empty list. Otherwise
		// each service is wrapped, in the same order.
		if (services == null) {
			return null;
		}
		List<BleGattService> list = new ArrayList<BleGattService>();
		for (BluetoothGattService s : services) {
			list.add(new BleGattService(s));
		}
		return list;
	}
}
