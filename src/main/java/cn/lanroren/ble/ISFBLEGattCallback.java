/*
 * Receives GATT events from SFBLE, tagged with an SFBLETools code and the related characteristic,
 * or null.
 */
package cn.lanroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 	接受回调函数
 */

public interface ISFBLEGattCallback {
	
	public void onReceive(int type, BluetoothGattCharacteristic characteristic);
	
}
