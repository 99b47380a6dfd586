/*
 * Treats verified packets with serial number 8000 as setting responses. When the command version
 * equals the call-reminder push command, it parses a message type and on/off flag from the packet
 * data and applies them through the DeviceConfigManager singleton. A parse exception is logged as
 * a warning instead of propagating, and in every accepted case completeSetting is then called for
 * the MAC address.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.protocol.sync.ConnectionCallback;
import com.calrovia.ble.command.DeviceDataPackage;
import com.calrovia.ble.util.ProtocolParams;

class SettingResultListener extends ConnectionCallback {

	@Override
	public void onPacketReceived(String macAddress, DeviceDataPackage packet) {
		// Locking on the listener makes concurrent packet callbacks run one at a time, so one
		// apply-and-complete sequence finishes before the next starts.
		synchronized (this) {
			//设置成功
			if (packet != null && packet.isVerified()
					&& "8000".equalsIgnoreCase(packet.getPacketSerialNumber())) {
				String commandVersion = packet.getCommandVersion();
				/**处理消息推送**/
				try {
					// Integer.toHexString yields lowercase hex with no leading zeros, so the
					// version string must match that form, ignoring case.
					if (Integer.toHexString(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue())
							.equalsIgnoreCase(commandVersion)) {
						// 解析返回值
						String respValue = packet.getData();

						MessageType type = ProtocolParams.parseMessageType(respValue);
						boolean isOn = ProtocolParams.isMessageFlag(respValue);
						// A null type skips the apply step, but completeSetting still runs
						// afterwards.
						if (type != null) {
							DeviceConfigManager.getInstance().applyMessageSetting(macAddress, isOn, type);
						}
					}
				} catch (Exception e) {
					String desc = "failed to parse message setting results,has exception...>> " + packet.getData();
					manager.writeLog(manager.buildWarningInfo(macAddress, desc, BleActionEventType.Warning_Message, null, false));
					e.printStackTrace();
				}
				/**处理消息推送**/
				manager.completeSetting(macAddress, commandVersion, 0,true);
			}
		}

	}
	
	SettingResultListener(DeviceConfigManager manager) {
		
		this.manager = manager;
	}

	final DeviceConfigManager manager;

}
