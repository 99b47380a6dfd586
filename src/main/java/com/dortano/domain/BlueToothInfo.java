/*
 * Serializable holder that pairs an Android BluetoothDevice with an integer type, a signal
 * strength (rssi) and a display name; it has only getters and setters.
 */
package com.dortano.domain;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * @category 蓝牙数据类
 * 
 */
public class BlueToothInfo implements Serializable{
	
	
	private static final long serialVersionUID = -2332622939021500798L;
	
	private BluetoothDevice device;
	private int type ;
	private int rssi;
	private String name;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public BluetoothDevice getDevice() {
		return device;
	}
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	/**
	 * The signal strength is stored exactly as the caller passes it; no range is enforced here.
	 */
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
