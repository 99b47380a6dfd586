/*
 * Groups what a response involves: the service and write characteristic UUIDs, the data as a
 * String with its length, a command code, a response type and a write mode. Only the data, its
 * length and the write characteristic are read or written under this object's lock. The other
 * fields use plain unsynchronized access.
 */
package com.calrovia.ble.command;

import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.UUID;

/**
 * 响应对象
 *
 */
public class ResponsePacket {

	/** 服务 */
	private UUID serviceUUID;
	
	/**
	 * 写入特征
	 */
	private UUID writeCharacter;
	/**
	 * 外围设备响应的数据
	 */
	private String responseData;
	/***
	 * 数据的长度
	 */
	private int length;
	/**
	 * 指令编号
	 */
	private PacketProfile cmdCode;
	/***
	 * 响应类型
	 */
	private ResponseType responseType;
	/***
	 * 写入方式
	 */
	private int writeMode;
	 

	public ResponseType getResponseType() {
		return responseType;
	}
	 public void setWriteMode(int writeMode) {
		this.writeMode = writeMode;
	}
	public void setCmdCode(PacketProfile cmdCode) {
		this.cmdCode = cmdCode;
	}
	 
	public void setResponseType(ResponseType responseType) {
		this.responseType = responseType;
	}
	 
	/**
	 * Length comes from the String's char count, e.g. "0A1B" gives 4, and is set in the same
	 * locked block so the two stay in step. Passing null stores null but leaves the previous
	 * length, so getLength can then be nonzero while getResponseData returns null.
	 */
	public void setResponseData(String responseData) {
		synchronized (this) {
			this.responseData = responseData;
			if(responseData!=null){
				this.length=responseData.length();
			}	
		}
		
	}
	public void setServiceUUID(UUID serviceUUID) {
		this.serviceUUID = serviceUUID;
	}
	 
	public UUID getServiceUUID() {
		return serviceUUID;
	}
	public void setWriteCharacter(UUID writeCharacter) {
		synchronized (this) {
			this.writeCharacter = writeCharacter;
		}	 
	}
	
	public int getWriteMode() {
		return writeMode;
	}
	public PacketProfile getCmdCode() {
		return cmdCode;
	}
	public UUID getWriteCharacter() {
		synchronized (this) {
			return writeCharacter;
		}	
	}
	public String getResponseData() {
		synchronized (this) {
		   return responseData;
		}
	}
	 
	 
	public int getLength() {
		synchronized (this) {
		   return length;
		}
	}
	 
	
	@Override
	public String toString() {
		return "ResponsePacket [serviceUUID=" + serviceUUID + ", writeCharacter=" + writeCharacter + ", responseData="
				+ responseData + ", length=" + length + ", cmdCode=" + cmdCode + ", responseType=" + responseType
				+ ", writeMode=" + writeMode + "]";
	}
	
}
