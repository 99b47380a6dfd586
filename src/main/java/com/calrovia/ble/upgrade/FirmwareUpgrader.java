/*
 * Runs a firmware upgrade over BLE for one device as a step machine driven by OperatingDirective
 * values. connect() checks the firmware file, starts loading it through fileLoader and opens the
 * GATT link; handleStep then sends whatever the current step needs, and handleLoginPacket and
 * handleWriteResponse move currentStep forward with nextStep() as the device answers. Every
 * outgoing packet goes through writeCommand, which queues it and sends only while the link is
 * idle. Upgrade status and progress reach the ConnectionListener through notifyStatus. A dedicated
 * HandlerThread carries frame sends and the timeout and retry tasks until resetState stops it.
 */
package com.calrovia.ble.upgrade;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.core.BleConfig;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.gatt.GattCallback;
import com.calrovia.ble.gatt.GattProtocolHandler;
import com.calrovia.ble.core.upgrade.hex.FileLoader;
import com.calrovia.ble.core.upgrade.hex.FileWriteCallback;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.command.ResponseType;
import com.calrovia.ble.protocol.sync.ConnectionCallback;
import com.calrovia.ble.protocol.sync.ConnectionManager;
import com.calrovia.ble.protocol.sync.PacketParser;
import com.calrovia.ble.util.BleUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint("InlinedApi")
public class FirmwareUpgrader extends GattProtocolHandler {
	/**
	 * Current phase as reported to the listener; once it holds UPGRADE_FAILURE, notifyStatus never
	 * changes it again.
	 */
	DeviceUpgradeStatus upgradeStatus;
	private String modelName;
	private int commandValue;
	ConnectionManager connectionManager;
	HandlerThread workerThread;
	Handler workerHandler;
	int imageSize;
	int frameCount;
	/**
	 * Cleared when the device acknowledges the init command; after the last frame, the step after
	 * frame streaming is sent straight away only while this is still true.
	 */
	boolean initDataPending;
	/**
	 * Reset to false each time a frame send is started; on every tenth acknowledged frame, the
	 * next send goes out from handleWriteResponse only if this has been set to true in the
	 * meantime.
	 */
	boolean frameSendPaused;
	/**
	 * Counts acknowledged frame writes; it drives the every-tenth-frame check in
	 * handleWriteResponse.
	 */
	int frameSentCounter;
	/**
	 * Frames still to send; it is set to null on each connect, and the image-size step is not sent
	 * until it is non-empty again.
	 */
	List pendingFrames;
	boolean loginReceived;
	boolean indicateEnabled;
	ProtocolType protocolType;
	private File firmwareFile;
	boolean verifyFlag;
	boolean finishedFlag;
	private FileLoader fileLoader;
	private FileWriteCallback fileWriteCallback = new HexParseListener(this);
	private ConnectionCallback wechatDataListener = new WechatDataListener(this);
	GattCallback upgradeGattCallback = new UpgradeGattCallback(this);
	Runnable timeoutTask = new TimeoutTask(this);
	Runnable retryTask = new RetryTask(this);
	
	/**
	 * Starts the worker thread before getLooper() is called, because a HandlerThread has no looper
	 * until it runs. The handler built here later receives frame-send messages and the timeout and
	 * retry runnables.
	 */
	public FirmwareUpgrader(String deviceAddress, Queue queue, File file) {
		super.prepareSession(deviceAddress, queue);
		this.upgradeStatus = DeviceUpgradeStatus.UNKNOWN;
		this.retryCount = 0;
		this.stepQueue = null;
		this.currentMessage = null;
		this.firmwareFile = file;
		this.workerThread = new HandlerThread("UpgradeWorkerHandler");
		this.workerThread.start();
		this.workerHandler = new UpgradeWorkerHandler(this, this.workerThread.getLooper());
		this.workerThread.setPriority(Thread.MAX_PRIORITY);
		this.fileLoader = new FileLoader(this.fileWriteCallback);
	}

