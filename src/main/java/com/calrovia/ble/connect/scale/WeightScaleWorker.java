/*
 * Runs the GATT session with a scale-type device that speaks a framed hex protocol. connect()
 * checks mode and address, starts an address connection through the base worker with
 * ScaleGattCallback, and arms connectTimeoutTask. The GATT and connection callbacks feed
 * handleWorkState and parseResponse, which move currentStep forward with nextStep. Along the way
 * they enable indications, answer command 10001 and 10003 frames, and acknowledge 10002 data
 * frames. Replies are queued as hex text for the write characteristic. A dedicated HandlerThread
 * backs the handler for the timeout and reconnect tasks, and disconnect paths remove those tasks.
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

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.gatt.BaseDeviceWorker;
import com.calrovia.ble.gatt.GattCallback;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.push.DeviceConfigManager;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.sync.SyncTimeouts;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.command.ResponseType;
import com.calrovia.ble.protocol.sync.ConnectionCallback;
import com.calrovia.ble.protocol.sync.ConnectionManager;
import com.calrovia.ble.protocol.sync.PacketParser;
import com.calrovia.ble.util.BleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class WeightScaleWorker extends BaseDeviceWorker {
	// Started in the constructor to supply the handler's looper. releaseWorker quits it and sets
	// it to null, but handler keeps its reference.
	HandlerThread workerThread;
	Handler handler;
	// Set true once the reply to a 10003 frame is queued, and reset on every connect().
	boolean initialized;
	// Set true once the reply to a 10001 frame is queued, and reset when indication setup begins.
	boolean responded;
	// parseResponse advances past indication setup after a 10001 frame only when this is true; it
	// is reset on connect and when indication setup starts.
	boolean indicateEnabled;
	ProtocolType protocolType;
	// Zeroed in the constructor and by handleDisconnect, and reported through getRetryCount.
	int retryCount;
	// A new ConnectionManager bound to stateCallback is created for each accepted connect() call.
	ConnectionManager connectionRequest;

	// #region ************** GATT
	private GattCallback gattCallback = new ScaleGattCallback(this);

	private ConnectionCallback stateCallback = new ScaleConnectionCallback(this);

	// A null directive ends the flow. READ_DEVICE_INFO does no work here and recurses with
	// nextStep(), so it is skipped over. Any directive not listed disconnects with CANCEL.
	void handleWorkState(OperatingDirective nextDirective) {
		if (nextDirective == null) {
			return;
		}

		switch (nextDirective) {
		case READ_DEVICE_INFO:
			handleWorkState(nextStep());
			break;
		case SET_INDICATE_FOR_CHARACTERISTICS:
			// 获取指定的特征信息 [回复队列]
			pendingPacket = null;
			responded = false;
			indicateEnabled = false;
			// For call-service and user-defined types, the queue is narrowed to that type's
			// services before indications are enabled.
			if (GattServiceType.CALL_SERVICE == serviceType || GattServiceType.USER_DEFINED == serviceType) {
				serviceQueue = BleUtils.filterServicesByGattType(serviceQueue, serviceType);
			}

			enableCharacteristics(serviceQueue, null);
			break;
		case WRITE_AUTH_RESPONSE_FOR_WECHAT:
			// peek leaves the packet at the head of responseQueue.
			currentResponsePacket = (ResponsePacket) responseQueue.peek();
			writeResponsePacket(currentResponsePacket);
			break;

		case WRITE_INIT_RESPONSE_FOR_WECHAT:

			// As in the auth step, peek leaves the packet queued.
			currentResponsePacket = (ResponsePacket) responseQueue.peek();
			writeResponsePacket(currentResponsePacket);
			break;
		case WAITING_TO_RECEIVE_DATA:
			BleLog.log(this, "waiting to receive the measure data ...", 2);
			break;
		default:
			BleLog.log(this, "Error,failed to handle next working flow..." + getFlowName(), 3);
			handleDisconnect(DisconnectStatus.CANCEL);
			break;
		}
	}

	// #endregion

	// #region **************** encode and decode ***************

	void parseResponse(String data) {

		// Frame layout in hex characters: 4–8 is the byte length, 8–12 the command, 12–16 the
		// handle, and the payload follows. With a length of 0x0014 (20), the payload spans
		// characters 16 to 16+(20−8)×2 = 40, which is 12 bytes. A string too short for these
		// offsets makes substring throw out of this method.
		data = data.replace(" ", "");
		int commandType = Integer.valueOf((data.substring(8, 12)), 16);
		Log.i("WeightScaleWorker", "type=" + commandType);
		String handle = data.substring(12, 16);
		int length = Integer.valueOf(data.substring(4, 8), 16);
		String payLoad = data.substring(16, (length - 8) * 2 + 16);
		List<String> packets = new ArrayList<String>();
		switch (commandType) {
		// Queues the reply for this handle. If indications are already enabled and the flow is
		// still at indication setup, it advances and writes the head of responseQueue when the
		// next step is the auth write. An empty reply list disconnects.
		case 10001:

			packets = PacketParser.buildAuthResponse(handle);
			if (packets != null && packets.size() > 0) {

				sendPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
				responded = true;

				if (indicateEnabled && currentStep == OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS) {
					currentStep = nextStep();
					if (currentStep == OperatingDirective.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
						currentResponsePacket = (ResponsePacket) responseQueue.peek();
						writeResponsePacket(currentResponsePacket);
					}
				}
				break;
			} else {
				handleDisconnect(DisconnectStatus.CANCEL);
				break;
			}

		// Data frames are handled only once the flow reaches WAITING_TO_RECEIVE_DATA, stepping
		// there from the init write if needed. From any other step, the link is dropped.
		case 10002:
			if (currentStep == OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT) {
				currentStep = nextStep();
			}

			if (currentStep == OperatingDirective.WAITING_TO_RECEIVE_DATA) {
				handlePedometerPacket(payLoad, handle);
				// The next queued response is written only when the base worker is not busy.
				if (!isBusy() && responseQueue != null) {
					currentResponsePacket = (ResponsePacket) responseQueue.peek();
					writeResponsePacket(currentResponsePacket);
				}

			} else {
				handleDisconnect(DisconnectStatus.CANCEL);
				return;
			}
			break;
		case 10003:

			// Success is reported before the reply is built, so an empty reply list still
			// disconnects after CONNECTED_SUCCESS was sent.
			notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
			packets = PacketParser.buildInitResponse(handle);
			if (packets != null && packets.size() > 0) {

				initialized = true;
				sendPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
				if (currentStep == OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT) {
					// Re-running the init-write step writes the packet now at the head of
					// responseQueue.
					handleWorkState(currentStep);
				}

				break;
			} else {
				handleDisconnect(DisconnectStatus.CANCEL);
				return;
			}

		}
	}

	private void handlePedometerPacket(String payLoadData, String handle) {
		// The payload is decoded to a string whose first two characters are the profile code. If
		// decoding yields null or empty, profile stays "".
		byte[] payload = BleUtils.hexStringToBytes(payLoadData);
		String profile = "", pedometerPacket = "";
		if (payload != null) {
			pedometerPacket = PacketParser.decodePayload(payload);
			if (pedometerPacket != null && !pedometerPacket.equals("")) {
				profile = pedometerPacket.substring(0, 2);
			}

		}

		List<String> packets = new ArrayList<String>();
		PacketProfile profileEnum = PacketParser.getProfileByCode(profile);
		// A C7 packet is acknowledged with a user-info payload when a PedometerUserInfo is stored
		// for this address; the height value is multiplied by 100 before encoding. Without stored
		// info, the plain profile code is sent.
		if (PacketProfile.PEDOMETER_DATA_C7 == profileEnum) {
			PedometerUserInfo userInfo = DeviceConfigManager.getInstance().getUserInfo(this.deviceAddress);
			if (userInfo != null) {
				packets = PacketParser.buildResponse(handle, true, PacketParser.buildUserInfoPayload("C7", userInfo.getWeight(), userInfo.getHeight() * 100, userInfo.getWeekTargetSteps(), 0));
				BleLog.log(this, "Response for C7 with user info>> " + packets, 3);
			} else {
				packets = PacketParser.buildResponse(handle, true, profile);
				BleLog.log(this, "Response for C7 without user info>> " + packets, 3);
			}

			// The acknowledgement is queued before the listener receives the packet, as in the
			// branch for other supported profiles.
			sendPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			// invoke receive pedometer data callback
			if (getBleConnection() != null) {
				getBleConnection().onDataReceived(deviceInfo, pedometerPacket, profileEnum);
			}
		} else if (PacketParser.isSupportedProfile(profileEnum)) {

			packets = PacketParser.buildResponse(handle, true, profile);
			sendPackets(packets, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);

			// invoke receive pedometer data callback
			if (getBleConnection() != null) {
				getBleConnection().onDataReceived(deviceInfo, pedometerPacket, profileEnum);
			}
		} else {
			String log = "Error,failed to parse wechat pedometer data..." + payLoadData;
			BleLog.log(this, log, 1);
		}
	}

	private void sendPackets(List<String> packets, ResponseType responseType) {
		if (packets == null || packets.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < packets.size(); i++) {
				UUID serviceUUid = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
				UUID ctlUUid = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
				// Brackets are removed from each element's text before it is queued for the write
				// characteristic with the default write type.
				String packet = packets.get(i).toString().replace("[", "").replace("]", "");
				queueResponseText(packet, serviceUUid, ctlUUid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.PACKET_RESPONSE_COMMAND, responseType);
			}
		}
	}

	// Always stores the state. On failure or disconnect, it marks the service unavailable. In
	// SYNC_DATA mode during the connect or indication-setup step, it then skips the connect-state
	// callback. States other than success, failure and disconnect are only stored.
	void notifyConnectState(DeviceConnectState connectState) {

		setConnectState(connectState);
		if (DeviceConnectState.CONNECTED_FAILED == connectState || DeviceConnectState.DISCONNECTED == connectState) {
			if (getBleConnection() != null) {
				getBleConnection().onServiceStateChanged(deviceAddress, CallerServiceState.UNAVAILABLE);
			}
			if (operatingMode == OperatingMode.SYNC_DATA && currentStep == OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS) {
				return;
			}

			if (operatingMode == OperatingMode.SYNC_DATA && currentStep == OperatingDirective.CONNECT_DEVICE) {
				return;
			}
		}

		if (DeviceConnectState.CONNECTED_SUCCESS == connectState || DeviceConnectState.DISCONNECTED == connectState || DeviceConnectState.CONNECTED_FAILED == connectState) {
			if (getBleConnection() != null) {
				getBleConnection().onConnectStateChanged(this.getDeviceAddress(), connectState, this);
			}
		}
	}

	// Every status cancels pending tasks and resets retryCount. REQUEST (phone-initiated) skips
	// disconnect.
	@SuppressLint("NewApi")
	void handleDisconnect(final DisconnectStatus status) {

		cancelReconnectTask();
		cancelTimeoutTask();
		retryCount = 0;
		if (DisconnectStatus.REQUEST == status) {
			return;
		}

		disconnect(status);
	}

	// #endregion

	// #region **************** override ***************

	public WeightScaleWorker(String deviceAddress, LsDeviceInfo info, Context context) {
		// Base initialization runs first. The worker thread is then started so that handler exists
		// before connect() posts a timeout.
		super.initialize(deviceAddress, info, context);

		retryCount = 0;
		pendingQueue = null;
		pendingData = null;
		DeviceConfigManager.getInstance().recordAddress(deviceAddress);
		workerThread = new HandlerThread("WeightScaleHandler");
		workerThread.start();

		this.handler = new WeightScaleHandler(this, workerThread.getLooper());
	}

	@Override
	public String getAddress() {
		return this.deviceAddress;
	}

	@Override
	public void connect(String deviceAddress, Queue serviceQueue, OperatingMode operatingMode) {

		// Only a worker in FREE mode accepts a request. Both rejection logs use deviceInfo's MAC
		// address, not the address passed in.
		if (OperatingMode.FREE != this.operatingMode) {
			String msg = "failed to send connect device request,status error=" + this.operatingMode;
			this.writeLog(buildErrorInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false));
			return;
		}

		// checkBluetoothAddress accepts only upper-case colon-separated form such as
		// 00:11:22:AA:BB:CC.
		if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress) || serviceQueue == null) {
			String msg = "failed to send connect device request with address=" + deviceAddress;
			this.writeLog(buildErrorInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null, false));
			return;
		}

		connectionRequest = new ConnectionManager(deviceAddress, stateCallback);
		// Per-attempt state is cleared before the base connect, so flags and packets from an
		// earlier session do not carry over.
		this.pendingPacket = null;
		this.indicateEnabled = false;
		this.initialized = false;
		super.connectByAddress(deviceAddress, serviceQueue, gattCallback, operatingMode);
		// If the connection completes first, cancelTimeoutTask must remove this post; otherwise
		// connectTimeoutTask runs after CONNECTION_REQUEST_TIME.
		handler.postDelayed(connectTimeoutTask, SyncTimeouts.CONNECTION_REQUEST_TIME);
	}

	@Override
	public void connect(BluetoothDevice device, Queue serviceQueue, boolean pushEnabled, OperatingMode operatingMode) {
	}

	@Override
	public void setCallback(ConnectionListener listener) {
		this.bleConnection = listener;
	}

	@Override
	public DeviceConnectState getConnectState() {
		return connectState;
	}

	@Override
	// 手机发起主动释放当前连接
	public void disconnect() {
		// The tasks are cancelled and the thread quit before the base disconnect. The REQUEST call
		// that follows only repeats the cancels and zeroes retryCount.
		cancelReconnectTask();
		cancelTimeoutTask();
		releaseWorker();

		super.requestDisconnect();

		handleDisconnect(DisconnectStatus.REQUEST);
	}

	@SuppressLint("NewApi")
	public void releaseWorker() {

		if (workerThread != null) {
			// log broadcast message
			String log = "WeightScaleWorker obj handler...";
			this.writeLog(buildStatisticInfo(deviceAddress, log, BleActionEventType.Release_Resources, null, true));
			// quitSafely still delivers messages already due, but drops those scheduled for later,
			// such as a pending timeout.
			workerThread.quitSafely();
			workerThread = null;
		}
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public void onPushMessage(BasePushMessage pushMessage) {
	}

	// removeCallbacks matches the exact Runnable instance, so these fields must be the same
	// objects that were posted.
	final void cancelReconnectTask() {
		if (handler != null) {
			handler.removeCallbacks(reconnectTask);
		}
	}

	final void cancelTimeoutTask() {

		if (handler != null) {
			handler.removeCallbacks(connectTimeoutTask);
		}
	}

	// #endregion

	Runnable connectTimeoutTask = new ScaleConnectTimeoutTask(this);

	Runnable reconnectTask = new ScaleReconnectTask(this);
}
