/*
 * Holds the Bluetooth device and device info of the latest connection, each get and set taking
 * this object's own lock.
 */
package com.calrovia.ble.command;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.LsDeviceInfo;

/***
 * 设备当前蓝牙连接信息，最新连接的设备
 *
 */
public class DeviceConnectionInfo {

	 private BluetoothDevice  bluetoothDevice;
	 private LsDeviceInfo deviceInfo;
	 
	 public BluetoothDevice getBluetoothDevice() {
		 synchronized (this) {
			return bluetoothDevice;
		}
	 }
	 /**
	  * The device and its info are set by separate calls, so a reader between them can see a new
	  * device with old info.
	  */
	 public void setBluetoothDevice(BluetoothDevice device) {
		 synchronized (this) {
			 this.bluetoothDevice = device;
		}
	 }
	 public void setDeviceInfo(LsDeviceInfo deviceInfo){
		 synchronized (this) {
			 this.deviceInfo=deviceInfo;
		}
	 }
	 public LsDeviceInfo getDeviceInfo(){
		  synchronized (this) {
			 return deviceInfo;
		  }
	 }
	 
	 
}