	/**
	 * Once UPGRADE_FAILURE has been recorded, every later status is dropped, including
	 * UPGRADE_SUCCESS, so the listener sees no further status after a failure. With no listener
	 * set, the status is still stored.
	 */
	void notifyStatus(DeviceUpgradeStatus status, int value) {
		if (DeviceUpgradeStatus.UPGRADE_FAILURE == this.upgradeStatus) {
			return;
		} else {
			this.upgradeStatus = status;
		}
		if (this.getBleConnection() != null) {
			this.getBleConnection().onUpgradeStatus(this, this.deviceTag, status, value);
		}
	}

	/**
	 * Sends what the given step needs and returns; the next step is chosen later from the device's
	 * answer. A null step counts as an internal failure: it reports UPGRADE_FAILURE with value -1
	 * and cancels the connection.
	 */
	void handleStep(OperatingDirective step) {
		if (step == null) {
			writeLog(buildStatisticInfo(this.deviceTag, "failed to handle working flow,program exception....", BleActionEventType.Upgrade_Message, null, false));
			notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, -1);
			handleDisconnect(DisconnectStatus.CANCEL);
			return;
		} else if (step != OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS) {
			if (step == OperatingDirective.WAITING_TO_RECEIVE_DATA) {
				BleLog.log(this, "waiting to receive the measure data ...", 2);
				return;
			} else {
				switch (step) {
				// Peeks at the head of responseQueue without removing it, so the upgrade-mode
				// packet stays queued.
				case WRITE_UPGRADE_MODE_TO_DEVICE:
					this.notifyStatus(DeviceUpgradeStatus.ENTER_UPGRADE_MODE, 0);
					this.loginReceived = false;
					this.currentResponsePacket = (ResponsePacket) this.responseQueue.peek();
					this.writeResponsePacket(this.currentResponsePacket);
					return;
				case WRITE_START_DFU_COMMAND:
					// Sends two bytes: opcode 1 followed by the low byte of the value given to
					// setCommandParam.
					byte[] bytes = new byte[] { 1, (byte) this.commandValue };
					this.writeCommand(bytes, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					return;
				case WRITE_INIT_DFU_COMMAND:
					BleLog.log(this, "write init data to device.....", 3);
					byte[] bytesInitData = new byte[3];
					bytesInitData[0] = 8;
					// Packs 10 as a little-endian int and keeps only its two low bytes, so the
					// payload becomes {8, 0x0A, 0x00}.
					ByteBuffer buff = ByteBuffer.allocate(4);
					buff.order(ByteOrder.LITTLE_ENDIAN);
					buff.asIntBuffer().put(10);
					System.arraycopy(buff.array(), 0, bytesInitData, 1, 2);
					this.writeCommand(bytesInitData, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					return;
				case WRITE_IMAGE_SIZE_COMMAND:
					BleLog.log(this, "upgrade Process >> write image size and check model to device.....", 3);
					// Builds an 8-byte packet: bytes 0–3 hold imageSize little-endian, and bytes
					// 4–7 hold the first four bytes of modelName. For example, an imageSize of
					// 70000 (0x00011170) gives bytes 70 11 01 00. modelName must be set and must
					// encode to at least four bytes, or the copy throws.
					byte[] bytesData = this.modelName.getBytes();
					byte[] bytesSize = new byte[8];
					System.arraycopy(bytesData, 0, bytesSize, 4, 4);
					ByteBuffer buff2 = ByteBuffer.allocate(4);
					buff2.order(ByteOrder.LITTLE_ENDIAN);
					buff2.asIntBuffer().put(this.imageSize);
					System.arraycopy(buff2.array(), 0, bytesSize, 0, 4);
					this.writeCommand(bytesSize, BleUuids.DEVICE_DFU_PACKET_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					return;
				case WRITE_FILE_DATA_TO_DEVICE:
					BleLog.startTrace();
					this.frameSendPaused = false;
					// The index of the next frame is how many frames have already left the list;
					// with 100 frames and 40 still pending it is 60.
					int current = this.frameCount - this.pendingFrames.size();
					BleLog.log(this, "hex file frame count:" + this.frameCount + "; current frame number:" + current, 3);
					// The frame itself is written on the worker thread; arg1 = 1 is the message
					// this handler posts to start a frame send.
					Message msg = this.workerHandler.obtainMessage();
					msg.arg1 = 1;
					this.workerHandler.sendMessage(msg);
					if (this.getBleConnection() != null) {
						this.getBleConnection().onUpgradeProgress(this.deviceTag, this.imageSize, this.frameCount, current);
					}
					return;
				case WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND:
					bytes = new byte[1];
					bytes[0] = 3;
					this.writeCommand(bytes, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					return;
				case WRITE_VALIDATE_FIRMWARE_COMMAND:
					bytes = new byte[1];
					bytes[0] = 4;
					this.writeCommand(bytes, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					return;
				case WRITE_ACTIVATE_AND_RESET_COMMAND:
					bytes = new byte[1];
					bytes[0] = 5;
					this.writeCommand(bytes, BleUuids.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					return;
				default:
					handleDisconnect(DisconnectStatus.CANCEL);
					return;
				}
			}
		} else {
			// Both flags are cleared so that a fresh login packet and a fresh indication
			// confirmation are needed before the upgrade-mode step.
			this.loginReceived = false;
			this.indicateEnabled = false;
			// Enables every characteristic (null list) only when a device already in upgrade mode
			// speaks the UPGRADE protocol; in every other case only the FEC8 characteristic is
			// enabled.
			if (DeviceUpgradeStatus.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeStatus && ProtocolType.UPGRADE == this.protocolType) {
				this.enableCharacteristics(this.enableQueue, null);
			} else {
				List charList = new ArrayList();
				charList.add("FEC8");
				this.enableCharacteristics(this.enableQueue, charList);
			}
			return;
		}
	}

	/**
	 * Takes a hex dump, strips its spaces, reads hex characters 8–11 as the command id and
	 * characters 12–15 as the content. The input needs at least 16 hex characters, or substring
	 * throws.
	 */
	void handleLoginPacket(String result) {
		String hex = result.replace(" ", "");
		int command = Integer.valueOf(hex.substring(8, 12), 16);
		String contentValue = hex.substring(12, 16);
		List msgDataList = new ArrayList();
		if (10001 == command) {
			// An empty or null reply from the parser means the login cannot be answered, so the
			// connection is cancelled.
			msgDataList = PacketParser.buildAuthResponse(contentValue);
			if (msgDataList == null || msgDataList.size() == 0) {
				this.handleDisconnect(DisconnectStatus.CANCEL);
				return;
			}
			this.writeStrings(msgDataList, ResponseType.UNKNOWN);
			this.loginReceived = true;
			// The upgrade-mode write goes out only if indications are already enabled and the step
			// machine is still waiting on indication setup. If nextStep() then yields anything
			// other than WRITE_UPGRADE_MODE_TO_DEVICE, the flow is cancelled.
			if (this.indicateEnabled && OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS == this.currentStep) {
				this.currentStep = this.nextStep();
				if (this.currentStep == OperatingDirective.WRITE_UPGRADE_MODE_TO_DEVICE) {
					this.handleStep(this.currentStep);
				} else {
					String msg = "failed to write upgrade command,program exception....";
					msg += getFlowName();
					writeLog(buildStatisticInfo(this.deviceTag, msg, BleActionEventType.Upgrade_Message, null, false));
					handleDisconnect(DisconnectStatus.CANCEL);
					return;
				}
			} else {
				writeLog(buildStatisticInfo(this.deviceTag, "repeat receive the login packet.....", BleActionEventType.Upgrade_Message, null, false));
			}
		} else {
			writeLog(buildStatisticInfo(this.deviceTag, "not login packet,close characteristic.....", BleActionEventType.Upgrade_Message, null, true));
			// Any other command id turns FEC8 off again through pendingQueue instead of answering.
			List charList = new ArrayList();
			charList.add("FEC8");
			this.disableCharacteristics(this.pendingQueue, charList);
		}
	}

	/**
	 * Each element is turned into text with toString() and loses its square brackets, then is
	 * queued as a response command on the WeChat write characteristic. A null or empty list queues
	 * nothing.
	 */
	private void writeStrings(List list, ResponseType type) {
		if (list != null && list.size() > 0) {
			UUID serviceUuid = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
			UUID charUuid = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
			for (int m = 0; m < list.size(); m++) {
				String command = list.get(m).toString();
				command = command.replace("[", "");
				command = command.replace("]", "");
				this.queueResponseText(command, serviceUuid, charUuid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.PACKET_RESPONSE_COMMAND,
						type);
			}
		}
	}

	/**
	 * Called when the device acknowledges a write; currentStep tells which command this
	 * acknowledgement belongs to. Most branches send the next step at once, so each
	 * acknowledgement triggers the next write.
	 */
	void handleWriteResponse(byte[] data, UUID uuid) {
		if ((currentStep == OperatingDirective.WRITE_START_DFU_COMMAND
				|| currentStep == OperatingDirective.WRITE_IMAGE_SIZE_COMMAND
				|| currentStep == OperatingDirective.WRITE_INIT_DFU_COMMAND
				|| currentStep == OperatingDirective.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND
				|| currentStep == OperatingDirective.WRITE_ACTIVATE_AND_RESET_COMMAND)) {
			// Logs the acknowledgement with the step name shortened by removing its "operating/"
			// and "/command" parts.
			String uuidStr = BleUtils.shortUuid(uuid);
			String flowName = getFlowName();
			flowName = flowName.replace("operating/", "");
			flowName = flowName.replace("/command", "");
			String content = BleUtils.bytesToHexDashed(data) + "; status=" + flowName;
			ActionLogStore.getInstance().record(this.deviceTag, BleActionEventType.Write_Response, true, content,
					uuidStr);
		}
		if (currentStep == OperatingDirective.WRITE_START_DFU_COMMAND) {
			currentStep = nextStep();
			if (currentStep == OperatingDirective.WRITE_IMAGE_SIZE_COMMAND) {
				// The image size can only be sent once the file has been parsed into frames and
				// imageSize is known. Until then, the method only logs and sends nothing.
				if (pendingFrames != null && pendingFrames.size() > 0 && this.imageSize > 0) {
					handleStep(currentStep);
				} else {
					BleLog.log(this, "Waiting for hex file processor.....,", 3);
					return;
				}
			} else {
				handleDisconnect(DisconnectStatus.CANCEL);
				return;
			}
		} else if (this.currentStep == OperatingDirective.WRITE_INIT_DFU_COMMAND) {
			initDataPending = false;
			handleStep(nextStep());
		} else if (this.currentStep == OperatingDirective.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND) {
			this.notifyStatus(DeviceUpgradeStatus.UPGRADING, 0);
			handleStep(nextStep());
		} else if (this.currentStep == OperatingDirective.WRITE_FILE_DATA_TO_DEVICE) {
			// For example, acknowledgements 1–9 each trigger the next frame at once;
			// acknowledgement 10 does so only when frameSendPaused is true.
			if (this.pendingFrames.size() > 0) {
				this.frameSentCounter++;
				// on every tenth frame, continue here only when frameSendPaused is set
				if (this.frameSentCounter > 0 && this.frameSentCounter % 10 == 0) {
					if (this.frameSendPaused) {
						handleStep(this.currentStep);
					}
				} else {
					handleStep(this.currentStep);
				}
			} else {
				// With no frames left, the step moves on, but that step is sent here only if
				// initDataPending is still set.
				BleLog.stopTrace();
				this.currentStep = this.nextStep();
				if (this.initDataPending) {
					this.handleStep(this.currentStep);
				}
			}
		} else if (this.currentStep == OperatingDirective.WRITE_ACTIVATE_AND_RESET_COMMAND) {
			// The step is advanced before success is reported, so the machine no longer sits on
			// the activate step when listeners react.
			this.currentStep = this.nextStep();
			this.notifyStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS, 0);
		}
	}

	/* writeMethod 1 writes without response, any other value uses the default write type */
	@SuppressLint("InlinedApi")
	void writeCommand(byte[] bytes, UUID charUuid, int writeMethod) {
		// Synchronized so that queueing a packet and taking the queue head happen as one step when
		// called from different threads.
		synchronized (this) {
			writeMethod = 1 == writeMethod ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
					: BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

			UUID serviceUuid = null;
			// For the A5 and WeChat protocol variants, the charUuid passed in is replaced by the
			// WeChat write characteristic. UPGRADE keeps the given characteristic under the DFU
			// service, and any other protocol queues the packet with both UUIDs null.
			if (ProtocolType.A5 == this.protocolType || ProtocolType.WECHAT_PEDOMETER == this.protocolType
					|| ProtocolType.WECHAT_CALL_PEDOMETER == this.protocolType) {
				serviceUuid = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
				charUuid = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
			} else if (ProtocolType.UPGRADE == this.protocolType) {
				serviceUuid = BleUuids.DEVICE_DFU_SERVICE_UUID;
			} else {
				charUuid = null;
			}
			this.queueResponseData(bytes, serviceUuid, charUuid, writeMethod, PacketProfile.UNKNOWN,
					ResponseType.UNKNOWN);
			// Only one packet is in flight at a time. While the link is busy, the new packet just
			// waits in responseQueue and is not written here.
			if (!this.isBusy() && this.responseQueue != null && this.responseQueue.size() > 0) {
				this.currentResponsePacket = (ResponsePacket) this.responseQueue.remove();
				this.writeResponsePacket(this.currentResponsePacket);
			}
		}
	}

	@SuppressLint("NewApi")
	final void handleDisconnect(DisconnectStatus status) {
		// A REQUEST status only resets the retry count, because disconnect() has already asked for
		// the disconnect itself; any other status closes the link with that status.
		this.retryCount = 0;
		if (DisconnectStatus.REQUEST != status) {
			this.disconnect(status);
		}
	}

	final boolean isReadyToUpgrade() {
		// Ready means Bluetooth is on, the status is one of the two connect phases, and no more
		// than 12 retries have been made; a 13th retry makes this false.
		return BleConfig.getInstance().isBluetoothEnabled() && (DeviceUpgradeStatus.CONNECT_DEVICE == upgradeStatus
				|| DeviceUpgradeStatus.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeStatus)
				&& this.retryCount <= 12;
	}

	@Override
	public String getAddress() {
		return deviceTag;
	}

	public void setCommandParam(int command, String model) {
		this.commandValue = command;
		this.modelName = model;
	}

	@Override
	public void connect(BluetoothDevice device, Queue queue, boolean enableCharacteristics,
			OperatingMode workingModel) {
		// A new connection is allowed only from FREE mode; otherwise it reports failure code 5 and
		// cancels. A missing path or a directory gives failure code 2.
		if (OperatingMode.FREE != this.operatingMode) {
			String errorInfo = "failed to upgrade device,no permission to connect again,status error >> "
					+ workingModel;
			writeLog(buildWarningInfo(this.deviceTag, errorInfo, BleActionEventType.Upgrade_Message, null, true));
			notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 5);
			handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}
		if (this.firmwareFile == null || !this.firmwareFile.exists() || (!this.firmwareFile.isFile())) {
			writeLog(buildWarningInfo(this.deviceTag, "failed to upgrade device,file error...", BleActionEventType.Upgrade_Message, null, true));
			notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 2);
			handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}
		// Frames are cleared before loading so that the image-size step waits for this load rather
		// than using frames left from an earlier run.
		this.pendingFrames = null;
		fileLoader.load(this.firmwareFile, this.deviceTag);
		this.operatingMode = workingModel;
		// ENTER_UPGRADE_MODE means the device still runs its normal firmware, so the status is
		// CONNECT_DEVICE; any other mode assumes a device already in upgrade mode.
		upgradeStatus = DeviceUpgradeStatus.CONNECT_UPGRADE_MODE_DEVICE;
		if (OperatingMode.ENTER_UPGRADE_MODE == workingModel) {
			upgradeStatus = DeviceUpgradeStatus.CONNECT_DEVICE;
		}
		notifyStatus(upgradeStatus, 0);
		this.deviceAddress = device.getAddress();
		// A new ConnectionManager is created on each connect, tied to the WeChat data listener.
		this.connectionManager = new ConnectionManager(this.deviceTag, this.wechatDataListener);
		super.connect(device, queue, this.upgradeGattCallback, workingModel);
	}
	
	@Override
	public void setCallback(ConnectionListener connection) {
		this.bleConnection = connection;
	}

	@Override
	public void connect(String address, Queue queue, OperatingMode workingMode) {
		if (OperatingMode.FREE != this.operatingMode) {
			String errorInfo = "failed to upgrade device,no permission to connect,status error >> " + workingMode;
			writeLog(buildWarningInfo(this.deviceTag, errorInfo, BleActionEventType.Upgrade_Message, null, true));
			notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 5);
			handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}
		if (this.firmwareFile == null || !this.firmwareFile.exists() || (!this.firmwareFile.isFile())) {
			writeLog(buildWarningInfo(this.deviceTag, "failed to upgrade device,file error...", BleActionEventType.Upgrade_Message, null, true));
			notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 2);
			handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}
		this.pendingFrames = null;
		fileLoader.load(this.firmwareFile, this.deviceTag);
		this.operatingMode = workingMode;
		upgradeStatus = DeviceUpgradeStatus.CONNECT_UPGRADE_MODE_DEVICE;
		if (OperatingMode.ENTER_UPGRADE_MODE == workingMode) {
			upgradeStatus = DeviceUpgradeStatus.CONNECT_DEVICE;
		}
		notifyStatus(upgradeStatus, 0);
		this.deviceAddress = address;
		this.connectionManager = new ConnectionManager(this.deviceTag, this.wechatDataListener);
		super.connectByAddress(address, queue, this.upgradeGattCallback, workingMode);
	}

	@Override
	public DeviceConnectState getConnectState() {
		return this.connectState;
	}

	@Override
	public void disconnect() {
		if (DeviceUpgradeStatus.UPGRADE_SUCCESS != this.upgradeStatus) {
			writeLog(buildStatisticInfo(this.deviceTag, "cancel device upgrade process by user...", BleActionEventType.Upgrade_Message, null, true));
			this.notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 26);
		}
		this.resetState();
		super.requestDisconnect();
		this.handleDisconnect(DisconnectStatus.REQUEST);
	}

	@Override
	public int getRetryCount() {
		return this.retryCount;
	}

	@SuppressLint("NewApi")
	public void resetState() {
		if (fileLoader != null) {
			fileLoader.release();
			fileLoader = null;
		}
		if (workerThread != null) {
			workerHandler.removeCallbacks(this.timeoutTask);
			this.workerHandler.removeCallbacks(this.retryTask);
			String msg = "UpgradeWorker obj handler...";
			writeLog(buildWarningInfo(deviceTag, msg, BleActionEventType.Release_Resources, null, true));
			workerThread.quitSafely();
			workerThread = null;
		}
	}
}
