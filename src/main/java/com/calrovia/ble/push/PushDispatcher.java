/*
 * Declares the calls through which device data, configuration info, decoded packets and push types
 * are reported onward, each keyed by the device MAC address.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.message.protocol.DecodedPacket;

import java.util.UUID;

public interface PushDispatcher {

	public void notifyData(String macAddress ,byte[] protocolData,UUID svUUid,UUID charUUid,String commandVersion);
	
	public void notifyConfigInfo(String macAddress,Object info,DeviceConfigInfoType type);
	
	public void notifyPacket(String macAddress,DecodedPacket packet);
	
	public void notifyPushType(String macAddress,PacketProfile pushType);
	
	/**
	 * Same as notifyPushType but also passes an integer value with the push type.
	 */
	public void notifyPushTypeWithValue(String macAddress,PacketProfile pushType ,int value);
}
