/*
 * Holds one logged BLE action as a mutable bean: the event kind from BleActionEventType plus its
 * start time, count, status, remark, raw source data and data type, all set and read through plain
 * accessors that do no checks.
 */
package com.calrovia.ble.log.report.bean;

public class BleActionEvent {

	private BleActionEventType eventType;
	private String startTime;
	/**
	 * Stays 0 until setCount is called; no method here increments it.
	 */
	private int count;
	private String status;
	private String remark ;
	private String sourceData;
	private String dataType;
	
	
	public int getCount() {
		return count;
	}

	public String getDataType() {
		return dataType;
	}

	public BleActionEventType getEventType() {
		return eventType;
	}

	public String getRemark() {
		return remark;
	}

	public String getSourceData() {
		return sourceData;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setEventType(BleActionEventType eventType) {
		this.eventType = eventType;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSourceData(String sourceData) {
		this.sourceData = sourceData;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Prints every field under the label ActionEvent, with null fields shown as the word null.
	 */
	@Override
	public String toString() {
		return "ActionEvent [eventType=" + eventType + ", startTime=" + startTime + ", count=" + count + ", status="
				+ status + ", remark=" + remark + ", sourceData=" + sourceData + ", dataType=" + dataType + "]";
	}

	
}
