package com.calrovia.ble.command;

/**
 * 当前sdk处理消息的状态
 *
 */
public enum OperatingMode {
	/**
	 * 等待执行指令状态
	 */
	FREE,
	
	/***
	 * 配对设备
	 */
	PAIR_DEVICE,
	/**
	 * 数据同步
	 */
	SYNC_DATA,

	/**
	 * OTA升级
	 */
	UPGRADE_DEVICE,

	/**进入升级模式
	 *
	 * */
	ENTER_UPGRADE_MODE;

	

	 
}
