/*
 * Mutable carrier for one push event: the source MAC address, the raw bytes, the PacketProfile
 * push type, and optional payloads such as a CachedMessage, a PhoneStateMessage or a list of
 * values. Each field is set and read independently through plain setters and getters. No field is
 * validated, and any field that was never set stays null, so readers must check for null before
 * use.
 */
package com.calrovia.ble.push.message;

import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.message.protocol.CachedMessage;

import java.util.Arrays;
import java.util.List;

public class BasePushMessage {

	private String pushMacAddress;

	private byte[] pushData;
	
	private PacketProfile pushType;
	
	private CachedMessage ancsDataObj;

	/**
	 * @return ancsDataObj
	 */
	public CachedMessage getAncsDataObj() {
		return ancsDataObj;
	}

	/**
	 * @param phoneStateMessage
	 *            要设置的 phoneStateMessage
	 */
	public void setPhoneStateMessage(PhoneStateMessage phoneStateMessage) {
		this.phoneStateMessage = phoneStateMessage;
	}

	/**
	 * @param pushType
	 *            要设置的 pushType
	 */
	public void setPushType(PacketProfile pushType) {
		this.pushType = pushType;
	}

	/**
	 * @param ancsDataObj
	 *            要设置的 ancsDataObj
	 */
	public void setAncsDataObj(CachedMessage ancsDataObj) {
		this.ancsDataObj = ancsDataObj;
	}
	private PhoneStateMessage phoneStateMessage;
	
	/**
	 * Raw List, so element types are unchecked and readers must cast each value themselves.
	 */
	private List pushValues;

	/**
	 * @param pushMacAddress
	 *            要设置的 pushMacAddress
	 */
	public void setPushMacAddress(String pushMacAddress) {
		this.pushMacAddress = pushMacAddress;
	}

	/**
	 * @param pushValues
	 *            要设置的 pushValues
	 */
	public void setPushValues(List pushValues) {
		this.pushValues = pushValues;
	}

	/**
	 * @param pushData
	 *            要设置的 pushData
	 */
	public void setPushData(byte[] pushData) {
		// Stores the array reference itself, so later changes the caller makes to the array show
		// through here.
		this.pushData = pushData;
	}

	/**
	 * @return phoneStateMessage
	 */
	public PhoneStateMessage getPhoneStateMessage() {
		return phoneStateMessage;
	}

	/**
	 * @return pushValues
	 */
	public List getPushValues() {
		return pushValues;
	}

	/**
	 * @return pushData
	 */
	public byte[] getPushData() {
		return pushData;
	}

	/**
	 * @return pushType
	 */
	public PacketProfile getPushType() {
		return pushType;
	}

	/**
	 * toString
	 * 
	 */
	public String toString() {
		// Arrays.toString prints bytes as signed decimals, for example 0x01 and 0xFF give [1, -1],
		// and a null array prints as null.
		return "BasePushMessage [pushMacAddress=" + pushMacAddress + ", pushData=" + Arrays.toString(pushData)
				+ ", pushType=" + pushType + ", pushValues=" + pushValues + ", phoneStateMessage=" + phoneStateMessage + ", ancsDataObj=" + ancsDataObj + "]";
	}

	
	
}
