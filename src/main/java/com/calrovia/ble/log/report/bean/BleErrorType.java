/*
 * Maps each BLE error kind to a fixed integer code, read back through getErrorCode.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 异常类型
 * */
public enum BleErrorType {
	UNKNOWN(0),
	/**
	 * Codes are hexadecimal: 0x100 is 256, and SLEEP_DATA_LOST's 0x110 is 272, not 110.
	 */
	SCAN_ERROR(0x100),
	GATT_CONNECT_ERROR(0x101),
	GATT_DISCOVER_SERVICE_ERROR(0x102),
	SET_NOTIFY_OR_INDICATE_ERROR(0x103),
	READ_DEVICE_INFO_ERROR(0x104),
	PUSH_MESSAGE_ERROR(0x105),
    CRC_ERROR(0x106),
    ABNORMAL_DISCONNECT_ERROR(0x107),
    PUSH_CALL_MESSAGE_ERROR(0x108),
    FREQUENTLY_DISCONNECTION(0x109),
	
    SLEEP_DATA_LOST(0x110),
    HEART_RATE_DATA_LOST(0x111),
    ANCS_MESSAGE_DATA_LOST(0x112)
    ;
	
	
	private int errorCode ;

	
	private BleErrorType(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	
	
}
