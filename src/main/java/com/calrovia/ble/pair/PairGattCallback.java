/*
 * Every callback reads or changes fields of the one worker, so order matters: onServicesDiscovered
 * must set protocolType, serviceQueue and serviceUuid before any step runs, and notifications are
 * routed by whatever currentStep holds when they arrive. Each failure path calls handleDisconnect
 * and sets operatingMode to FREE; only a failed connect during pairing goes on to reconnectDevice.
 */
package com.calrovia.ble.pair;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.gatt.CharacteristicTask;
import com.calrovia.ble.gatt.WorkerGattCallback;
import com.calrovia.ble.util.BleUtils;

import java.util.Queue;
import java.util.UUID;

/**
 * Drives a DevicePairTask from its gatt connection: the steps start once the services are found;
 * notifications carry the password while notify is being set up, the broadcast id answer while
 * it is written, and the device's users otherwise; each finished write or read moves the steps on.
 */
class PairGattCallback extends WorkerGattCallback<DevicePairTask> {
	PairGattCallback(DevicePairTask worker) {
		super(worker);
	}

	@Override
	public void onConnectStateChanged(String macAddress, DeviceConnectState state, int gattStatus, int connectStatus) {
		// Listeners hear the new state before the worker is cleaned up.
		worker.notifyConnectState(state);
		// A failed connect in PAIR_DEVICE mode is retried; a failed connect in any other mode, or
		// a disconnect, only closes and frees the worker.
		if (DeviceConnectState.CONNECTED_FAILED == state && OperatingMode.PAIR_DEVICE == worker.operatingMode) {
			worker.handleDisconnect(DisconnectStatus.CLOSE);
			worker.operatingMode = OperatingMode.FREE;
			worker.reconnectDevice();
		} else if (isLost(state)) {
			worker.handleDisconnect(DisconnectStatus.CLOSE);
			worker.operatingMode = OperatingMode.FREE;
		}
	}

	@Override
	public void onServicesDiscovered(Queue characteristics) {
		// Enum.valueOf throws IllegalArgumentException for a name that is no ProtocolType
		// constant, and NullPointerException for null.
		worker.protocolType = ProtocolType.valueOf(worker.deviceInfo.getProtocolType());
		worker.serviceQueue = BleUtils.filterServicesByProtocol(characteristics, worker.protocolType);
		// peek leaves the task in the queue; an empty filtered queue gives null and the connection
		// is cancelled.
		CharacteristicTask first = (CharacteristicTask) worker.serviceQueue.peek();
		if (first == null) {
			worker.handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}
		worker.serviceUuid = first.getServiceUuid();
		worker.executeStep(firstStep());
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean done, UUID serviceUuid, UUID characteristicUuid) {
		// Statuses that are not yet done are ignored; done statuses other than the two below are
		// ignored as well.
		if (!done) {
			return;
		}
		if (CharacteristicStatus.ENABLE_DONE == status) {
			worker.notifyEnabled = true;
			worker.handleCharacteristicStatus(status);
		} else if (CharacteristicStatus.READ_DONE == status) {
			worker.executeStep(worker.nextStep());
		}
	}

	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		OperatingDirective step = worker.currentStep;
		if (step == OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS || step == OperatingDirective.RECEIVE_PASSWORD) {
			worker.savePassword(value);
		} else if (step == OperatingDirective.WRITE_BROADCAST_ID) {
			worker.saveRandomNumber(value);
		} else {
			worker.addUserInfo(value);
		}
	}

	@Override
	protected void onResponsesWritten(UUID characteristicUuid, byte[] value) {
		// Reached only after a successful write with no response packet left in the worker's
		// queue.
		worker.onStepResult();
	}
}
