/*
 * Builds LogInfo records with a fixed log level per kind and passes them to writeLog, which prints
 * the message through BleLog when printing is on and hands it to ActionLogStore when the record is
 * marked for saving. The build methods only create objects, so nothing is printed or stored until
 * the caller passes the result to writeLog.
 */
package com.calrovia.ble.log;

import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;

/**
 * Builds LogInfo records and routes them to the console printer and, when they are marked for
 * saving, to ActionLogStore.
 */
public abstract  class BaseLogger {

    /**
     * Gates only the BleLog console call in writeLog; storing to ActionLogStore does not depend on
     * this flag.
     */
    protected boolean printEnabled=true;
	
	
	/**
	 * Sets only level and message and never calls setSaveFile, unlike the three builders that take
	 * a MAC address.
	 */
	public LogInfo buildLogInfo(String message,int logLevel)
	{
		LogInfo model=new LogInfo();
		model.setLogLevel(logLevel);
		model.setMessage(message);
		return model;
	}
	/**
	 * Warning records use level 3 and are always marked for saving, so writeLog sends them to
	 * ActionLogStore.
	 */
	public LogInfo buildWarningInfo(String macAddress,String message,BleActionEventType eventType,String type,boolean success)
	{
		LogInfo model=new LogInfo();
		model.setLogLevel(3);
		model.setMessage(message);
		model.setEventType(eventType);
		model.setMacAddress(macAddress);
		model.setSaveFile(true);
		model.setSuccess(success);
		model.setType(type);
		return model;
	}

	/**
	 * A null record is ignored. Printing and storing are separate checks, so a record can be
	 * stored while printing is off.
	 */
	public void writeLog(LogInfo logInfo)
	{
		if(logInfo==null)
		{
			return;
		}
		if(this.printEnabled)
		{
			BleLog.log(this, logInfo.getMessage(),logInfo.getLogLevel());
		}

		if(logInfo.isSaveFile())
		{
			ActionLogStore.getInstance().record(logInfo.getMacAddress(), logInfo.getEventType(), logInfo.isSuccess(), logInfo.getMessage(),logInfo.getType());	
		}
	}


	/**
	 * Same as buildWarningInfo except for level 2.
	 */
	public LogInfo buildErrorInfo(String macAddress,String message,BleActionEventType eventType,String type,boolean success)
	{
		LogInfo model=new LogInfo();
		model.setLogLevel(2);
		model.setMessage(message);
		model.setEventType(eventType);
		model.setMacAddress(macAddress);
		model.setSaveFile(true);
		model.setSuccess(success);
		model.setType(type);
		return model;
	}


	/**
	 * Same as buildWarningInfo except for level 1.
	 */
	public LogInfo buildStatisticInfo(String macAddress,String message,BleActionEventType eventType,String type,boolean success)
	{
		LogInfo model=new LogInfo();
		model.setLogLevel(1);
		model.setMessage(message);
		model.setEventType(eventType);
		model.setMacAddress(macAddress);
		model.setSaveFile(true);
		model.setSuccess(success);
		model.setType(type);
		return model;
	}
}
