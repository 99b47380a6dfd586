/*
 * Holds an enable flag and a raw list of sedentary entries; values are set through setters and
 * exposed only through toString.
 */
package com.calrovia.ble.push.message;

import java.util.List;

public class PedometerSedentarySetting {
	
	private boolean enable;
	
	private List sedentaryInfos;

	public void setSedentaryInfos(List sedentaryInfos) {
		this.sedentaryInfos = sedentaryInfos;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String toString() {
		return "PedometerSedentarySetting [enable=" + enable + ", sedentaryInfos=" + sedentaryInfos + "]";
	}
	
	
	
	
}
