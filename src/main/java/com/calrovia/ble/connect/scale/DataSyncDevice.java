/*
 * Drives one BLE device through a data-sync or pairing session as a step machine over
 * OperatingDirective values. connect resets the per-session state, starts the GATT connection with
 * a DataSyncGattCallback, and arms a connect timeout on a private HandlerThread. The
 * package-visible methods handleCharacteristicStatus, receiveRandomNumber, processState and
 * notifyConnectState move the session forward. Each step either writes to the command
 * characteristic through sendCommand, enables notifications, reads device info, or calls
 * handleCommand again with nextStep() until a step needs device I/O. The random number, pairing
 * code and syncPending flag are shared between these entry points.
 */
package com.calrovia.ble.connect.scale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.OnStartMeasuringListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.gatt.BaseDeviceWorker;
import com.calrovia.ble.gatt.GattCallback;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.sync.SyncTimeouts;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.command.ResponseType;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.push.DeviceConfigManager;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.util.BleUtils;
import com.calrovia.ble.util.ProtocolParams;

import java.util.Queue;
import java.util.UUID;

/**
 * 数据同步
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class DataSyncDevice extends BaseDeviceWorker {
	// Service holding the command characteristic that sendCommand writes to; also shortened into
	// log lines.
	UUID serviceUuid;
	// Selects the protocol-specific branches in handleCharacteristicStatus and handleCommand.
	ProtocolType protocolType;
	/***
	 * 线程处理对象
	 */
	HandlerThread workerThread;
	// Bound to workerThread's looper; the connect and data timeout tasks are posted here, and
	// processState sends its start-measure message here.
	Handler workerHandler;

	/***
	 * 连接次数
	 */
	int retryCount;
	/***
	 * 配对码
	 */
	private int pairingCode;
	/***
	 * 随机数
	 */
	private byte[] randomNumber;

	// Set only by receiveRandomNumber and cleared by resetState; the sync path waits for it before
	// running the step after notifications are enabled.
	private boolean randomNumberReceived;
	/****
	 * 开始测量通知对象
	 */
	OnStartMeasuringListener measuringListener;

	// Set only by setMeasuringListener; for A3_3 devices it decides whether the start-measure byte
	// is written or the step is skipped.
	boolean measuringRequested;

	// Both the characteristic-status path and the random-number path require this to be true
	// before they run the next sync step; enabling notifications clears it.
	boolean syncPending;

	/***
	 * 设备连接状态事件监听处理类
	 */
	private GattCallback stateCallback = new DataSyncGattCallback(this);

	// Field initializers (the GATT callback and both timeout tasks) have already run when this
	// body starts. The worker thread is started here so connect can post its timeout at once, and
	// it lives until releaseWorker.
	public DataSyncDevice(String macAddres, LsDeviceInfo deviceInfo, Context context) {
		super.initialize(macAddres, deviceInfo, context);
		this.retryCount = 0;
		this.pendingPacket = null;
		this.currentMessage = null;
		measuringRequested = false;
		workerThread = new HandlerThread("DataSyncWorker");
		workerThread.start();
		workerHandler = new WorkerHandler(this, workerThread.getLooper());
	}

	@Override
	public String getAddress() {
		return this.deviceAddress;
	}

	@Override
	public void setCallback(ConnectionListener callback) {
		this.bleConnection = callback;
	}

	@Override
	public void connect(BluetoothDevice btDevice, Queue directiveQueue, boolean readRSSI, OperatingMode mode) {

	}

	@Override
	public void onPushMessage(BasePushMessage data) {

	}

	@Override
	public void connect(String address, Queue directiveQueue, OperatingMode mode) {

		// Only an idle worker accepts a new connection; handleCommand puts the mode back to FREE
		// once uploaded results are processed.
		if (OperatingMode.FREE != this.operatingMode) {
			String err = "failed to send connect device request,status error=" + operatingMode;
			writeLog(buildStatisticInfo(this.deviceInfo.getMacAddress(), err, BleActionEventType.Warning_Message, null, false));
			return;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(address) || directiveQueue == null) {
			String err = "failed to send connect device request with address=" + address;
			writeLog(buildStatisticInfo(this.deviceInfo.getMacAddress(), err, BleActionEventType.Warning_Message, null, false));
			return;
		}
		// Gives each session a fresh 4-byte random buffer and zero pairing code before any device
		// data can arrive.
		this.resetState();
		super.connectByAddress(address, directiveQueue, stateCallback, mode);
		// Cancelled by cancelConnectTimeout, which disconnect and handleDisconnect both call.
		workerHandler.postDelayed(connectTimeoutTask, SyncTimeouts.CONNECTION_REQUEST_TIME);
	}

	@Override
	public DeviceConnectState getConnectState() {
		return this.connectState;
	}

	@Override
	public void disconnect() {

		// Timers are cancelled before the worker thread quits. handleDisconnect is then given
		// REQUEST so it only resets counters and does not issue a second disconnect.
		this.cancelConnectTimeout();
		this.cancelDataTimeout();
		this.releaseWorker();
		super.requestDisconnect();
		this.handleDisconnect(DisconnectStatus.REQUEST);

	}

	public void setMeasuringListener(OnStartMeasuringListener measuringListener) {
		this.measuringListener = null;
		// Registering a listener is what marks start-measuring as requested.
		this.measuringRequested = true;
		this.measuringListener = measuringListener;
	}

	@Override
	public int getRetryCount() {
		return this.retryCount;
	}

	/***
	 * 处理状态
	 * 
	 * @param status
	 */
	void handleCharacteristicStatus(CharacteristicStatus status) {
		// For this blood-pressure protocol, when the upcoming directive is the start-measure
		// write, the machine only parks on it instead of executing it.
		if (this.protocolType == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL) {
			OperatingDirective nextDirective = nextStep();
			if (nextDirective == OperatingDirective.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
				BleLog.log(this, "waiting for start to measuring,service uuid-" + BleUtils.shortUuid(this.serviceUuid), 3);
				this.currentStep = nextDirective;
			}
		}
		// Kitchen and generic-fat devices just advance currentStep here; their next step is not
		// executed.
		if (this.protocolType == ProtocolType.KITCHEN_PROTOCOL || this.protocolType == ProtocolType.GENERIC_FAT) {
			currentStep = this.nextStep();
		} else if (OperatingMode.SYNC_DATA == this.operatingMode && randomNumberReceived && this.syncPending) {
			syncPending = false;
			this.handleCommand(nextStep());
		}
	}

	/***
	 * 处理同步指令
	 * 
	 * @param operating
	 */
	private void handleCommand(OperatingDirective operating) {

		// Steps that need no device I/O call handleCommand(nextStep()) again, so one call can pass
		// several steps before reaching a write, read or wait.
		switch (operating) {
		case PROCESSING_UPLOADED_RESULTS:
			BleLog.log(this, "Done,data upload finish...", 1);
			// Returning to FREE is what lets connect accept the next request.
			this.currentStep = OperatingDirective.FREE;
			operatingMode = OperatingMode.FREE;
			break;
		case WAITING_TO_RECEIVE_DATA:
			BleLog.log(this, "waiting to receive the measure data ...", 2);
			break;
		case READ_DEVICE_INFO:
			// With nothing queued to read, the step is skipped at once.
			if (this.hasDeviceInfoToRead()) {
				super.readCharacteristics(this.readQueue, null);
			} else {
				this.handleCommand(nextStep());
			}
			break;
		case RECEIVE_RANDOM_NUMBER:
			this.handleCommand(this.nextStep());
			break;
		case SET_NOTIFY_FOR_CHARACTERISTICS:
		case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:
			// Clearing the flag here means a later random number or characteristic status only
			// proceeds once syncPending is raised again.
			syncPending = false;
			super.enableCharacteristics(serviceQueue, null);
			break;
		case WRITE_START_MEASURE_COMMAND_TO_DEVICE:
			// The single-byte command is sent only for A3_3 with a listener registered; otherwise
			// this step is passed over.
			if (ProtocolType.A3_3 == this.protocolType && this.measuringRequested) {
				this.sendCommand(new byte[] { 0x58 });
			} else {
				this.handleCommand(this.nextStep());
			}
			break;
		case WRITE_VIBRATION_VOICE:
		case WRITE_DISCONNECT:
		case WRITE_UNIT_CONVERSION_TO_PEDOMETER:
		case WRITE_ALARM_CLOCK:
		case WRITE_UTC_TIME:
		case WRITE_CURRENT_STATE_TO_PEDOMETER:
		case WRITE_TARGET_STATE_TO_PEDOMETER:
		case WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:
		case WRITE_USER_MESSAGE_TO_PEDOMETER:
			// All of these writes take their bytes from currentMessage, so it must be set before
			// these steps run.
			sendCommand(this.currentMessage.getCommandData());
			break;
		case WRITE_XOR_RESULTS:
			// Without a password or random buffer, the session is cancelled instead of sending the
			// XOR result.
			if (deviceInfo.getPassword() != null && this.randomNumber != null) {
				sendCommand(ProtocolParams.xorPassword(deviceInfo.getPassword(), this.randomNumber));
			} else {
				this.handleDisconnect(DisconnectStatus.CANCEL);
			}
			break;
		case WRITE_USER_INFO:
			byte[] cmd = currentMessage.getCommandData();
			// When pairing with a non-zero code and a command longer than 3 bytes, byte 2 is
			// overwritten with the code's low 8 bits; for example, code 300 is written as 44.
			if (OperatingMode.PAIR_DEVICE == operatingMode) {
				if (cmd != null && cmd.length > 3) {
					if (this.pairingCode != 0) {
						cmd[2] = (byte) this.pairingCode;
					}
				}

			}

			sendCommand(cmd);
			break;
		case WRITE_PEDOMETER_USER_INFO_DONE:
			this.uploadUserInfo();
			this.handleCommand(this.nextStep());
			break;
		case WRITE_BROADCAST_ID_ON_SYNC:
			// A null or empty broadcast ID passes null to sendCommand.
			byte[] num = deviceInfo.getBroadcastID() != null && deviceInfo.getBroadcastID().length() > 0
					? ProtocolParams.broadcastIdCommand(deviceInfo.getBroadcastID())
					: null;
			sendCommand(num);
			break;
		// Any directive not listed ends the session with CANCEL, which also cancels both timeouts.
		default: {

			this.handleDisconnect(DisconnectStatus.CANCEL);

		}

		}
	}

	/***
	 * 接收随机数
	 * 
	 * @param data
	 */
	void receiveRandomNumber(final byte[] data) {

		// Expects at least 5 bytes: byte 0 is skipped and bytes 1 to 4 fill the buffer allocated
		// by resetState.
		this.randomNumber[0] = data[1];
		this.randomNumber[1] = data[2];
		this.randomNumber[2] = data[3];
		this.randomNumber[3] = data[4];
		this.randomNumberReceived = true;
		// The sync step runs here only if notifications were already being set up when the random
		// number arrived; otherwise handleCharacteristicStatus proceeds later.
		if (OperatingMode.SYNC_DATA == operatingMode && this.currentStep == OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS && this.randomNumberReceived
				&& this.syncPending) {

			this.handleCommand(nextStep());
		}

	}

	/***
	 * 数据处理
	 */
	final void processState() {

		// Chooses what follows a completed step from the step that was just in progress.
		if (currentStep == OperatingDirective.WRITE_XOR_RESULTS) {
			OperatingDirective direct = nextStep();
			if (direct == OperatingDirective.WRITE_BIND_USER_NUMBER) {
				// Characters 4 to 7 of the UUID string are logged; for
				// "0000ffe0-0000-1000-8000-00805f9b34fb" that gives "ffe0".
				BleLog.log(this, "Pro(A3)-Pair,service uuid-" + this.serviceUuid.toString().substring(4, 8), 3);
				// On the A3 path the bind-user step is stored but not executed here.
				this.currentStep = direct;
			} else {
				BleLog.log(this, "Pro(A2)-Pair,service uuid-" + this.serviceUuid.toString().substring(4, 8), 3);
				handleCommand(direct);
			}

		} else if (this.currentStep == OperatingDirective.WRITE_USER_INFO) {
			uploadUserInfo();
			this.handleCommand(this.nextStep());
		} else if (this.currentStep == OperatingDirective.WRITE_VIBRATION_VOICE) {
			uploadUserInfo();
			this.handleCommand(this.nextStep());
		} else if (this.currentStep == OperatingDirective.WRITE_ALARM_CLOCK) {
			PedometerAlarmClock settings = DeviceConfigManager.getInstance().getPedometerAlarmClock(deviceInfo, OperatingMode.SYNC_DATA);
			if (null != this.getBleConnection() && null != settings) {
				this.getBleConnection().onUserInfoRequest(this.deviceAddress, settings.getDeviceId(), settings.getMemberId(), ProductUserInfoType.PEDOMETER_ALARM_CLOCK);
			}
			this.handleCommand(this.nextStep());
		} else if (this.currentStep == OperatingDirective.WRITE_UTC_TIME) {
			// Compares the stored protocol string with the enum name; on a match the step only
			// advances, and handleCharacteristicStatus later checks for start-measure.
			if (deviceInfo.getProtocolType().equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
				currentStep = nextStep();

			} else {
				this.handleCommand(this.nextStep());
			}

		} else if (this.currentStep == OperatingDirective.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
			// Hands WorkerHandler a message with arg1 = 1 and obj = true before the session moves
			// on.
			Message msg = workerHandler.obtainMessage();
			msg.arg1 = 1;
			msg.obj = true;
			workerHandler.sendMessage(msg);
			this.handleCommand(this.nextStep());

		} else if (this.currentStep == OperatingDirective.WRITE_DISCONNECT) {
			// Advances past the disconnect write without executing the next step.
			currentStep = nextStep();
		} else {
			this.handleCommand(this.nextStep());
		}

	}

	/***
	 * 通知连接状态
	 * 
	 * @param state
	 */
	void notifyConnectState(DeviceConnectState state) {

		this.setConnectState(state);

		// While syncing, a failure or disconnect during CONNECT_DEVICE or
		// SET_NOTIFY_FOR_CHARACTERISTICS is stored but not reported to the listener.
		if ((DeviceConnectState.CONNECTED_FAILED == state || DeviceConnectState.DISCONNECTED == state) && OperatingMode.SYNC_DATA == operatingMode) {
			if (this.currentStep == OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS) {
				return;
			} else if (this.currentStep == OperatingDirective.CONNECT_DEVICE)
				return;

		}

		// Only success, disconnect and failure reach the listener; other states are just stored.
		if ((DeviceConnectState.CONNECTED_SUCCESS == state || DeviceConnectState.DISCONNECTED == state || DeviceConnectState.CONNECTED_FAILED == state)
				&& this.getBleConnection() != null) {
			this.getBleConnection().onConnectStateChanged(this.getDeviceAddress(), state, this);
		}
	}

	/***
	 * 处理断开连接
	 * 
	 * @param status
	 */
	@SuppressLint("NewApi")
	void handleDisconnect(DisconnectStatus status) {

		// Resets the retry counter and clears both timeouts for every status.
		this.retryCount = 0;
		this.cancelDataTimeout();
		this.cancelConnectTimeout();
		// REQUEST comes from disconnect(), which has already asked the base class to disconnect.
		if (DisconnectStatus.REQUEST != status)
			disconnect(status);
	}

	@SuppressLint("InlinedApi")
	private void sendCommand(byte[] response) {

		// Locking on this keeps enqueueing and the busy check atomic, so two callers cannot both
		// dequeue and write.
		synchronized (this) {
			this.queueResponseData(response, this.serviceUuid, BleUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.UNKNOWN,
					ResponseType.UNKNOWN);

			// When a write is already in progress, the new packet stays queued behind it.
			if (!this.isBusy() && this.responseQueue != null && this.responseQueue.size() > 0) {
				this.currentResponsePacket = (ResponsePacket) this.responseQueue.remove();
				this.writeResponsePacket(this.currentResponsePacket);
			}

		}
	}

	/***
	 * 重置同步状态
	 */
	private void resetState() {
		this.syncPending = false;
		this.randomNumber = new byte[4];
		this.pairingCode = 0;
		this.randomNumberReceived = false;
	}

	/***
	 * 取消连接超时
	 */
	final void cancelConnectTimeout() {
		if (workerHandler != null)
			workerHandler.removeCallbacks(this.connectTimeoutTask);

	}

	/***
	 * 取消数据接超时
	 */
	final void cancelDataTimeout() {
		if (workerHandler != null)
			workerHandler.removeCallbacks(this.dataTimeoutTask);
	}

	// Field initializers run before the constructor body, so both tasks exist before connect can
	// post them.
	Runnable dataTimeoutTask = new DataTimeoutTask(this);

	Runnable connectTimeoutTask = new DataConnectTimeoutTask(this);

	/***
	 * 缺失用户信息
	 */
	private void uploadUserInfo() {
		if (this.getBleConnection() == null)
			return;

		String deviceType = deviceInfo.getDeviceType();
		// Type "04" requests pedometer user info; "01" and "02" request weight user info. Any
		// other type sends no request.
		if (deviceType.equals("04")) {
			PedometerUserInfo settings = DeviceConfigManager.getInstance().getPedometerUserInfo(deviceInfo, OperatingMode.SYNC_DATA);
			if (null == settings)
				return;
			getBleConnection().onUserInfoRequest(deviceAddress, settings.getDeviceId(), settings.getMemberId(), ProductUserInfoType.PEDOMETER_USER_INFO);
		} else if (deviceType.equals("02") || deviceType.equals("01")) {
			WeightUserInfo weightUser = DeviceConfigManager.getInstance().getWeightUserInfo(deviceInfo.getMacAddress());
			if (weightUser != null) {
				getBleConnection().onUserInfoRequest(deviceAddress, weightUser.getDeviceId(), weightUser.getMemberId(), ProductUserInfoType.WEIGHT_USER_INFO);
			}
			// Vibration/voice settings are requested only when both the weight user and a
			// vibration/voice setting exist.
			if (weightUser == null || DeviceConfigManager.getInstance().getVibrationVoice(deviceInfo.getMacAddress()) == null)
				return;
			getBleConnection().onUserInfoRequest(deviceAddress, weightUser.getDeviceId(), weightUser.getMemberId(), ProductUserInfoType.VIBRATION_VOICE);
		}

	}

	private boolean hasDeviceInfoToRead() {
		if (this.readQueue != null && this.readQueue.size() > 0) {
			BleLog.log(this, "has device info characteristic to read...", 1);
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	public void releaseWorker() {
		// Nulling the thread makes repeated calls no-ops. quitSafely still delivers messages
		// already due but drops delayed ones, such as pending timeouts.
		if (workerThread != null) {
			writeLog(buildStatisticInfo(this.deviceAddress, "DeviceSyncWorker obj handler...", BleActionEventType.Release_Resources, null, true));
			workerThread.quitSafely();
			workerThread = null;
		}

	}
}
