/*
 * Manages one Bluetooth LE connection used to push call alerts and notification messages to a
 * device. Both connect overloads check that the worker is idle, reset per-connection flags, hand
 * off to the base worker with one shared GATT callback, and post a timeout on a private handler
 * thread. Push requests are handled only while connected and permitted; each outgoing command is
 * queued, and the head of the queue is written when the worker is not busy. The flags
 * characteristicEnabled and sendReady, the response queue and currentResponsePacket are shared
 * between the push paths, which lock on this instance, and the directive and disconnect handlers.
 */
package com.calrovia.ble.message;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.gatt.BaseDeviceWorker;
import com.calrovia.ble.gatt.GattCallback;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.sync.SyncTimeouts;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.command.ResponseType;
import com.calrovia.ble.protocol.sync.ConnectionManager;
import com.calrovia.ble.util.BleUtils;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 
 * 消息提醒管理类,处理和设备连接及消息发送相关的方法.
 * 
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class MessageReminder extends BaseDeviceWorker {
	private static final String TAG = "d";
	// Bound to handlerThread's looper in the constructor; the timeout and retry runnables are
	// posted to and removed from it.
	Handler handler;
	BluetoothDevice device;
	// One callback instance is handed to the base worker by both connect overloads.
	private GattCallback connectCallback = new MessageGattCallback(this);
	Runnable retryTask = new RetryTask(this);
	// Posted by each connect call with CONNECTION_REQUEST_TIME and removed through
	// cancelTimeoutTask.
	Runnable timeoutTask = new TimeoutTask(this);
	ProtocolType connectProtocol;
	// Reported by getRetryCount; set back to 0 by the constructor and by handleDisconnect.
	int reconnectCount;
	// Only the BluetoothDevice overload of connect sets this; the address overload leaves the
	// previous value.
	boolean autoReconnect;
	boolean useDeviceObject;
	// Gates both ANCS and call pushes; if it is still true when handleDisconnect runs, the
	// listener is told the caller service is unavailable.
	boolean characteristicEnabled;
	// Read by the push permission check; it is separate from connectProtocol, which the connect
	// methods fill from deviceInfo.
	ProtocolType protocolType;
	HandlerThread handlerThread;
	// sendCallMessage starts a write only when this is true, while sendPacketSync does not read
	// it.
	boolean sendReady;

	// The handler thread is started here because both connect methods post timeoutTask to the
	// handler right after requesting the connection.
	public MessageReminder(String address, LsDeviceInfo obj, Context context) {
		super.initialize(address, obj, context);
		reconnectCount = 0;
		autoReconnect = false;
		useDeviceObject = false;
		serviceQueue = null;
		characteristicQueue = null;
		characteristicEnabled = false;
		handlerThread = new HandlerThread("MessageReminderHandler");
		handlerThread.start();
		handler = new MessageReminderHandler(this, handlerThread.getLooper());
	}

	@Override
	public String getAddress() {
		return deviceAddress;
	}

	/**
	 * 连接设备
	 * 
	 * @param device
	 *            - 远端设备
	 * @param operationList
	 *            - 连接后传输数据的指令集合
	 * @param autoReconnect
	 *            - 掉线之后是否重新连接
	 */
	@Override
	public void connect(BluetoothDevice device, Queue operationList, boolean autoReconnect, OperatingMode newMode) {
		// Any mode other than FREE means an operation is running, so the request is only logged
		// and the listener gets no callback.
		if (OperatingMode.FREE != this.operatingMode) {
			String msg = "failed to send connect device request,status error=" + this.operatingMode;
			LogInfo actionEvent = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			// record logs
			writeLog(actionEvent);
			return;
		}

		if (device == null || device.getAddress() == null || operationList == null) {
			String msg = "failed to send connect device request with BluetoothDevice=" + device;
			LogInfo actionEvent = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			// record logs
			writeLog(actionEvent);
			return;
		}

		// Clearing currentResponsePacket, sendReady and characteristicEnabled keeps a packet or
		// flag from an earlier session from carrying into this one.
		serviceType = GattServiceType.CALL_SERVICE;
		this.autoReconnect = autoReconnect;
		currentResponsePacket = null;
		sendReady = false;
		this.device = device;
		// Enum valueOf throws IllegalArgumentException when the stored protocol name is not a
		// ProtocolType constant, and NullPointerException when it is null.
		this.connectProtocol = ProtocolType.valueOf(deviceInfo.getProtocolType());
		useDeviceObject = true;
		characteristicEnabled = false;
		// do connect
		super.connect(device, operationList, connectCallback, newMode);
		handler.postDelayed(timeoutTask, SyncTimeouts.CONNECTION_REQUEST_TIME);
	}

	/**
	 * set business logic layer that communication with connection service
	 * 
	 * @param callback
	 */
	@Override
	public void setCallback(ConnectionListener callback) {
		this.bleConnection = callback;
	}

	/**
	 * 消息推送
	 * 
	 * @param obj
	 */
	@Override
	public void onPushMessage(BasePushMessage obj) {
		// A message with no push type is dropped before anything is logged.
		if (obj == null || obj.getPushType() == null)
			return;
		LogInfo actionEvent = buildLogInfo("on push command notify with obj >>" + obj.toString(), 3);
		// record logs
		writeLog(actionEvent);
		// Only CONNECTED_SUCCESS leads to sending; in any other state the push manager is notified
		// for this push type with the value 7.
		if (DeviceConnectState.CONNECTED_SUCCESS == this.connectState) {
			this.handlePushCommand(obj);
		} else {
			this.getPushManager().notifyPushTypeWithValue(deviceAddress, obj.getPushType(), 7);
		}

	}

	/**
	 * 连接设备
	 * 
	 * @param mac
	 *            - 远端设备的mac地址
	 * @param operationList
	 *            - 连接后传输数据的指令集合
	 */
	@Override
	public void connect(String mac, Queue operationList, OperatingMode newMode) {
		if (OperatingMode.FREE != this.operatingMode) {
			String msg = "failed to send connect device request,status error=" + this.operatingMode;
			LogInfo actionEvent = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			// record logs
			writeLog(actionEvent);
			return;
		}
		// checkBluetoothAddress accepts only the uppercase colon form, so "00:11:22:AA:BB:CC"
		// passes and the lowercase "00:11:22:aa:bb:cc" is rejected.
		if (!BluetoothAdapter.checkBluetoothAddress(mac) || operationList == null) {
			String msg = "failed to send connect device request with address=" + mac;
			LogInfo actionEvent = buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false);
			// record logs
			writeLog(actionEvent);
			return;
		}
		serviceType = GattServiceType.CALL_SERVICE;
		currentResponsePacket = null;
		sendReady = false;
		useDeviceObject = false;
		characteristicEnabled = false;
		// get protocol for connect
		this.connectProtocol = ProtocolType.valueOf(deviceInfo.getProtocolType());
		// do connect
		super.connectByAddress(mac, operationList, connectCallback, newMode);
		handler.postDelayed(timeoutTask, SyncTimeouts.CONNECTION_REQUEST_TIME);
	}

	@Override
	public DeviceConnectState getConnectState() {
		return this.connectState;
	}

	@Override
	public void disconnect() {
		// Both tasks are removed before the handler thread quits, and handleDisconnect gets
		// REQUEST so it does not call disconnect(error) again after requestDisconnect.
		this.cancelTimeoutTask();
		this.cancelRetryTask();
		quitHandlerThread();
		super.requestDisconnect();
		handleDisconnect(DisconnectStatus.REQUEST);
	}

	/**
	 * handle device working flows
	 * 
	 * @param directive
	 */
	void handleWorkingState(OperatingDirective directive) {
		if (directive == null)
			return;
		switch (directive) {
		case READ_DEVICE_INFO: {
			// The next queued response packet is written.
			this.writeResponsePacket(nextResponsePacket());
		}
			break;
		// Resets the send flags, sets serviceType to ALL and narrows serviceQueue to the call
		// service before enabling its characteristics.
		case SET_INDICATE_FOR_CHARACTERISTICS: {
			currentResponsePacket = null;
			characteristicEnabled = false;
			sendReady = false;
			serviceType = GattServiceType.ALL;
			serviceQueue = BleUtils.filterServicesByGattType(serviceQueue, GattServiceType.CALL_SERVICE);
			enableCharacteristics(serviceQueue, null);
		}
			break;
		case WAITING_TO_RECEIVE_DATA: {
			BleLog.log(this, "waiting to receive the measure data ...", 2);
		}
			break;
		// Any directive not handled above is treated as an error and ends the connection with
		// CANCEL.
		default:
			BleLog.log(this, "Error,failed to handle next working flow..." + getFlowName(), 3);
			handleDisconnect(DisconnectStatus.CANCEL);
			break;
		}
	}

	/**
	 * get push command or send call message to device
	 * 
	 * @param obj
	 */
	private void handlePushCommand(BasePushMessage obj) {
		// Uses the same lock as sendPacketSync, so queueing a command and removing the head for
		// writing do not interleave across threads.
		synchronized (this) {
			PacketProfile pushPro = obj.getPushType();
			// check permission
			if (BleUtils.hasPushPermission(protocolType, serviceType, pushPro)) {
				LogInfo actionEvent;
				// Permitted push types other than ANCS and call messages fall through with no send
				// and no log.
				if (PacketProfile.PUSH_ANCS_MESSAGE == pushPro) {
					if (characteristicEnabled) {
						sendPacketSync(obj.getPushData(), true, pushPro, ResponseType.RESPONSE_CALL_MESSAGE);
					} else {
						actionEvent = buildStatisticInfo(deviceAddress, "no permission to send ancs message to device,characteristic no enable...",
								BleActionEventType.Warning_Message, null, true);
						writeLog(actionEvent);
					}
				} else if (PacketProfile.PUSH_CALL_MESSAGE == pushPro) {
					if (characteristicEnabled) {
						PhoneStateMessage phoneStateMsg = obj.getPhoneStateMessage();
						sendCallMessage(phoneStateMsg.getCallNumber(), phoneStateMsg.getPhoneState());
					} else {
						actionEvent = buildStatisticInfo(deviceAddress, "no permission to send call message to device,characteristic no enable...",
								BleActionEventType.Warning_Message, null, true);
						writeLog(actionEvent);
					}
				}

			} else {
				LogInfo actionEvent = this.buildLogInfo("no permission to write push command to device with protocol =" + protocolType, 1);
				// record logs
				writeLog(actionEvent);
				// A refused push is reported to the push manager with the value 8.
				this.getPushManager().notifyPushTypeWithValue(deviceAddress, pushPro, 8);
			}
		}

	}

	final void cancelTimeoutTask() {
		if (handler != null)
			handler.removeCallbacks(timeoutTask);
	}

	final void cancelRetryTask() {
		if (handler != null)
			handler.removeCallbacks(retryTask);
	}

	/**
	 * 发送来电提醒信息.
	 * 
	 * @param callNumber
	 *            -电话号码
	 * @param state
	 *            -电话呼叫状态
	 */

	private void sendCallMessage(String callNumber, PhoneState state) {
		UUID serveId = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
		UUID characteristic = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
		final int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
		PacketProfile packetProfile = PacketProfile.PUSH_CALL_MESSAGE;
		ResponseType responseType = ResponseType.RESPONSE_CALL_MESSAGE;

		// A ringing call is split by buildCallMessages into hex strings; each becomes one queued
		// packet, so a result of two strings queues two packets and at most the first is written
		// here.
		if (PhoneState.RINGING == state) {
			// parse string number
			List<String> callNumbers = ConnectionManager.buildCallMessages(callNumber);
			if (callNumbers != null) {
				for (String tempNumber : callNumbers) {
					// build command with phone number

					byte[] commandData = BleUtils.hexToBytes(tempNumber.toCharArray());
					queueResponseData(commandData, serveId, characteristic, writeType, packetProfile, responseType);
				}
				// start send data
				if (!this.isBusy() && sendReady && responseQueue != null && responseQueue.size() > 0) {
					currentResponsePacket = (ResponsePacket) responseQueue.remove();
					this.writeResponsePacket(currentResponsePacket);
				}
			} else {
				// A null result from buildCallMessages queues nothing.
				BleLog.log(this, "Warning,failed to send telephony call message to device..reason call message" + callNumbers, 1);
			}
		} else {
			// phone is no longer ringing, send the fixed state command
			final byte[] cancelCmd = new byte[] { 1, 4, 1, 2, 0, 3 };
			// Any state other than RINGING, null included, queues the same fixed command on the
			// same ANCS write characteristic.
			queueResponseData(cancelCmd, serveId, characteristic, writeType, packetProfile, responseType);
			if (!this.isBusy() && sendReady && responseQueue != null && responseQueue.size() > 0) {
				currentResponsePacket = (ResponsePacket) responseQueue.remove();
				this.writeResponsePacket(currentResponsePacket);
			}
		}

	}

	@SuppressLint("InlinedApi")
	private void sendPacketSync(byte[] command, boolean needResponse, PacketProfile profile, ResponseType responseType) {
		synchronized (this) {
			// send packet.
			queueResponseData(command, BleUuids.PEDOMETER_ANCS_SERVICE_UUID, BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, responseType);

			// The new packet joins the queue, and only when the worker is idle is the head removed
			// and written.
			if (!this.isBusy() && responseQueue != null && responseQueue.size() > 0) {
				currentResponsePacket = (ResponsePacket) responseQueue.remove();
				this.writeResponsePacket(currentResponsePacket);
			}
		}

	}

	void notifyConnectState(DeviceConnectState connectState) {
		// The state is stored for every value, but only success, failure and disconnection are
		// forwarded to the listener below.
		this.setConnectState(connectState);
		if (DeviceConnectState.CONNECTED_FAILED == connectState || DeviceConnectState.DISCONNECTED == connectState) {
			if (this.getBleConnection() != null)
				this.getBleConnection().onServiceStateChanged(deviceAddress, CallerServiceState.UNAVAILABLE);
			// During SYNC_DATA, a failure at the connect or indicate step returns after the
			// service-unavailable notice, so onConnectStateChanged is not called for it.
			if (operatingMode == OperatingMode.SYNC_DATA) {
				if (currentStep == OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS)
					return;
				else if (currentStep == OperatingDirective.CONNECT_DEVICE)
					return;
			}
		}
		if ((DeviceConnectState.CONNECTED_SUCCESS == connectState || DeviceConnectState.DISCONNECTED == connectState || DeviceConnectState.CONNECTED_FAILED == connectState)
				&& this.getBleConnection() != null) {
			this.getBleConnection().onConnectStateChanged(this.getDeviceAddress(), connectState, this);
		}
	}

	/**
	 * 重置device状态
	 * 
	 * 
	 */
	@SuppressLint("NewApi")
	void handleDisconnect(DisconnectStatus error) {
		// Runs for both requested and unexpected disconnects, clearing tasks and counters before
		// anything is reported.
		this.cancelTimeoutTask();
		this.cancelRetryTask();
		useDeviceObject = false;
		reconnectCount = 0;
		// The listener hears about the caller service only if characteristics had been enabled,
		// and the flag is cleared first so a repeat call does not report it twice.
		if (characteristicEnabled && this.getBleConnection() != null) {
			characteristicEnabled = false;
			this.getBleConnection().onServiceStateChanged(deviceAddress, CallerServiceState.UNAVAILABLE);
		}
		// REQUEST comes from disconnect(), which has already asked the base worker to drop the
		// link.
		if (DisconnectStatus.REQUEST != error) {
			disconnect(error);
		}

	}

	@Override
	public int getRetryCount() {
		return this.reconnectCount;
	}

	@SuppressLint("NewApi")
	public void quitHandlerThread() {
		if (handlerThread != null) {
			BleLog.log(this, "clear up handler thread caching on message worker,now....", 3);
			ActionLogStore.getInstance().record(deviceAddress, BleActionEventType.Warning_Message, true, "clear up handler thread caching on message worker,now....", null);
			// quitSafely lets messages already due run and drops delayed ones; nulling the field
			// makes later calls no-ops.
			handlerThread.quitSafely();
			handlerThread = null;
		}
	}

}
