/*
 * Runs one Bluetooth LE session with a pedometer-type device: it answers the device's packets and
 * sends it pushes. Packets arrive either as DeviceDataPackage objects in processReturnedData or as
 * hex-string frames in handleWechatResponse. In both paths currentStep, advanced through
 * nextStep(), decides whether a packet counts as logon, setup or measured data. Every reply and
 * push is queued in the shared responseQueue, and a write starts only when the worker isn't busy.
 * Timeout tasks run on a private HandlerThread, and resetState and disconnect undo the flags,
 * tasks and queue that connect sets up.
 */
package com.calrovia.ble.connect.scale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.calrovia.ble.OnDeviceReadListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerVoltage;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.SportsModeData;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bean.constant.SportsMode;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.gatt.BaseDeviceWorker;
import com.calrovia.ble.gatt.CharacteristicTask;
import com.calrovia.ble.gatt.GattCallback;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.ErrorRecord;
import com.calrovia.ble.log.report.bean.LogInfo;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.sync.SyncTimeouts;
import com.calrovia.ble.command.DeviceDataPackage;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.command.ResponseType;
import com.calrovia.ble.protocol.sync.ConnectionCallback;
import com.calrovia.ble.protocol.sync.ConnectionManager;
import com.calrovia.ble.protocol.sync.PacketParser;
import com.calrovia.ble.push.DeviceConfigManager;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.util.BleUtils;
import com.calrovia.ble.util.ProtocolParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class PedometerProtocol extends BaseDeviceWorker {
	// Chooses the write UUIDs in sendPacket, the branches in handleWechatResponse and the push
	// senders, and push permission. connectProtocolType, filled in by connect, is a separate
	// field.
	ProtocolType protocolType;
	// Both callbacks hold this worker. connectCallback is handed to the base-class connect calls,
	// and protocolListener is given to each new ConnectionManager.
	private GattCallback connectCallback = new PedometerGattCallback(this);
	private ConnectionCallback protocolListener = new PedometerSyncCallback(this);
	BluetoothDevice device;
	// Replaced on every connect call and used by every buildPacket call, so it must not be used
	// before the first connect.
	ConnectionManager packetSender;
	// Last device packet stored by processReturnedData or handleDataCommand; the logon reply in
	// handleNextFlow reuses its serial number and command version.
	DeviceDataPackage lastCommand;
	HandlerThread handlerThread;
	// Runs on handlerThread's looper; the connect, reconnect and voltage-read tasks below are
	// posted to it and removed from it.
	Handler handler;
	ProtocolType connectProtocolType;
	// Copy of the connect argument. It lets WECHAT pedometers start on the call-service filter
	// and, together with CALL_SERVICE, allows the alarm-clock push status update.
	boolean pushEnabled;
	boolean connected;
	boolean released;
	boolean connecting;
	// Set when a voltage read is requested and cleared by resetState.
	boolean readPending;
	// True once characteristics are enabled. ANCS and call pushes are refused while it is false,
	// and resetState reports the call service unavailable only if it was true.
	boolean characteristicEnabled;
	// Cached reading; readDeviceVoltage answers from it without a GATT read while isValid() holds.
	PedometerVoltage voltage = null;
	OnDeviceReadListener readListener;
	Runnable voltageReadTimeout = new VoltageTimeoutTask(this);
	Runnable connectTimeout = new ConnectTimeoutTask(this);
	Runnable reconnectTask = new ReconnectTask(this);
	// Set by enableMeasuredDataCharacteristic so the next SET_INDICATE_FOR_CHARACTERISTICS step
	// enables only user-defined services; cleared by connect and resetState.
	boolean userDefinedSync;
	// Set once the auth reply has been queued in handleWechatResponse, and cleared at the start of
	// the characteristic step.
	boolean authenticated;
	// Gates the logon step in processReturnedData, the follow-up after the auth reply and the
	// start of call-message writes. It is cleared by connect and by the characteristic step.
	boolean flowReady;
	// Packet command of the last device packet, passed to every buildPacket call. onPushMessage
	// refuses config queries unless it equals "AA01".
	String packetCommand;
	Object pendingResult;

	// Clears push, connection and voltage state, then creates the thread whose looper runs all
	// timeout tasks of this worker.
	public PedometerProtocol(String address, LsDeviceInfo deviceInfo, Context context) {
		super.initialize(address, deviceInfo, context);
		this.retryCount = 0;
		pushEnabled = false;
		connecting = false;
		pendingData = null;
		pendingResult = null;
		characteristicEnabled = false;
		voltage = null;
		handlerThread = new HandlerThread("PedometerProtocolHandler");
		handlerThread.start();
		// getLooper needs the thread started just above, since it returns null for a thread that
		// isn't alive; the priority is raised only afterwards.
		handler = new ConnectHandler(this, handlerThread.getLooper());
		handlerThread.setPriority(Thread.MAX_PRIORITY);
	}

	// Answers a sports-mode notification only when it parses, its status is 0 and its request type
	// is RUNNING_LOCUS; every other case is logged as a warning and gets no reply. The reply
	// carries the app key and reuses the request's serial number and command version.
	private void handleSportsModeCommand(DeviceDataPackage dataPkg) {
		String sportsCmd = dataPkg.getData();
		// For packet command "AA01" the first four hex characters of the data are skipped, so data
		// "0A0B0C0D" is parsed as "0C0D".
		if ("AA01".equalsIgnoreCase(dataPkg.getPacketCommand()))
			sportsCmd = dataPkg.getData().substring(4);
		SportsModeData sportsData = BleUtils.parseSportsMode(sportsCmd);
		// has exception
		if (sportsData == null) {
			LogInfo error = buildStatisticInfo(deviceAddress, "failed to parse sports mode,has exception...", BleActionEventType.Warning_Message,
					null, false);
			writeLog(error);
			return;
		}
		if (sportsData.getSportStatus() != 0) {
			LogInfo error = buildStatisticInfo(deviceAddress, "no permission to get the sport status,is end >>" + sportsData.toString(),
					BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			return;
		}
		if (sportsData.getRequestType() != SportsMode.RUNNING_LOCUS.getValue()) {
			LogInfo error = buildStatisticInfo(deviceAddress, "no permission to check gps status,undefine >>" + sportsData.toString(),
					BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			return;
		}
		// send back sports data
		String packetCmd = dataPkg.getCommandVersion();
		String packetNumber = dataPkg.getPacketSerialNumber();
		byte[] sportsDatas = ProtocolParams.buildSportsParams(packetCmd, DeviceConfigManager.getInstance().getAppKey(), SportsMode.RUNNING_LOCUS);
		byte[] sportsBb = this.packetSender.buildPacket(packetNumber, sportsDatas, packetCommand);
		sendPacket(sportsBb, false, PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_A5_DATA_CONFIRM);
	}

	// Executes one step of the connection flow as chosen by nextStep(); a null step ends the flow
	// with no action. A READ_DEVICE_INFO step is skipped by recursing with the step after it.
	void handleNextFlow(OperatingDirective nextDirective) {
		if (nextDirective == null) {
			return;
		}
		if (nextDirective == OperatingDirective.READ_DEVICE_INFO) {
			handleNextFlow(nextStep());
			return;
		}

		// The characteristic step clears the logon state, so auth and flowReady must be reached
		// again before data is handled on this link.
		if (nextDirective == OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS) {
			// reset
			packetCommand = null;
			characteristicEnabled = false;
			authenticated = false;
			this.flowReady = false;
			// A stored call service for this address switches the filter to CALL_SERVICE, unless a
			// user-defined sync overrides it just below.
			if (BleConfigManager.getInstance().hasCallService(deviceAddress)) {
				serviceType = GattServiceType.CALL_SERVICE;
			}

			// For a user-defined sync the candidates come from characteristicQueue. serviceType
			// goes back to ALL after filtering, and characteristicEnabled is set before enabling,
			// so ANCS and call pushes are not refused during the sync.
			if (userDefinedSync) {
				serviceType = GattServiceType.USER_DEFINED;
				serviceQueue = BleUtils.filterServicesByGattType(characteristicQueue, serviceType);
				// reset parameter
				serviceType = GattServiceType.ALL;
				characteristicEnabled = true;
			} else if (GattServiceType.CALL_SERVICE == serviceType || GattServiceType.USER_DEFINED == serviceType) {
				serviceQueue = BleUtils.filterServicesByGattType(serviceQueue, serviceType);
			}
			// When serviceType is ALL, neither filter runs and serviceQueue is enabled as it is.
			enableCharacteristics(serviceQueue, null);
			return;
		}

		switch (nextDirective) {
		case WRITE_AUTH_RESPONSE:
			BleLog.log(this, "Reply logon request..........", 3);
			// build new packet
			byte[] command = ProtocolParams.buildCommandBytes("01", lastCommand.getCommandVersion());
			String packetNumber = lastCommand.getPacketSerialNumber();
			// build response packet
			byte[] resData = this.packetSender.buildPacket(packetNumber, command, packetCommand);
			// write packet
			sendPacket(resData, false, PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_A5_AUTH);
			break;
		case WRITE_AUTH_RESPONSE_FOR_WECHAT:
			// Both of these steps peek at the head of responseQueue rather than removing it, so
			// the packet stays queued while it is being written.
			this.currentResponsePacket = (ResponsePacket) responseQueue.peek();
			writeResponsePacket(currentResponsePacket);
			break;
		case WRITE_INIT_RESPONSE_FOR_WECHAT:
			this.currentResponsePacket = (ResponsePacket) responseQueue.peek();
			writeResponsePacket(currentResponsePacket);
			break;
		case WAITING_TO_RECEIVE_DATA:
			BleLog.log(this, "waiting to receive the measure data ...", 2);
			break;
		// Any other step is treated as a flow error and ends the session with CANCEL.
		default:
			BleLog.log(this, "Error,failed to handle next working flow..." + getFlowName(), 3);
			resetState(DisconnectStatus.CANCEL);
			break;
		}
	}

	// Parses a hex frame whose first 16 hex characters (8 bytes) are the header: characters 4 to 8
	// give the total length in bytes, 8 to 12 the type and 12 to 16 the sequence. Frames shorter
	// than the header, or with a length that doesn't fit, are logged and end the session.
	void handleWechatResponse(String response) {
		// Spaces are removed first so offsets count hex digits only; "FE 01" becomes "FE01".
		String packetData = response.replace(" ", "");
		if (packetData.length() < 16) {
			LogInfo error = buildStatisticInfo(deviceAddress, "failed to parse wechat response packet,length error >>" + packetData,
					BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			resetState(DisconnectStatus.CANCEL);
			return;
		}
		String typeStr = packetData.substring(8, 12);
		// A type field of "2711" parses to 10001, the first case below.
		int type = Integer.valueOf(typeStr, 16);
		Log.i(PedometerProtocol.class.getSimpleName(), "type=" + type);
		String sequence = packetData.substring(12, 16);
		// Example: length field "0014" is 20 bytes, giving (20 - 8) * 2 = 24 body characters,
		// taken from index 16 to 40; the frame therefore needs at least 40 characters.
		int dataLength = (Integer.valueOf(packetData.substring(4, 8), 16) - 8) * 2;
		if (dataLength < 0 || dataLength > packetData.length() - 16) {
			LogInfo error = buildStatisticInfo(deviceAddress, "failed to parse wechat response packet,length error >>" + packetData,
					BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			resetState(DisconnectStatus.CANCEL);
			return;
		}
		String dataStr = packetData.substring(16, 16 + dataLength);
		List<String> responses = new ArrayList<String>();
		// Type values other than the three cases below are ignored.
		switch (type) {
		// Type 10001 is answered with an auth response built from the sequence. If flowReady is
		// already true, the next step must be WRITE_AUTH_RESPONSE_FOR_WECHAT, or the session is
		// cancelled.
		case 10001:
			responses = PacketParser.buildAuthResponse(sequence);
			if (responses != null && responses.size() != 0) {
				sendWechatPackets(responses, ResponseType.RESPONSE_WECHAT_AUTH);
				this.authenticated = true;
				if (flowReady) {
					OperatingDirective nextDirective = nextStep();
					this.currentStep = nextDirective;
					if (nextDirective == OperatingDirective.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
						this.currentResponsePacket = (ResponsePacket) responseQueue.peek();
						writeResponsePacket(currentResponsePacket);
					} else {
						LogInfo error = buildStatisticInfo(deviceAddress, "next step is error when receive auth pqcket...",
								BleActionEventType.Program_Exception, null, false);
						writeLog(error);
						resetState(DisconnectStatus.CANCEL);
					}
				}
			} else {
				LogInfo error = buildStatisticInfo(deviceAddress, "failed to get auth response with protobuf,is null...",
						BleActionEventType.Program_Exception, null, false);
				writeLog(error);
				resetState(DisconnectStatus.CANCEL);
			}
			break;
		// Type 10002 carries data and is accepted only once the flow reaches
		// WAITING_TO_RECEIVE_DATA, stepping there first from WRITE_INIT_RESPONSE_FOR_WECHAT.
		// WECHAT_PEDOMETER and WECHAT_CALL_PEDOMETER use different body handlers, and after each
		// one the queue head is written if the worker is idle.
		case 10002:
			if (currentStep == OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT)
				this.currentStep = nextStep();
			if (currentStep == OperatingDirective.WAITING_TO_RECEIVE_DATA) {
				// callback if ready to receive
				if (ProtocolType.WECHAT_PEDOMETER == protocolType)

				{
					handleWechatPedometerData(dataStr, sequence);

					if (!isBusy() && responseQueue != null) {
						this.currentResponsePacket = (ResponsePacket) responseQueue.peek();
						writeResponsePacket(currentResponsePacket);
					}
				} else if (ProtocolType.WECHAT_CALL_PEDOMETER == protocolType) {
					handleWechatDataPacket(dataStr, sequence);

					if (!isBusy() && responseQueue != null) {
						this.currentResponsePacket = (ResponsePacket) responseQueue.peek();
						writeResponsePacket(currentResponsePacket);
					}

				} else {
					String msg = "undefine protocol,reject connection..." + protocolType;
					LogInfo error = buildStatisticInfo(deviceAddress, msg, BleActionEventType.Warning_Message, null, false);
					writeLog(error);
					resetState(DisconnectStatus.CANCEL);
				}
			} else {
				LogInfo error = buildStatisticInfo(deviceAddress, "no login packet were received,reject connection...",
						BleActionEventType.Warning_Message, null, false);
				writeLog(error);
				resetState(DisconnectStatus.CANCEL);
			}
			break;
		// Type 10003 marks the link connected and notifies listeners before the init reply is
		// queued. If the flow is waiting at WRITE_INIT_RESPONSE_FOR_WECHAT, that step is then
		// executed.
		case 10003:
			this.connected = true;
			notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
			responses = PacketParser.buildInitResponse(sequence);
			if (responses != null && responses.size() != 0) {
				sendWechatPackets(responses, ResponseType.RESPONSE_WECHAT_INIT);
				// if have init
				if (currentStep == OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT) {
					handleNextFlow(currentStep);
				}
			} else {
				LogInfo error = buildStatisticInfo(deviceAddress, "failed to get init response with protobuf,is null...",
						BleActionEventType.Program_Exception, null, false);
				writeLog(error);
				resetState(DisconnectStatus.CANCEL);
			}
			break;
		}
	}

	// Queues call-state packets on the ANCS write characteristic. A ringing state sends the
	// packets built from the caller number, and any other state sends one fixed packet. The queue
	// head is written only if the worker is idle and flowReady is set; otherwise the packets wait
	// in responseQueue.
	private void sendCallMessage(String callNumber, PhoneState phoneState) {
		List<String> ancses = null;
		UUID serviceUuid = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
		UUID writeUuid = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
		PacketProfile profile = PacketProfile.PUSH_CALL_MESSAGE;
		ResponseType type = ResponseType.RESPONSE_CALL_MESSAGE;
		if (phoneState == PhoneState.RINGING) {
			ancses = ConnectionManager.buildCallMessages(callNumber);
			// A null list from buildCallMessages queues nothing and is only logged.
			if (ancses != null) {
				ErrorRecord error = new ErrorRecord();
				error.setStartTime(System.currentTimeMillis());
				error.setErrorCount(1);
				for (String ancse : ancses) {
					// Each message is a hex string, converted to bytes before queueing.
					byte ancsPkcs[] = BleUtils.hexToBytes(ancse.toCharArray());
					queueResponseData(ancsPkcs, serviceUuid, writeUuid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, type);
				}
				if (!isBusy() && flowReady && responseQueue != null && responseQueue.size() > 0) {
					this.currentResponsePacket = (ResponsePacket) responseQueue.remove();
					writeResponsePacket(currentResponsePacket);
				}
			} else {
				BleLog.log(this, "Warning,failed to send telephony call message to device..reason call message" + ancses, 1);
			}
		} else {
			byte[] callStatePacket = new byte[] { 0x01, 0x04, 0x01, 0x02, 0x00, 0x03 };
			queueResponseData(callStatePacket, serviceUuid, writeUuid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, type);
			if (!isBusy() && flowReady && responseQueue != null && responseQueue.size() > 0) {
				this.currentResponsePacket = (ResponsePacket) responseQueue.remove();
				writeResponsePacket(currentResponsePacket);
			}
		}
	}

	// Decodes a data body for the call pedometer; its first two hex characters select the profile.
	// Daily measurement, device info and sleep profiles get no confirmation or callback here.
	// Other supported profiles are confirmed with the sequence number and passed to
	// onDataReceived, while unsupported ones are only logged.
	private void handleWechatDataPacket(String dataStr, String serialNumber) {
		byte[] writebytes = BleUtils.hexStringToBytes(dataStr);
		String body = "";
		String command = "";
		// With a null byte array or an empty body, command stays empty and is looked up as such.
		if (writebytes != null) {
			body = PacketParser.decodePayload(writebytes);
			if (body != null && body.length() != 0)
				command = body.substring(0, 2);
		}
		List<String> responses = new ArrayList<String>();
		PacketProfile profile = PacketParser.getProfileByCode(command);
		int cmdCode = profile.getCommndValue();
		String hexCmdCode = Integer.toHexString(cmdCode);
		if (PacketProfile.DAILY_MEASUREMENT_DATA != profile && PacketProfile.PEDOMETER_DEVIE_INFO != profile
				&& PacketProfile.SLEEP_DATA != profile) {
			if (PacketProfile.PEDOMETER_DATA_80 == profile) {
				// set the real weight when pedometer require
				PedometerUserInfo userInfo = DeviceConfigManager.getInstance().getUserInfo(deviceAddress);
				List<String> packets;
				if (userInfo != null) {
					String userBody = PacketParser.buildUserInfoPayload("80", userInfo.getWeight(), userInfo.getHeight(),
							userInfo.getWeekTargetSteps(), 0);
					packets = PacketParser.buildResponse(serialNumber, true, userBody);
					BleLog.log(this, "Response for 80 with user info>> " + packets, 3);
				} else {
					packets = PacketParser.buildResponse(serialNumber, true, command);
					BleLog.log(this, "Response for 80 without user info>> " + packets, 3);
				}
				sendWechatPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
				if (this.getBleConnection() != null)
					this.getBleConnection().onDataReceived(deviceInfo, body, profile);
			} else if (PacketParser.isSupportedProfile(profile)) {
				if (PacketProfile.PEDOMETER_DATA_8C == profile) {
					// For the 8C profile, the two hex characters after the command choose which
					// push profile is marked on the push manager. "92" maps to the call-remind
					// push and any other value to the alarm-clock push; body "8C92..." selects
					// PUSH_CALLS_TO_REMIND_TO_PEDOMETER.
					String alarmSign = body.substring(2, 4);
					List<String> alarmResponses = PacketParser.buildResponseWithSub(serialNumber, true, command, alarmSign);
					PacketProfile pushProfile = PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER;
					if ("92".equalsIgnoreCase(alarmSign)) {
						pushProfile = PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
					}
					// update alarm push status
					getPushManager().notifyPushType(deviceAddress, pushProfile);
					responses = alarmResponses;
				} else {
					responses = PacketParser.buildResponse(serialNumber, true, command);
				}
				sendWechatPackets(responses, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
				if (this.getBleConnection() != null)
					this.getBleConnection().onDataReceived(deviceInfo, body, profile);
			} else {
				BleLog.log(this, "Error,failed to parse wechat call pedometer data..." + dataStr, 1);
			}
		}
	}

	// Queues each string on the WECHAT write characteristic after stripping square brackets, so
	// "[0A1B]" becomes "0A1B". It never starts a write itself, and a null or empty list queues
	// nothing.
	private void sendWechatPackets(List<String> responses, ResponseType responseType) {
		if (responses != null && responses.size() > 0) {
			UUID serviceUuid = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
			UUID writeUuid = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
			for (int i = 0; i < responses.size(); i++) {
				queueResponseText(responses.get(i).toString().replace("[", "").replace("]", ""), serviceUuid, writeUuid,
						BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.PACKET_RESPONSE_COMMAND, responseType);
			}
		}
	}

	// Queues one packet under the instance lock. If the worker is idle, it then removes and writes
	// the queue head, which may be an earlier packet than this one. isAncs selects the ANCS
	// characteristic; otherwise protocolType picks the A5 or WECHAT UUIDs.
	@SuppressLint("InlinedApi")
	private void sendPacket(byte[] data, boolean isAncs, PacketProfile profile, ResponseType responType) {
		synchronized (this) {
			UUID serviceUuid = null;
			UUID writeUuid = null;
			if (isAncs) {
				serviceUuid = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
				writeUuid = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
			} else {
				// For protocol types not listed, both UUIDs stay null when passed to queueResponseData.
				if (protocolType == ProtocolType.A5) {
					serviceUuid = BleUuids.PEDOMETER_SERVICE_UUID_A5;
					writeUuid = BleUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID;
				} else if (protocolType == ProtocolType.WECHAT_PEDOMETER || protocolType == ProtocolType.WECHAT_CALL_PEDOMETER
						|| protocolType == ProtocolType.WECHAT_WEIGHT_SCALE) {
					serviceUuid = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
					writeUuid = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
				} else {
					// no match
				}
			}
			queueResponseData(data, serviceUuid, writeUuid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, responType);
			// update the responseQueue if not responsed
			if (!isBusy() && responseQueue != null && responseQueue.size() > 0) {
				this.currentResponsePacket = (ResponsePacket) responseQueue.remove();
				writeResponsePacket(currentResponsePacket);
			}
		}
	}

	// Stores the state, then tells the listener. Failure and disconnection first mark the call
	// service unavailable. During SYNC_DATA, if the flow stood at CONNECT_DEVICE or
	// SET_INDICATE_FOR_CHARACTERISTICS, the method returns there and the listener gets no
	// onConnectStateChanged. States other than success, failure and disconnection are only stored.
	void notifyConnectState(DeviceConnectState connectState) {
		setConnectState(connectState);
		if (DeviceConnectState.CONNECTED_FAILED == connectState || DeviceConnectState.DISCONNECTED == connectState) {
			if (getBleConnection() != null) {
				getBleConnection().onServiceStateChanged(deviceAddress, CallerServiceState.UNAVAILABLE);
			}

			if (operatingMode == OperatingMode.SYNC_DATA) {
				if (this.currentStep == OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS) {
					return;
				} else if (this.currentStep == OperatingDirective.CONNECT_DEVICE) {
					return;
				}
			}
		}
		if ((DeviceConnectState.CONNECTED_SUCCESS == connectState || DeviceConnectState.DISCONNECTED == connectState ||
				DeviceConnectState.CONNECTED_FAILED == connectState) &&
				this.getBleConnection() != null) {
			getBleConnection().onConnectStateChanged(getDeviceAddress(), connectState, this);
		}
	}

	// Ends a session. It drops any pending voltage read, cancels the three handler tasks, resets
	// retries and drains responseQueue, and it reports the call service unavailable if
	// characteristics were enabled. REQUEST is the reason disconnect() passes after calling
	// requestDisconnect, so disconnect(reason) is skipped for it. Every reason ends by removing
	// this address's connection record.
	@SuppressLint("NewApi")
	void resetState(DisconnectStatus reason) {
		// clear read
		this.readListener = null;
		this.readPending = false;
		userDefinedSync = false;
		// cancel the task
		cancelReconnectTask();
		cancelConnectTask();
		cancelReadTask();

		connecting = false;
		this.retryCount = 0;
		// Queued pushes of certain kinds are reported to the push manager as the queue is drained.
		cancelPendingCommands();
		// clear all staff
		if (this.characteristicEnabled && getBleConnection() != null) {
			this.characteristicEnabled = false;
			getBleConnection().onServiceStateChanged(deviceAddress, CallerServiceState.UNAVAILABLE);
		}
		if (DisconnectStatus.REQUEST != reason) {
			disconnect(reason);
		}
		// remove record from cache
		DeviceConfigManager.getInstance().removeConnection(deviceAddress);
	}

	// Confirms a measured-data packet according to its command version, parsed as hex ("4B" gives
	// 75) and compared with each profile's command value. Device-info requests get the stored user
	// info, or defaults when none is stored. Sports-mode notifications go to
	// handleSportsModeCommand, and every other command gets a status "01" acknowledgement.
	// Versions that resolve to EXCEPTION are logged and get no reply.
	@SuppressLint("InlinedApi")
	void handleDataCommand(DeviceDataPackage dataPkg) {
		String packetCmd = dataPkg.getCommandVersion();
		String packetNumber = dataPkg.getPacketSerialNumber();
		PacketProfile profile = ConnectionManager.resolveProfile(packetCmd);
		if (profile == PacketProfile.EXCEPTION) {
			LogInfo error = buildStatisticInfo(deviceAddress, "failed to parse data package command,has exception..." + dataPkg.toString(),
					BleActionEventType.Warning_Message, null, true);
			writeLog(error);
			return;
		}
		int cmdCode = Integer.parseInt(packetCmd, 16);
		// Stored before the reply so that buildPacket here, and later pushes, use this packet's
		// command.
		lastCommand = dataPkg;
		// store for next command
		packetCommand = lastCommand.getPacketCommand();

		if (PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue() == cmdCode) {
			PedometerUserInfo userInfo = DeviceConfigManager.getInstance().getUserInfo(deviceAddress);
			if (userInfo == null)
				userInfo = ProtocolParams.defaultUserInfo();
			byte[] userInfoData = ProtocolParams.buildUserInfoBytes(userInfo);
			byte[] bytes = this.packetSender.buildPacket(packetNumber, userInfoData, packetCommand);
			sendPacket(bytes, false, PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_A5_DATA_CONFIRM);
		} else if (PacketProfile.SPORTS_MODE_NOTIFY.getCommndValue() == cmdCode) {
			handleSportsModeCommand(dataPkg);
		} else {
			byte[] command = ProtocolParams.buildCommandBytes("01", packetCmd);
			byte[] bytes = this.packetSender.buildPacket(packetNumber, command, packetCommand);
			sendPacket(bytes, false, PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_A5_DATA_CONFIRM);
		}
	}

	// A packet of the device: the logon request once characteristics are enabled, then measured
	// data, each confirmed and passed on.
	void processReturnedData(DeviceDataPackage dataPkg) {
		if (currentStep == OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS && flowReady) {
			lastCommand = dataPkg;
			packetCommand = dataPkg.getPacketCommand();
			handleNextFlow(nextStep());
		} else if (currentStep == OperatingDirective.WAITING_TO_RECEIVE_DATA) {
			handleDataCommand(dataPkg);
			callbackDataPackage(dataPkg);
		} else {
			writeLog(buildStatisticInfo(deviceAddress, "no permission to handle data package,flow >>" + getFlowName(),
					BleActionEventType.Warning_Message, null, false));
		}
	}

	// For WECHAT_CALL_PEDOMETER, the first byte of the push data is set and the packets are queued
	// and started. For A5, the data is wrapped with serial "8000" and sent through sendPacket.
	// Other protocols send nothing.
	private void sendRemindPush(BasePushMessage msgObj) {
		byte[] data = msgObj.getPushData();
		if (ProtocolType.WECHAT_CALL_PEDOMETER == protocolType) {
			// build alarm clock push
			data[0] = (byte) 0x92;
			List<String> packets = PacketParser.buildPushPackets(data);
			sendWechatPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			// update the responseQueue if not responsed
			if (!isBusy() && responseQueue != null && responseQueue.size() > 0) {
				this.currentResponsePacket = (ResponsePacket) responseQueue.remove();
				writeResponsePacket(currentResponsePacket);
			}
		} else if (ProtocolType.A5 == protocolType) {
			byte[] pushData = this.packetSender.buildPacket("8000", data, packetCommand);
			sendPacket(pushData, false, PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER, ResponseType.RESPONSE_PUSH_COMMAND);
		}
	}

	// Decodes a data body for WECHAT_PEDOMETER; its first two hex characters select the profile.
	// The C7 profile is answered with stored user info when present, with the height multiplied by
	// 100, so 1.75 is sent as 175.0. Other supported profiles get a plain confirmation. Both kinds
	// go on to onDataReceived, and unsupported profiles are only logged.
	private void handleWechatPedometerData(String dataStr, String serialNumber) {
		byte[] writebytes = BleUtils.hexStringToBytes(dataStr);
		String body = "";
		String command = "";
		if (writebytes != null) {
			body = PacketParser.decodePayload(writebytes);
			if (body != null && !body.equals(""))
				command = body.substring(0, 2);
		}
		List<String> responses = new ArrayList<String>();
		PacketProfile profile = PacketParser.getProfileByCode(command);
		if (PacketProfile.PEDOMETER_DATA_C7 == profile) {
			PedometerUserInfo userInfo = DeviceConfigManager.getInstance().getUserInfo(deviceAddress);
			List<String> packets;
			if (userInfo != null) {
				String userBody = PacketParser.buildUserInfoPayload("C7", userInfo.getWeight(), userInfo.getHeight() * 100.0F, userInfo.getWeekTargetSteps(), 0);
				packets = PacketParser.buildResponse(serialNumber, true, userBody);
				BleLog.log(this, "Response for C7 with user info>> " + packets, 3);
			} else {
				packets = PacketParser.buildResponse(serialNumber, true, command);
				BleLog.log(this, "Response for C7 without user info>> " + packets, 3);
			}
			sendWechatPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			if (this.getBleConnection() != null)
				this.getBleConnection().onDataReceived(deviceInfo, body, profile);
		} else if (PacketParser.isSupportedProfile(profile)) {
			responses = PacketParser.buildResponse(serialNumber, true, command);
			sendWechatPackets(responses, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			if (this.getBleConnection() != null)
				this.getBleConnection().onDataReceived(deviceInfo, body, profile);
		} else {
			BleLog.log(this, "Error,failed to parse wechat pedometer data..." + dataStr, 1);
		}
	}

	// Passes a packet's body to listeners. As in handleSportsModeCommand, "AA01" packets lose
	// their first four hex characters. Device config uploads go to the push manager instead of
	// onDataReceived, typed by body characters 2 to 4; body "05030A" yields type code "03".
	void callbackDataPackage(DeviceDataPackage dataPkg) {
		if (dataPkg == null) {
			LogInfo error = buildStatisticInfo(deviceAddress, "failed to call back data package,is null...", BleActionEventType.Warning_Message, null,
					true);
			writeLog(error);
			return;
		}
		String packetCmd = dataPkg.getCommandVersion();
		PacketProfile profile = ConnectionManager.resolveProfile(packetCmd);
		if (profile == PacketProfile.EXCEPTION) {
			LogInfo error = buildStatisticInfo(deviceAddress, "failed to call back data package,has exception...", BleActionEventType.Warning_Message,
					null, true);
			writeLog(error);
			return;
		}
		String bodyStr = "";
		if ("AA01".equalsIgnoreCase(dataPkg.getPacketCommand()))
			bodyStr = dataPkg.getData().substring(4);
		else
			bodyStr = dataPkg.getData();
		if (profile == PacketProfile.UPLOAD_DEVICE_CONFIG_INFO) {
			DeviceConfigInfoType infoType = ProtocolParams.parseConfigInfoType(bodyStr.substring(2, 4));
			// set config info to profile
			getPushManager().notifyConfigInfo(deviceAddress, bodyStr, infoType);
		} else if (this.getBleConnection() != null)
			this.getBleConnection().onDataReceived(deviceInfo, bodyStr, profile);
	}

	// For WECHAT_CALL_PEDOMETER, this queues the message's own packet strings, or default packets
	// when it has none, and writes the head if the worker is idle. The push status is marked only
	// when push was enabled at connect and the call service is in use. For A5, the push data is
	// wrapped with serial "8000" and sent under the message's push type.
	private void sendAlarmClockPush(BasePushMessage pushObj) {
		if (ProtocolType.WECHAT_CALL_PEDOMETER == protocolType) {

			List<String> packets;
			if (pushObj.getPushValues() == null || pushObj.getPushValues().size() == 0) {
				packets = PacketParser.buildDefaultPackets();
			} else {
				packets = pushObj.getPushValues();
			}
			sendWechatPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			// update the responseQueue if not responsed
			if (!isBusy() && responseQueue != null && responseQueue.size() > 0) {
				this.currentResponsePacket = (ResponsePacket) responseQueue.remove();
				writeResponsePacket(currentResponsePacket);
			}
			// update push status
			if (pushEnabled && serviceType == GattServiceType.CALL_SERVICE) {
				getPushManager().notifyPushType(deviceAddress, PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER);
			}
		} else if (ProtocolType.A5 == protocolType) {
			byte[] data = this.packetSender.buildPacket("8000", pushObj.getPushData(), packetCommand);
			sendPacket(data, false, pushObj.getPushType(), ResponseType.RESPONSE_PUSH_COMMAND);
		}
	}

	// Routes a push while holding the instance lock, the same lock sendPacket takes, and Java
	// monitors are reentrant, so the nested call doesn't block. Without permission for this
	// protocol, service type and profile, the push manager is notified with value 8 and nothing is
	// sent.
	private void handlePushCommand(BasePushMessage msgObj) {
		synchronized (this) {
			PacketProfile profile = msgObj.getPushType();
			LogInfo info;
			if (BleUtils.hasPushPermission(protocolType, serviceType, profile)) {
				if (PacketProfile.PUSH_ANCS_MESSAGE == profile)// 发送ance消息
				{
					if (characteristicEnabled) {
						sendPacket(msgObj.getPushData(), true, profile, ResponseType.RESPONSE_CALL_MESSAGE);
					} else {
						info = buildStatisticInfo(deviceAddress, "no permission to send ancs message to device,characteristic no enable...",
								BleActionEventType.Warning_Message, null, true);
						writeLog(info);
					}
				} else if (PacketProfile.PUSH_CALL_MESSAGE == profile) {
					if (characteristicEnabled) {
						PhoneStateMessage callMsg = msgObj.getPhoneStateMessage();
						sendCallMessage(callMsg.getCallNumber(), callMsg.getPhoneState());
					} else {
						info = buildStatisticInfo(deviceAddress, "no permission to send call message to device,characteristic no enable...",
								BleActionEventType.Warning_Message, null, true);
						writeLog(info);
					}

				} else if (PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER == profile) {
					sendAlarmClockPush(msgObj);

				} else if (PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER == profile)// handle
																						// remind
																						// command
				{
					sendRemindPush(msgObj);

				} else {
					// Any other profile is wrapped with serial "8000"; config queries expect
					// RESPONSE_QUERY_MESSAGE, and all the rest expect RESPONSE_PUSH_COMMAND.
					byte[] data = this.packetSender.buildPacket("8000", msgObj.getPushData(), packetCommand);
					ResponseType responseType = ResponseType.RESPONSE_PUSH_COMMAND;
					if (PacketProfile.QUERY_DEVICE_CONFIG_INFO == profile)
						responseType = ResponseType.RESPONSE_QUERY_MESSAGE;

					sendPacket(data, false, profile, responseType);
				}
			} else {
				writeLog(buildLogInfo("no permission to write push command to device with protocol =" + protocolType, 1));
				getPushManager().notifyPushTypeWithValue(deviceAddress, profile, 8);
			}
		}
	}

	// Empties responseQueue, reporting certain dropped packets to the push manager with value 24:
	// A5 push commands, and alarm-clock packets under the two WECHAT pedometer protocols. Because
	// && binds tighter than ||, that protocol test counts only together with the alarm-clock
	// check. A null queue is left alone.
	private void cancelPendingCommands() {
		// clear responses
		if (responseQueue == null)
			return;
		if (responseQueue.size() > 0) {
			while (responseQueue.size() > 0) {
				ResponsePacket response = (ResponsePacket) responseQueue.remove();
				if (response != null) {
					if ((ProtocolType.A5 == protocolType && ResponseType.RESPONSE_PUSH_COMMAND == response.getResponseType())
							|| (ProtocolType.WECHAT_CALL_PEDOMETER == protocolType || ProtocolType.WECHAT_PEDOMETER == protocolType)
							&& PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER == response.getCmdCode()
							) {
						this.getPushManager().notifyPushTypeWithValue(deviceAddress, response.getCmdCode(), 24);
					}
				}
			}
			responseQueue.clear();
		}

	}

	// Besides removing the reconnect task, this sets released; resetState and disconnect both
	// reach it through this call.
	final void cancelReconnectTask() {
		this.released = true;
		if (handler != null)
			handler.removeCallbacks(reconnectTask);
	}

	final void cancelConnectTask() {
		if (handler != null)
			handler.removeCallbacks(connectTimeout);
	}

	// readDeviceVoltage calls this before each read, so an earlier timer cannot fire against the
	// new request.
	final void cancelReadTask() {
		if (handler != null)
			handler.removeCallbacks(voltageReadTimeout);
	}

	@Override
	public String getAddress() {
		return this.deviceAddress;
	}

	// Starts a connection only from OperatingMode.FREE, and only with a device, an address and a
	// service queue present; otherwise it logs and returns. It resets per-session state, creates a
	// fresh ConnectionManager and records the address. After handing off to the base class, it
	// posts connectTimeout for CONNECTION_REQUEST_TIME.
	@Override
	public void connect(BluetoothDevice device, Queue gatts, boolean pushEnabled, OperatingMode operateMode) {
		if (OperatingMode.FREE != this.operatingMode) {
			String msg = "failed to send connect device request,status error=" + operatingMode;
			LogInfo error = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			return;
		}

		if (device == null || device.getAddress() == null || gatts == null) {
			String msg = "failed to send connect device request with BluetoothDevice=" + device;
			LogInfo error = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			return;
		}
		// reset gatt service type
		userDefinedSync = false;
		serviceType = GattServiceType.ALL;
		// init data
		this.packetSender = new ConnectionManager(device.getAddress(), protocolListener);
		this.pushEnabled = pushEnabled;
		packetCommand = null;
		flowReady = false;
		this.device = device;
		// ProtocolType.valueOf throws IllegalArgumentException if the stored protocol string names
		// no constant.
		this.connectProtocolType = ProtocolType.valueOf(deviceInfo.getProtocolType());
		connected = false;
		connecting = true;
		characteristicEnabled = false;

		// if has call service
		if ((ProtocolType.WECHAT_CALL_PEDOMETER == this.connectProtocolType || ProtocolType.WECHAT_PEDOMETER == this.connectProtocolType)
				&& pushEnabled) {
			// With push enabled, both WECHAT pedometer protocols start with the call-service
			// filter, which the characteristic step then applies to serviceQueue.
			serviceType = GattServiceType.CALL_SERVICE;
		}
		// cache the address
		DeviceConfigManager.getInstance().recordAddress(device.getAddress());
		super.connect(device, gatts, connectCallback, operateMode);
		handler.postDelayed(connectTimeout, SyncTimeouts.CONNECTION_REQUEST_TIME);
	}

	// Answers from the cached voltage if it is valid; otherwise it reads the characteristic that
	// findAncsService picks from characteristicQueue. The status check rejects only when the state
	// isn't CONNECTED_SUCCESS and the step isn't WAITING_TO_RECEIVE_DATA, so either one alone is
	// enough to continue. A rejection, or finding no characteristic, calls back with (null, -1,
	// -1).
	public void readDeviceVoltage(OnDeviceReadListener listener) {
		LogInfo error;
		cancelReadTask();
		if (voltage != null && voltage.isValid()) {
			listener.onDeviceVoltageValue(voltage.getSourceData(), voltage.getFlag(), voltage.getValue());
		} else {
			if (this.getConnectState() != DeviceConnectState.CONNECTED_SUCCESS
					&& this.currentStep != OperatingDirective.WAITING_TO_RECEIVE_DATA) {
				String msg = "failed to read device voltage,status error >> " + this.getConnectState() + " ;flow >> " + this.currentStep;
				error = buildStatisticInfo(this.deviceAddress, msg, BleActionEventType.Read_Character, null, false);
				writeLog(error);
				listener.onDeviceVoltageValue(null, -1, -1);
				return;
			}
			this.readListener = listener;
			CharacteristicTask twGatt = BleUtils.findAncsService(this.characteristicQueue);
			if (twGatt != null) {
				// The read is issued only when the worker is idle and responseQueue is empty;
				// otherwise readPending and readListener stay set with no timeout posted. The
				// timeout is posted only if the read actually started.
				readPending = true;
				if (!isBusy() && responseQueue != null && responseQueue.size() == 0 && super.readCharacteristic(twGatt.getServiceUuid(), twGatt.getCharacteristicUuid())) {
					handler.postDelayed(voltageReadTimeout, SyncTimeouts.READ_CHARACTERISTIC_TIMESOUT);
				}
			} else {
				String msg = "failed to read device voltage,target characteristic is null...." + characteristicQueue;
				error = buildStatisticInfo(this.deviceAddress, msg, BleActionEventType.Read_Character, null, false);
				writeLog(error);
				listener.onDeviceVoltageValue(null, -1, -1);
			}
		}
	}

	@Override
	public void setCallback(ConnectionListener stateListener) {
		this.bleConnection = stateListener;
	}

	// Refuses a push, notifying the push manager with value 7, when not connected, or when it is a
	// config query and the last packet command isn't "AA01". A null packetCommand also refuses it,
	// since equalsIgnoreCase(null) is false. Messages without a push type are dropped silently.
	@Override
	public void onPushMessage(BasePushMessage msg) {
		if (msg == null || msg.getPushType() == null)// no push data,return
			return;
		writeLog(buildLogInfo("on push command notify with obj >>" + msg.toString(), 3));
		if (DeviceConnectState.CONNECTED_SUCCESS != this.connectState ||
				(PacketProfile.QUERY_DEVICE_CONFIG_INFO == msg.getPushType() && !"AA01".equalsIgnoreCase(packetCommand))) {
			this.getPushManager().notifyPushTypeWithValue(deviceAddress, msg.getPushType(), 7);
		} else {
			handlePushCommand(msg);
		}
	}

	// Address-based variant with the same FREE and input checks, using checkBluetoothAddress for
	// the format. Unlike the device variant, it keeps connecting false and leaves serviceType and
	// pushEnabled as they were.
	@Override
	public void connect(String address, Queue serviceQueue, OperatingMode operateMode) {
		if (OperatingMode.FREE != this.operatingMode) {
			String msg = "failed to send connect device request,status error=" + operatingMode;
			LogInfo error = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			return;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(address) || serviceQueue == null) {
			String msg = "failed to send connect device request with address=" + address;
			LogInfo error = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			writeLog(error);
			return;
		}
		this.packetSender = new ConnectionManager(address, protocolListener);
		userDefinedSync = false;
		packetCommand = null;
		flowReady = false;
		connecting = false;
		connected = false;
		characteristicEnabled = false;
		connectProtocolType = ProtocolType.valueOf(deviceInfo.getProtocolType());
		DeviceConfigManager.getInstance().recordAddress(address);
		super.connectByAddress(address, serviceQueue, connectCallback, operateMode);
		handler.postDelayed(connectTimeout, SyncTimeouts.CONNECTION_REQUEST_TIME);
	}

	@Override
	public DeviceConnectState getConnectState() {

		return this.connectState;
	}

	// Cancels the tasks and stops the handler thread before asking the base class to drop the
	// link. resetState then runs with REQUEST, so it does not disconnect a second time.
	@Override
	public void disconnect() {
		cancelReconnectTask();
		cancelConnectTask();
		cancelReadTask();
		quitWorker();
		super.requestDisconnect();
		resetState(DisconnectStatus.REQUEST);
	}

	@Override
	public int getRetryCount() {
		return this.retryCount;
	}

	// Starts a user-defined sync only on a connected call-service session in
	// WAITING_TO_RECEIVE_DATA, and logs every other case. It sets userDefinedSync, filters
	// characteristicQueue down to user-defined services and enables them, passing the "A501" and
	// "FEC8" identifiers along.
	public void enableMeasuredDataCharacteristic() {
		if (characteristicQueue == null || characteristicQueue.size() == 0) {
			writeLog(buildLogInfo("failed to enable measured data character,is null...", 1));
			return;
		}
		if (this.getConnectState() != DeviceConnectState.CONNECTED_SUCCESS) {
			writeLog(buildLogInfo("failed to enable measured data character,not connect...", 1));
			return;
		}
		if (GattServiceType.CALL_SERVICE == this.serviceType && currentStep == OperatingDirective.WAITING_TO_RECEIVE_DATA) {
			LogInfo error = buildStatisticInfo(deviceAddress, "enable data character,start sync data now....",
					BleActionEventType.Warning_Message, null, true);
			writeLog(error);
			userDefinedSync = true;
			Queue<CharacteristicTask> serviceQueue = BleUtils.filterServicesByGattType(characteristicQueue, GattServiceType.USER_DEFINED);
			List<String> uuids = new ArrayList<String>();
			uuids.add("A501");
			uuids.add("FEC8");
			enableCharacteristics(serviceQueue, uuids);
		} else {
			String msg = "no permission to enable measured data character,type =" + this.serviceType + "; flow >>" + this.currentStep;
			LogInfo error = buildStatisticInfo(deviceAddress, msg, BleActionEventType.Warning_Message, null, false);
			writeLog(error);
		}
	}

	// Marks the worker released and stops its thread. quitSafely lets messages that are already
	// due run but drops delayed ones. The reference is cleared, so a second call only sets
	// released.
	@SuppressLint("NewApi")
	public void quitWorker() {
		this.released = true;
		if (handlerThread != null) {
			LogInfo error = buildStatisticInfo(deviceAddress, "PedometerWorker obj handler...", BleActionEventType.Release_Resources, null, true);
			writeLog(error);
			handlerThread.quitSafely();
			handlerThread = null;
		}
	}
}
