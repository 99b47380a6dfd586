/*
 * Updates the shared fields of a PedometerProtocol in answer to gatt events. A lost link clears
 * connected, resets the worker and frees its operating mode. Discovery keeps both the raw and the
 * protocol-filtered queues, and a finished enable sets flowReady and characteristicEnabled. A
 * finished auth or init response write moves to the next step and reports CONNECTED_SUCCESS on
 * reaching WAITING_TO_RECEIVE_DATA.
 */
package com.calrovia.ble.connect.scale;

import android.os.Message;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.gatt.WorkerGattCallback;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.util.BleUtils;

import java.util.Queue;
import java.util.UUID;

/**
 * Drives a PedometerProtocol from its gatt connection: the flow starts once the services are
 * found, notifications go to the packet sender (voltage reads to the worker's handler), and each
 * finished write sends the next queued response or, when none is left, ends the reply step.
 */
class PedometerGattCallback extends WorkerGattCallback<PedometerProtocol> {
	PedometerGattCallback(PedometerProtocol worker) {
		super(worker);
	}

	@Override
	public void onConnectStateChanged(String macAddress, DeviceConnectState state, int gattStatus, int connectStatus) {
		worker.notifyConnectState(state);
		if (isLost(state)) {
			worker.connected = false;
			worker.resetState(DisconnectStatus.CLOSE);
			worker.operatingMode = OperatingMode.FREE;
		}
	}

	@Override
	public void onServicesDiscovered(Queue characteristics) {
		// The protocol picked for this connect becomes the active one before the filter below uses
		// it.
		worker.protocolType = worker.connectProtocolType;
		worker.characteristicQueue = characteristics;
		worker.serviceQueue = BleUtils.filterServicesByProtocol(characteristics, worker.protocolType);
		worker.handleNextFlow(firstStep());
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean done, UUID serviceUuid, UUID characteristicUuid) {
		// Only a finished enable changes state; every other status event is ignored.
		if (CharacteristicStatus.ENABLE_DONE == status && done) {
			worker.flowReady = true;
			worker.characteristicEnabled = true;
		}
	}

	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		// Notifications on the ANCS read characteristic take the voltage path, like a direct read;
		// all others reach the packet sender when one is set.
		if (BleUuids.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID.equals(characteristicUuid)) {
			postVoltage(value);
		} else if (worker.packetSender != null) {
			worker.packetSender.receive(serviceUuid, value);
		}
	}

	@Override
	public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		worker.readPending = false;
		// The pending flag and read task are cleared before posting, so the read counts as
		// answered even when no handler is set to take the value.
		worker.cancelReadTask();
		postVoltage(value);
	}

	private void postVoltage(byte[] value) {
		if (worker.handler != null) {
			Message msg = worker.handler.obtainMessage();
			msg.arg1 = 3;
			msg.obj = value;
			worker.handler.sendMessage(msg);
		}
	}

	@Override
	protected void onResponsesWritten(UUID characteristicUuid, byte[] value) {
		OperatingDirective step = worker.currentStep;
		if (step == OperatingDirective.WRITE_AUTH_RESPONSE || step == OperatingDirective.WRITE_AUTH_RESPONSE_FOR_WECHAT
				|| step == OperatingDirective.WRITE_INIT_RESPONSE_FOR_WECHAT) {
			// CONNECTED_SUCCESS goes out only once per link, because connected is cleared only
			// when the link is lost, above.
			if (worker.nextStep() == OperatingDirective.WAITING_TO_RECEIVE_DATA && !worker.connected) {
				worker.connected = true;
				worker.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
			}
		}
	}
}
