/*
 * Holds one frame of a device's extra data packet: the packet command, serial number and total
 * length, the frame's index, length and count, its data, a CRC32 value and a check result flag.
 * The class only stores values. Its setters and getters do no checks or conversions, and nothing
 * sets a field at construction. So until a setter runs, the int fields are zero, the String fields
 * are null and the flag is false. The serial number, data and CRC32 value are kept as Strings, not
 * numbers or bytes, so any parsing or comparison happens outside this class.
 */
package com.calrovia.ble.command;

/**
 * 设备附加数据包
 *
 */
public class DeviceDataPackage {

	/**
	 * Stays null until setPacketCommand is called, because the class has no constructor that sets
	 * it.
	 */
	private String packetCommand;
	/**
	 * 包序号
	 */
	private String packetSerialNumber;
	/**
	 * 数据包总长度
	 */
	private int totalPacketLength;
	/**
	 * 帧序号
	 */
	private int frameSerialNumber;
	/**
	 * 帧长度
	 */
	private int frameLength;
	/**
	 * 数据
	 */
	private String data;
	/**
	 * crc32校验字
	 */
	private String crc32Value;
	/**
	 * 命令码
	 */
	private String commandVersion;

	/**
	 * 校验结果
	 */
	private boolean isVerified;
	/**
	 * 帧数量
	 */
	private int frameCount;


	public String getCommandVersion(){
		return this.commandVersion;
	}

	public void setTotalPacketLength(int totalPacketLength){
		this.totalPacketLength = totalPacketLength;
	}

	public void setCommandVersion(String commandVersion){
		this.commandVersion = commandVersion;
	}

	/**
	 * Only records a result; nothing here computes a CRC32 over data or compares it with
	 * crc32Value.
	 */
	public void setVerified(boolean isVerified){
		this.isVerified = isVerified;
	}

	public String getPacketSerialNumber(){
		return this.packetSerialNumber;
	}

	public void setFrameSerialNumber(int frameSerialNumber){
		this.frameSerialNumber = frameSerialNumber;
	}

	public void setPacketSerialNumber(String packetSerialNumber){
		this.packetSerialNumber = packetSerialNumber;
	}

	public int getTotalPacketLength(){
		return this.totalPacketLength;
	}

	public void setFrameLength(int frameLength){
		this.frameLength = frameLength;
	}

	public void setData(String data){
		this.data = data;
	}

	public int getFrameSerialNumber(){
		return this.frameSerialNumber;
	}

	public void setCrc32Value(String crc32Value){
		this.crc32Value = crc32Value;
	}

	public void setFrameCount(int frameCount){
		this.frameCount = frameCount;
	}

	public int getFrameLength(){
		return this.frameLength;
	}

	public void setPacketCommand(String packetCommand){
		this.packetCommand = packetCommand;
	}

	public String getData(){
		return this.data;
	}

	public String getCrc32Value(){
		return this.crc32Value;
	}

	public boolean isVerified(){
		return this.isVerified;
	}

	public int getFrameCount(){
		return this.frameCount;
	}

	public String getPacketCommand(){
		return this.packetCommand;
	}

	/**
	 * Prints every field, including the whole data String, so a large payload gives a long log
	 * line.
	 */
	@Override
	public String toString() {
		return "DeviceDataPackage [packetCommand=" + packetCommand + ", packetSerialNumber=" + packetSerialNumber
				+ ", totalPacketLength=" + totalPacketLength + ", frameSerialNumber=" + frameSerialNumber
				+ ", frameLength=" + frameLength + ", data=" + data + ", crc32Value=" + crc32Value + ", commandVersion="
				+ commandVersion + ", isVerified=" + isVerified + ", frameCount=" + frameCount + "]";
	}



}
