package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.gatt.CharacteristicTask;
import com.calrovia.ble.gatt.WorkerGattCallback;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.sync.SyncTimeouts;

import java.util.Queue;
import java.util.UUID;

/**
 * Drives a FirmwareUpgrader from its gatt connection. Before upgrade mode the device logs in over
 * the WeChat service; in upgrade mode it answers the DFU control point: 0x10 with the request
 * code and a status (1 = success), 0x11 when it has received a run of frames. A device that
 * drops the link while entering upgrade mode is looked for by the upgrade scan; any other drop
 * retries while the upgrader may, and fails the upgrade after that.
 */
class UpgradeGattCallback extends WorkerGattCallback<FirmwareUpgrader> {
	UpgradeGattCallback(FirmwareUpgrader worker) {
		super(worker);
	}

	@Override
	public void onConnectStateChanged(String macAddress, DeviceConnectState state, int gattStatus, int connectStatus) {
		if (!isLost(state)) {
			return;
		}
		if (worker.workerHandler != null) {
			worker.workerHandler.removeCallbacks(worker.timeoutTask);
		}
		OperatingMode mode = worker.operatingMode;
		worker.operatingMode = OperatingMode.FREE;
		if (DeviceUpgradeStatus.UPGRADE_SUCCESS == worker.upgradeStatus || DeviceUpgradeStatus.UPGRADE_FAILURE == worker.upgradeStatus) {
			return;
		}
		if (DeviceUpgradeStatus.ENTER_UPGRADE_MODE == worker.upgradeStatus) {
			if (worker.getBleConnection() != null) {
				worker.getBleConnection().startUpgradeScan(worker.deviceTag);
			}
		} else if (worker.isReadyToUpgrade() && worker.workerHandler != null) {
			worker.operatingMode = mode;
			worker.workerHandler.postDelayed(worker.retryTask, SyncTimeouts.RECONNECT_TIME_ON_PAIRING_MODE);
		} else {
			worker.notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, gattStatus);
		}
	}

	@Override
	public void onServicesDiscovered(Queue characteristics) {
		worker.protocolType = ProtocolType.WECHAT_PEDOMETER;
		for (Object task : characteristics) {
			if (BleUuids.DEVICE_DFU_SERVICE_UUID.equals(((CharacteristicTask) task).getServiceUuid())) {
				worker.protocolType = ProtocolType.UPGRADE;
			}
		}
		worker.enableQueue = characteristics;
		if (worker.currentStep == OperatingDirective.CONNECT_DEVICE) {
			worker.nextStep();
		}
		restartTimeout();
		worker.handleStep(worker.currentStep);
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean done, UUID serviceUuid, UUID characteristicUuid) {
		if (CharacteristicStatus.ENABLE_DONE != status || !done || worker.currentStep != OperatingDirective.SET_INDICATE_FOR_CHARACTERISTICS) {
			return;
		}
		worker.indicateEnabled = true;
		// In upgrade mode the transfer starts now; before it, the flow goes on once the login has
		// come (a login before this point only set loginReceived).
		if (ProtocolType.UPGRADE == worker.protocolType || worker.loginReceived) {
			worker.handleStep(worker.nextStep());
		}
	}

	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		restartTimeout();
		if (!BleUuids.DEVICE_DFU_CONTROL_POINT_UUID.equals(characteristicUuid)) {
			if (worker.connectionManager != null) {
				worker.connectionManager.receive(serviceUuid, value);
			}
			return;
		}
		if (value == null || value.length == 0) {
			return;
		}
		if (value[0] == 0x11) {
			worker.frameSendPaused = true;
			if (worker.currentStep == OperatingDirective.WRITE_FILE_DATA_TO_DEVICE && worker.frameSentCounter % 10 == 0) {
				worker.handleStep(worker.currentStep);
			}
			return;
		}
		if (value[0] != 0x10 || value.length < 3) {
			return;
		}
		if (value[2] != 1) {
			worker.notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, value[2]);
			worker.handleDisconnect(DisconnectStatus.CANCEL);
		} else if (value[1] == 1 && worker.currentStep == OperatingDirective.WRITE_IMAGE_SIZE_COMMAND) {
			worker.nextStep();
			worker.initDataPending = true;
			worker.handleStep(worker.currentStep);
		} else if (value[1] == 3 && worker.currentStep == OperatingDirective.WRITE_VALIDATE_FIRMWARE_COMMAND) {
			worker.handleStep(worker.currentStep);
		} else if (value[1] == 4 && worker.currentStep == OperatingDirective.WRITE_VALIDATE_FIRMWARE_COMMAND) {
			worker.handleStep(worker.nextStep());
		}
	}

	@Override
	public void onCharacteristicWrite(UUID characteristicUuid, byte[] value, boolean success) {
		restartTimeout();
		super.onCharacteristicWrite(characteristicUuid, value, success);
	}

	@Override
	protected void onResponsesWritten(UUID characteristicUuid, byte[] value) {
		worker.handleWriteResponse(value, characteristicUuid);
	}

	private void restartTimeout() {
		if (worker.workerHandler != null) {
			worker.workerHandler.removeCallbacks(worker.timeoutTask);
			worker.workerHandler.postDelayed(worker.timeoutTask, SyncTimeouts.READ_CHARACTERISTIC_TIMESOUT);
		}
	}
}
