/*
 * Maps gatt events of one scale connection onto the WeightScaleWorker by writing its fields
 * directly: connect state, protocol type, the filtered characteristic queue, the indicate flag and
 * the current step. On service discovery, protocolType and serviceQueue are set before the first
 * step is handled, so that step already sees them.
 */
package com.calrovia.ble.connect.scale;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.gatt.WorkerGattCallback;
import com.calrovia.ble.util.BleUtils;

import java.util.Queue;
import java.util.UUID;

/**
 * Drives a WeightScaleWorker from its gatt connection: the flow starts once the services are
 * found, notifications go to its packet sender, and each finished write sends the next queued
 * response or, when none is left, ends the reply step.
 */
class ScaleGattCallback extends WorkerGattCallback<WeightScaleWorker> {
	ScaleGattCallback(WeightScaleWorker worker) {
		super(worker);
	}

	@Override
	public void onConnectStateChanged(String macAddress, DeviceConnectState state, int gattStatus, int connectStatus) {
		// The state reaches the worker's listeners before any cleanup, so they hear of a lost link
		// too.
		worker.notifyConnectState(state);
		if (isLost(state)) {
			// A lost link closes the worker and puts it back in FREE mode; unlike
			// ScaleConnectTimeoutTask, no reconnect is posted here.
			worker.handleDisconnect(DisconnectStatus.CLOSE);
			worker.operatingMode = OperatingMode.FREE;
		}
	}

	@Override
	public void onServicesDiscovered(Queue characteristics) {
		worker.protocolType = ProtocolType.valueOf(worker.deviceInfo.getProtocolType());
		worker.serviceQueue = BleUtils.filterServicesByProtocol(characteristics, worker.protocolType);
		worker.handleWorkState(firstStep());
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean done, UUID serviceUuid, UUID characteristicUuid) {
		// indicateEnabled is only ever set here, never cleared.
		if (CharacteristicStatus.ENABLE_DONE == status && done) {
			worker.indicateEnabled = true;
		}
	}

	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		// Notifications that arrive before a connectionRequest exists are dropped.
		if (worker.connectionRequest != null) {
			worker.connectionRequest.receive(serviceUuid, value);
		}
	}

	@Override
	protected void onResponsesWritten(UUID characteristicUuid, byte[] value) {
		// Writes finished in any other step do not advance the flow.
		if (worker.currentStep == OperatingDirective.WRITE_AUTH_RESPONSE_FOR_WECHAT
				|| worker.currentStep == OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT) {
			worker.nextStep();
		}
	}
}
