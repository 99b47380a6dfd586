/*
 * Names the categories of log file the SDK keeps statistics for.
 */
package com.calrovia.ble.log.report.bean;

/**
 * SDK针对这些类型做出日志统计的文件.
 * */
public enum BleLogFileType {
	ALL ,
	ERROR , 
	ACTION , 
	STATISTIC;
}
