/*
 * Builds the ordered lists of ProtocolMessage directives that a Bluetooth session consumes:
 * connect, enable notifications or indications, a handshake, time and settings writes, then either
 * disconnect and result handling or a wait for incoming data. The public methods pick a builder
 * from the device's protocol type and return a new LinkedList each time, so callers share no state
 * and the order of the add calls is the order messages come out. Several builders add optional
 * payload messages fetched from DeviceConfigManager through the get...Bytes helpers and
 * appendUserConfig, each gated on the device's type string. Invalid input or an unsupported type
 * yields null rather than an empty queue.
 */
package com.calrovia.ble.sync;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ProtocolMessage;
import com.calrovia.ble.util.BleUtils;
import com.calrovia.ble.util.ProtocolParams;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.push.DeviceConfigManager;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ProtocolQueueFactory {
	
	/**
	 * The class offers only static factory methods, and the private constructor keeps it from
	 * being instantiated.
	 */
	private ProtocolQueueFactory() {
		
	}

	/**
	 * Upgrade-mode entry sequence: connect, enable indications, write the upgrade-mode command,
	 * then wait for the device to answer. There is no random-number or auth step.
	 */
	public static Queue<?> createEnterUpgradeQueue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		// None of the four messages carries data, so this builder needs no device info.
		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.WRITE_UPGRADE_MODE_TO_DEVICE, null);
		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WAITING_TO_RECEIVE_DATA, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);

		return result;
	}

	/**
	 * 设备信息传输数据 （包括同步的手环指令和称的指令）
	 */
	public static Queue<?> getSyncQueue(LsDeviceInfo info) {
		// A null info, a null type or an empty type string is logged at level 1 and gives null, so
		// callers must check the result before polling it.
		if (info == null || info.getProtocolType() == null || info.getProtocolType().length() == 0) {
			BleLog.log(null, "failed to get data sync protocol stack,info invalid...", 1);
			return null;
		}
		String protocolType = info.getProtocolType();
		// Matching uses each ProtocolType's toString with case ignored, so the same name in
		// different letter case selects the same builder. Only the A2, A3 and A3_1 builders
		// receive info; the others build fixed sequences.
		if (ProtocolType.A2.toString().equalsIgnoreCase(protocolType)) {
			return createA2SyncQueue(info);
		} else if (ProtocolType.A3.toString().equalsIgnoreCase(protocolType)) {
			return createA3SyncQueue(info);
		} else if (ProtocolType.A3_1.toString().equalsIgnoreCase(protocolType)) {
			return createA3OneSyncQueue(info);
		} else if (ProtocolType.A3_3.toString().equalsIgnoreCase(protocolType)) {
			// A3_3 is served by the measurement queue, not by a sync queue of its own.
			return createMeasureQueue();
		} else if (ProtocolType.A5.toString().equalsIgnoreCase(protocolType)) {
			return createA5Queue();
		} else if (ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.WECHAT_WEIGHT_SCALE.toString().equalsIgnoreCase(protocolType)) {
			// Both WeChat device types and the call variant below get the identical WeChat data
			// queue here, although getAuthQueue builds a different queue for
			// WECHAT_CALL_PEDOMETER.
			return createWechatQueue();
		}else if(ProtocolType.WECHAT_CALL_PEDOMETER.toString().equalsIgnoreCase(protocolType)){
			return createWechatQueue(); 
		}else if(ProtocolType.KITCHEN_PROTOCOL.toString().equalsIgnoreCase(protocolType)){
			return createKitchenQueue(); 
		}else if(ProtocolType.GENERIC_FAT.toString().equalsIgnoreCase(protocolType)){
			return createGenericFatQueue();
		}
		// Any type string not listed above falls through to null without logging, unlike the
		// invalid-input case.
		return null;
	}

	/**
	 * 认证通知
	 */
	public static Queue<?> getAuthQueue(ProtocolType type) {

		// Types are compared by enum identity, so null or any type other than the three handled
		// returns null. None of these auth queues holds a CONNECT_DEVICE step. WECHAT_PEDOMETER
		// reads device info, enables indications, sends the WeChat auth and init responses, then
		// waits for data.
		if (ProtocolType.WECHAT_PEDOMETER == type) {
			Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

			ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);
			ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);
			ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.WRITE_AUTH_RESPONSE_FOR_WECHAT, null);
			ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT, null);
			ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WAITING_TO_RECEIVE_DATA, null);

			result.add(message1);
			result.add(message2);
			result.add(message3);
			result.add(message4);
			result.add(message5);

			return result;

		}else if(ProtocolType.WECHAT_CALL_PEDOMETER == type){
			// The call variant skips both WeChat responses and ends by waiting to send a call
			// message instead of waiting to receive data.
			Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

			ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);
			ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);
			ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.WAITING_TO_SEND_CALL_MESSAGE, null);

			result.add(message1);
			result.add(message2);
			result.add(message3);

			return result;
		} else if (ProtocolType.A5 == type) {
			// A5 uses the generic WRITE_AUTH_RESPONSE instead of the two WeChat responses.
			// createA5Queue builds the same four steps, preceded by CONNECT_DEVICE.
			Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

			ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);
			ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);
			ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.WRITE_AUTH_RESPONSE, null);
			ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WAITING_TO_RECEIVE_DATA, null);

			result.add(message1);
			result.add(message2);
			result.add(message3);
			result.add(message4);

			return result;

		}
		return null;
	}

	/**
	 * Appends pedometer settings to result. The SYNC_DATA-mode user info is turned into a map from
	 * config type to encoded bytes, and each of the four known keys with non-null bytes becomes
	 * its matching write directive, logged at level 2 as dashed hex. A null or empty map leaves
	 * result untouched.
	 */
	private static void appendUserConfig(LsDeviceInfo deviceInfo,Queue<ProtocolMessage> result){
		PedometerUserInfo pedometerUserInfo = DeviceConfigManager.getInstance().getPedometerUserInfo(deviceInfo, OperatingMode.SYNC_DATA);
		Map<DeviceConfigInfoType, byte[]> map = DeviceConfigManager.getInstance().getUserConfigMap(pedometerUserInfo);
		if (map == null) {
			return;
		}
		if(map.size() == 0) {
			return;
		}
		boolean hasOperate = false; //是否有下发数据
		// Messages are queued in the map's iteration order, not in the order of the checks below.
		// Keys other than the four checked are skipped without a message.
		for (Map.Entry<DeviceConfigInfoType, byte[]> entry : map.entrySet()) {

			DeviceConfigInfoType key = entry.getKey();
			byte[] value = entry.getValue();
			// A null value is skipped and does not count toward hasOperate.
			if (value == null) {
				continue;
			}
			if (key == DeviceConfigInfoType.A2_PEDOMETER_USER_MESSAGE) {
				BleLog.log(null, "set user message to pedometer :" + BleUtils.bytesToHexDashed(value), 2);
				ProtocolMessage messages = new ProtocolMessage(OperatingDirective.WRITE_USER_MESSAGE_TO_PEDOMETER, value);
				result.add(messages);
				hasOperate = true;
			}
			if (key == DeviceConfigInfoType.A2_PEDOMETER_WEEK_TARGET_STATE) {
				BleLog.log(null, "set target state to pedometer :" + BleUtils.bytesToHexDashed(value), 2);
				ProtocolMessage messages = new ProtocolMessage(OperatingDirective.WRITE_TARGET_STATE_TO_PEDOMETER, value);
				result.add(messages);
				hasOperate = true;
			}
			if (key == DeviceConfigInfoType.A2_PEDOMETER_CURRENT_STATE) {
				BleLog.log(null, "set current state to pedometer :" + BleUtils.bytesToHexDashed(value), 2);
				ProtocolMessage messages = new ProtocolMessage(OperatingDirective.WRITE_CURRENT_STATE_TO_PEDOMETER, value);
				result.add(messages);
				hasOperate = true;
			}
			if (key == DeviceConfigInfoType.A2_PEDOMETER_UNIT_CONVERSION) {
				BleLog.log(null, "set unit conversion  to pedometer :" + BleUtils.bytesToHexDashed(value), 2);
				ProtocolMessage messages = new ProtocolMessage(OperatingDirective.WRITE_UNIT_CONVERSION_TO_PEDOMETER, value);
				result.add(messages);
				hasOperate = true;
			}
		}
		// The DONE marker is added once, and only if at least one write was queued. For example, a
		// map holding only null values adds nothing at all.
		if(hasOperate) {
			result.add(new ProtocolMessage(OperatingDirective.WRITE_PEDOMETER_USER_INFO_DONE,null));
		}

	}
	/**
	 * Firmware-update sequence. After connect and indications come the start, image-size, init and
	 * receive-image commands. The file-data message is queued after receive-image and before
	 * validate, activate-and-reset and the final wait, so the add order, not the creation order,
	 * sets the sequence.
	 */
	public static Queue<?> createDfuQueue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();
		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.WRITE_START_DFU_COMMAND, null);
		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_IMAGE_SIZE_COMMAND, null);
		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_INIT_DFU_COMMAND, null);
		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND, null);
		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.WRITE_VALIDATE_FIRMWARE_COMMAND, null);
		ProtocolMessage message8 = new ProtocolMessage(OperatingDirective.WRITE_ACTIVATE_AND_RESET_COMMAND, null);
		ProtocolMessage message10 = new ProtocolMessage(OperatingDirective.WRITE_FILE_DATA_TO_DEVICE, null);
		ProtocolMessage message11 = new ProtocolMessage(OperatingDirective.WAITING_TO_RECEIVE_DATA, null);
		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);
		result.add(message6);
		result.add(message10);
		result.add(message7);
		result.add(message8);
		result.add(message11);
		return result;
	}

	/**
	 * 配对
	 */
	public static Queue<?> getPairingQueue(LsDeviceInfo info) {

		// Same validation as getSyncQueue: invalid info is logged at level 1 and returns null.
		if (info == null || info.getProtocolType() == null || info.getProtocolType().length() == 0) {

			BleLog.log(null, "failed to get device pairing protocol stack,info invalid...", 1);

			return null;
		}

		String protocolType = info.getProtocolType();

		// A2 devices pair through createWechatPairingQueue. That queue also holds the same
		// optional alarm-clock, user-info, vibration and type "04" config writes as A2 sync.
		if (ProtocolType.A2.toString().equalsIgnoreCase(protocolType)) {

			return createWechatPairingQueue(info);

		} else if (ProtocolType.A3.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.A3_1.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.A3_3.toString().equalsIgnoreCase(protocolType)) {

			// A3, A3_1 and A3_3 share the generic pairing queue, which always writes some user
			// info and binds a user number. Any other type, including A5 and the WeChat types, has
			// no pairing queue and gets null.
			return createGenericPairingQueue(info);
		}

		return null;
	}


	/**
	 * Upgrade sequence that uses the WeChat auth response after connect and indications. It then
	 * sends upgrade mode, file header, file data, verify, download-complete and start-upgrading
	 * commands before the final wait. Unlike createEnterUpgradeQueue, the header, data and
	 * completion steps are all inside this one queue.
	 */
	public static Queue<?> createFirmwareUpgradeQueue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);

		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);

		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.WRITE_AUTH_RESPONSE_FOR_WECHAT, null);

		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_UPGRADE_MODE_TO_DEVICE, null);

		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_UPGRADE_FILE_HEADER, null);

		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.WRITE_FILE_DATA_TO_DEVICE, null);

		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.WRITE_START_VERIFY_COMMAND, null);

		ProtocolMessage message8 = new ProtocolMessage(OperatingDirective.WRITE_FILE_DOWNLOAD_COMPLETE_COMMAND, null);

		ProtocolMessage message9 = new ProtocolMessage(OperatingDirective.WRITE_START_UPGRADING_NOTIFY_COMMAND, null);

		ProtocolMessage message10 = new ProtocolMessage(OperatingDirective.WAITING_TO_RECEIVE_DATA, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);
		result.add(message6);
		result.add(message7);
		result.add(message8);
		result.add(message9);
		result.add(message10);

		return result;
	}


	/**
	 * A2 sync sequence. Connect, enable notifications, receive the random number, write the XOR
	 * result and write UTC time. Next come the optional alarm-clock, user-info and vibration
	 * writes in that order, then the type "04" config, then disconnect and result processing.
	 */
	private static Queue<ProtocolMessage> createA2SyncQueue(LsDeviceInfo deviceInfo) {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.RECEIVE_RANDOM_NUMBER, null);
		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_XOR_RESULTS, null);
		// The UTC time and disconnect payloads are fetched when the queue is built, not when each
		// message is dequeued.
		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_UTC_TIME, ProtocolParams.getUtcTimeCommand());
		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.WRITE_DISCONNECT, ProtocolParams.getDisconnectCommand());
		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.PROCESSING_UPLOADED_RESULTS, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);

		// Each helper checks the device type itself. Type "01" can get user info and vibration,
		// "02" only user info, and "04" the alarm clock plus the pedometer config below; any other
		// type gets none of these.
		byte[] userInfoBytes = getUserInfoBytes(deviceInfo);
		byte[] alarmClockBytes = getAlarmClockBytes(deviceInfo);
		byte[] vibrationVoiceBytes = getVibrationVoiceBytes(deviceInfo);

		if (alarmClockBytes != null) {

			ProtocolMessage alarmClockMessage = new ProtocolMessage(OperatingDirective.WRITE_ALARM_CLOCK,
					alarmClockBytes);

			result.add(alarmClockMessage);
		}

		if (userInfoBytes != null) {

			ProtocolMessage userInfoMessage = new ProtocolMessage(OperatingDirective.WRITE_USER_INFO, userInfoBytes);

			result.add(userInfoMessage);
		}
		if (vibrationVoiceBytes != null) {

			ProtocolMessage vibrationVoiceMessage = new ProtocolMessage(OperatingDirective.WRITE_VIBRATION_VOICE,
					vibrationVoiceBytes);

			result.add(vibrationVoiceMessage);
		}
		// Calling equals on the literal tolerates a null device type, which simply skips the
		// config step.
		if("04".equals(deviceInfo.getDeviceType())){
			appendUserConfig(deviceInfo,result);
		}

		// Disconnect and result processing are created early but appended last, so every optional
		// write stays ahead of the disconnect message.
		result.add(message6);
		result.add(message7);

		return result;
	}

	/**
	 * The start-measure command is queued right after connect, before notifications are enabled
	 * and before the random-number handshake. The remaining steps follow the A2 handshake with no
	 * optional payloads.
	 */
	private static Queue<ProtocolMessage> createMeasureQueue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.RECEIVE_RANDOM_NUMBER, null);
		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_XOR_RESULTS, null);
		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_UTC_TIME, ProtocolParams.getUtcTimeCommand());
		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.WRITE_START_MEASURE_COMMAND_TO_DEVICE, null);
		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.WRITE_DISCONNECT, ProtocolParams.getDisconnectCommand());
		ProtocolMessage message8 = new ProtocolMessage(OperatingDirective.PROCESSING_UPLOADED_RESULTS, null);

		result.add(message1);
		result.add(message6);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);
		result.add(message7);
		result.add(message8);

		return result;
	}

	/**
	 * 获取A3对应的数据同步队列消息
	 */
	private static Queue<ProtocolMessage> createA3SyncQueue(LsDeviceInfo deviceInfo) {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.RECEIVE_RANDOM_NUMBER, null);
		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_XOR_RESULTS, null);
		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_UTC_TIME, ProtocolParams.getUtcTimeCommand());
		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.WRITE_DISCONNECT, ProtocolParams.getDisconnectCommand());
		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.PROCESSING_UPLOADED_RESULTS, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);

		// In A3 the optional user info goes after the XOR handshake and before the UTC time write,
		// while A3_1 writes it after the time. No alarm-clock, vibration or pedometer config is
		// queued here.
		byte[] userInfoBytes = getUserInfoBytes(deviceInfo);
		if (userInfoBytes != null) {

			ProtocolMessage userInfoMessage = new ProtocolMessage(OperatingDirective.WRITE_USER_INFO, userInfoBytes);
			result.add(userInfoMessage);
		}

		// Time, disconnect and processing close the queue whether or not user info was added.
		result.add(message5);
		result.add(message6);
		result.add(message7);

		return result;
	}

	/**
	 * A5 sync is the A5 auth sequence preceded by CONNECT_DEVICE. It ends in a wait for data
	 * instead of a disconnect.
	 */
	private static Queue<ProtocolMessage> createA5Queue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();
		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);

		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);

		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);

		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_AUTH_RESPONSE, null);

		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WAITING_TO_RECEIVE_DATA, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);

		return result;
	}

	/**
	 * 用户信息->A3.1 同步
	 */
	private static Queue<ProtocolMessage> createA3OneSyncQueue(LsDeviceInfo deviceInfo) {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);

		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS, null);

		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.RECEIVE_RANDOM_NUMBER, null);

		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_XOR_RESULTS, null);

		// A3_1 writes a broadcast ID during sync with null data, whereas the pairing queues pass
		// ProtocolParams.getBroadcastIdCommand() for the same kind of step.
		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_BROADCAST_ID_ON_SYNC, null);

		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.WRITE_UTC_TIME, ProtocolParams.getUtcTimeCommand());

		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.WRITE_DISCONNECT, ProtocolParams.getDisconnectCommand());

		ProtocolMessage message8 = new ProtocolMessage(OperatingDirective.PROCESSING_UPLOADED_RESULTS, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);
		result.add(message6);

		// Here user info is queued after the time write, and types other than "01" and "02" skip
		// it.
		byte[] userInfoBytes = getUserInfoBytes(deviceInfo);
		if (userInfoBytes != null) {
			ProtocolMessage userInfoMessage = new ProtocolMessage(OperatingDirective.WRITE_USER_INFO, userInfoBytes);
			result.add(userInfoMessage);
		}

		result.add(message7);
		result.add(message8);

		return result;
	}

	/**
	 * 微信协议设备的数据同步队列
	 */
	private static Queue<ProtocolMessage> createWechatQueue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		// Every message has null data, so this queue is the same for all devices: read device
		// info, enable indications, send the WeChat auth and init responses, then wait for data.
		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);

		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);

		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS, null);

		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_AUTH_RESPONSE_FOR_WECHAT, null);

		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT, null);

		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.WAITING_TO_RECEIVE_DATA, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);
		result.add(message6);

		return result;
	}

	/**
	 * Pairing adds READ_DEVICE_INFO, RECEIVE_PASSWORD and a broadcast-ID write ahead of the
	 * random-number handshake. It then adds the same optional writes as A2 sync and ends with
	 * PROCESSING_PAIRED_RESULTS instead of the uploaded-results step.
	 */
	private static Queue<ProtocolMessage> createWechatPairingQueue(LsDeviceInfo deviceInfo) {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS, null);
		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.RECEIVE_PASSWORD, null);
		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_BROADCAST_ID,
				ProtocolParams.getBroadcastIdCommand());
		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.RECEIVE_RANDOM_NUMBER, null);
		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.WRITE_XOR_RESULTS, null);
		ProtocolMessage message8 = new ProtocolMessage(OperatingDirective.WRITE_UTC_TIME, ProtocolParams.getUtcTimeCommand());
		ProtocolMessage message9 = new ProtocolMessage(OperatingDirective.WRITE_DISCONNECT, ProtocolParams.getDisconnectCommand());
		ProtocolMessage message10 = new ProtocolMessage(OperatingDirective.PROCESSING_PAIRED_RESULTS, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);
		result.add(message6);
		result.add(message7);
		result.add(message8);

		byte[] userInfoBytes = getUserInfoBytes(deviceInfo);
		byte[] alarmClockBytes = getAlarmClockBytes(deviceInfo);
		byte[] vibrationVoiceBytes = getVibrationVoiceBytes(deviceInfo);
		if (alarmClockBytes != null) {
			ProtocolMessage alarmClockMessage = new ProtocolMessage(OperatingDirective.WRITE_ALARM_CLOCK,
					alarmClockBytes);
			result.add(alarmClockMessage);
		}
		if (userInfoBytes != null) {
			ProtocolMessage userInfoMessage = new ProtocolMessage(OperatingDirective.WRITE_USER_INFO, userInfoBytes);
			result.add(userInfoMessage);
		}
		if (vibrationVoiceBytes != null) 
		{
			ProtocolMessage vibrationVoiceMessage = new ProtocolMessage(OperatingDirective.WRITE_VIBRATION_VOICE,
					vibrationVoiceBytes);
			result.add(vibrationVoiceMessage);
		}
		if("04".equals(deviceInfo.getDeviceType())){
			appendUserConfig(deviceInfo,result);
		}

		result.add(message9);
		result.add(message10);

		return result;
	}

	/**
	 * The kitchen sequence has no handshake, time write or disconnect: connect, read info, enable
	 * the kitchen-specific notify, then process uploads.
	 */
	private static Queue<ProtocolMessage> createKitchenQueue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE, null);

		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.PROCESSING_UPLOADED_RESULTS, null);
		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);

		return result;
	}


	/**
	 * A3 / A3.1 / A3.3 协议的配对队列
	 */
	private static Queue<ProtocolMessage> createGenericPairingQueue(LsDeviceInfo deviceInfo) {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();

		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);
		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);
		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS, null);
		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.RECEIVE_PASSWORD, null);
		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.WRITE_BROADCAST_ID,
				ProtocolParams.getBroadcastIdCommand());
		ProtocolMessage message6 = new ProtocolMessage(OperatingDirective.RECEIVE_RANDOM_NUMBER, null);
		ProtocolMessage message7 = new ProtocolMessage(OperatingDirective.WRITE_XOR_RESULTS, null);
		// The bind-user-number step sets this queue apart from createWechatPairingQueue. It is
		// placed after the XOR result and carries no payload.
		ProtocolMessage message8 = new ProtocolMessage(OperatingDirective.WRITE_BIND_USER_NUMBER, null);
		ProtocolMessage message9 = new ProtocolMessage(OperatingDirective.WRITE_UTC_TIME, ProtocolParams.getUtcTimeCommand());
		ProtocolMessage message10 = new ProtocolMessage(OperatingDirective.WRITE_DISCONNECT, ProtocolParams.getDisconnectCommand());
		ProtocolMessage message11 = new ProtocolMessage(OperatingDirective.PROCESSING_PAIRED_RESULTS, null);

		result.add(message1);
		result.add(message2);
		result.add(message3);
		result.add(message4);
		result.add(message5);
		result.add(message6);
		result.add(message7);
		result.add(message8);


		byte[] userInfoBytes = getUserInfoBytes(deviceInfo);

		ProtocolMessage userInfoMessage;

		// Unlike the sync builders, this pairing queue never omits the user-info write. When the
		// helper gives null, for example for device type "04" or when no user info is stored, a
		// default payload is written instead.
		if (userInfoBytes != null) {
			userInfoMessage = new ProtocolMessage(
					OperatingDirective.WRITE_USER_INFO,
					userInfoBytes);
		} else {
			// 没有用户信息时写入默认的用户信息
			byte[] bytes=new byte[15];
			// The default is a 15-byte array with 0x51 in the first byte and zero in every other
			// byte; setting the second byte to 0x00 restates the value a new Java array already
			// has.
			bytes[0]=0x51;
			bytes[1]=0x00;
			userInfoMessage = new ProtocolMessage(
					OperatingDirective.WRITE_USER_INFO,
					bytes);
		}

		result.add(userInfoMessage);

		// Time, disconnect and paired-result processing always end the generic pairing queue.
		result.add(message9);
		result.add(message10);
		result.add(message11);

		return result;
	}

	/**
	 * This queue adds UTC time before notifications are enabled, the reverse of the order the
	 * messages are created in. No random-number handshake or disconnect follows.
	 */
	private static Queue<ProtocolMessage> createGenericFatQueue() {
		Queue<ProtocolMessage> result = new LinkedList<ProtocolMessage>();
		ProtocolMessage message1 = new ProtocolMessage(OperatingDirective.CONNECT_DEVICE, null);

		ProtocolMessage message2 = new ProtocolMessage(OperatingDirective.READ_DEVICE_INFO, null);

		ProtocolMessage message3 = new ProtocolMessage(OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS, null);

		ProtocolMessage message4 = new ProtocolMessage(OperatingDirective.WRITE_UTC_TIME, ProtocolParams.getUtcTimeCommand());


		ProtocolMessage message5 = new ProtocolMessage(OperatingDirective.PROCESSING_UPLOADED_RESULTS, null);

		result.add(message1);
		result.add(message2);
		result.add(message4);
		result.add(message3);
		result.add(message5);

		return result;
	}


	/**
	 * Returns the stored weight user info bytes only for device types "01" and "02". A null user
	 * info, a null or empty type, or any other type gives null. deviceInfo must be non-null
	 * because getDeviceType is called on it; the public entry points check this. Both branches
	 * return the same getBytes() result and differ only in their log text.
	 */
	private static byte[] getUserInfoBytes(LsDeviceInfo deviceInfo) {

		WeightUserInfo scaleUserInfo = DeviceConfigManager.getInstance().getWeightUserInfo(deviceInfo, OperatingMode.SYNC_DATA);
		String deviceType = deviceInfo.getDeviceType();

		if (scaleUserInfo == null || deviceType == null || deviceType.length() == 0) {
			return null;
		}

		if (deviceType.equals("02")) {

			BleLog.log(ProtocolQueueFactory.class, "custom  fat scale user info : " + scaleUserInfo.toString(),
					3);

			return scaleUserInfo.getBytes();
		}
		if (deviceType.equals("01")) {
			BleLog.log(ProtocolQueueFactory.class, "custom user info : " + scaleUserInfo.toString(), 3);
			return scaleUserInfo.getBytes();
		}

		return null;
	}

	/**
	 * Gives alarm-clock bytes only for device type "04", logging at level 3 when it does; every
	 * other case returns null.
	 */
	private static byte[] getAlarmClockBytes(LsDeviceInfo deviceInfo) {

		PedometerAlarmClock pedometerAlarmClock = DeviceConfigManager.getInstance()
				.getPedometerAlarmClock(deviceInfo, OperatingMode.SYNC_DATA);
		String deviceType = deviceInfo.getDeviceType();
		if (pedometerAlarmClock == null || deviceType == null || deviceType.length() == 0) {
			return null;
		}
		if (deviceType.equals("04")) {
			BleLog.log(ProtocolQueueFactory.class, "write pedometer alarm clock...", 3);
			return pedometerAlarmClock.getBytes();
		}
		return null;
	}

	/**
	 * 此处增加震动信息
	 */
	private static byte[] getVibrationVoiceBytes(LsDeviceInfo deviceInfo)
	{
		// Gives vibration bytes only for type "01"; a missing setting, an empty type or any other
		// type returns null.
		VibrationVoice vibrationVoice=DeviceConfigManager.getInstance().getVibrationVoice(deviceInfo, OperatingMode.SYNC_DATA);
		String deviceType=deviceInfo.getDeviceType();
		if(vibrationVoice==null||deviceType==null||deviceType.length()==0)
		{
			return null;
		}
		if(deviceType.equals("01")) //体重秤
		{
			BleLog.log(ProtocolQueueFactory.class, "write weight scale vibration voice...", 3);
			return vibrationVoice.getBytes();
		}
		return null;
	}



}
