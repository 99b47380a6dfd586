/*
 * Holds an enable flag and a raw list of alarm clock entries; values are set through setters and
 * exposed only through toString.
 */
package com.calrovia.ble.push.message;

import java.util.List;

public class PedometerAlarmClockSetting {

	private boolean enabled;

	private List alarmClocks;

	public void setAlarmClocks(List alarmClocks) {
		this.alarmClocks = alarmClocks;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * toString
	 * 
	 */
	public String toString() {
		return "PedometerAlarmClockSetting [enable=" + enabled + ", alarmClocks=" + alarmClocks + "]";
	}

}
