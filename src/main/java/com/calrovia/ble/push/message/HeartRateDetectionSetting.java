package com.calrovia.ble.push.message;

/**
 * Times are stored as given strings. Nothing checks their format or that start comes before end.
 */
public class HeartRateDetectionSetting {
	
	private boolean enableSwitch;
	
	private String startTime;
	
	private String endTime;

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		// Each field is written under the instance lock, but two setter calls in a row are not
		// atomic together.
		synchronized(this){
			this.startTime = startTime;
		}
	}

	/**
	 * @param enableSwitch the enableSwitch to set
	 */
	public void setEnableSwitch(boolean enableSwitch) {
		synchronized(this){
			this.enableSwitch = enableSwitch;
		}
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		synchronized(this){
			this.endTime = endTime;
		}
	}

	/**
	 * toString
	 *
	 */
	public String toString() {
		return "HeartRateDetectionSetting [enableSwitch=" + enableSwitch + ", startTime=" + startTime
				+ ", endTime=" + endTime + "]";
	}

	
	
	
}
