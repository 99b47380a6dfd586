/*
 * Turns gatt events into steps of a DataSyncDevice by writing its fields directly. Discovery picks
 * the services of the device's protocol and starts the flow, and a finished enable raises
 * syncPending. Notifications go either to the random-number handler or to the owner's listener,
 * and finished reads and response writes call processState to advance. A lost link calls
 * handleDisconnect with CLOSE and frees the operating mode.
 */
package com.calrovia.ble.connect.scale;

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
 * Drives a DataSyncDevice from its gatt connection. The flow starts once the services are found;
 * the first notification after the characteristics are enabled is the device's random number,
 * later ones are measured data; each finished write or read flow moves the flow on.
 */
class DataSyncGattCallback extends WorkerGattCallback<DataSyncDevice> {
	DataSyncGattCallback(DataSyncDevice worker) {
		super(worker);
	}

	@Override
	public void onConnectStateChanged(String macAddress, DeviceConnectState state, int gattStatus, int connectStatus) {
		worker.notifyConnectState(state);
		if (isLost(state)) {
			worker.handleDisconnect(DisconnectStatus.CLOSE);
			worker.operatingMode = OperatingMode.FREE;
		}
	}

	@Override
	public void onServicesDiscovered(Queue characteristics) {
		// valueOf throws if the stored protocol string is null or is not an enum name.
		worker.protocolType = ProtocolType.valueOf(worker.deviceInfo.getProtocolType());
		worker.serviceQueue = BleUtils.filterServicesByProtocol(characteristics, worker.protocolType);
		CharacteristicTask first = (CharacteristicTask) worker.serviceQueue.peek();
		// If no service is left for this protocol, the connection is cancelled instead of starting
		// the flow.
		if (first == null) {
			worker.handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}
		worker.serviceUuid = first.getServiceUuid();
		worker.processState();
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean done, UUID serviceUuid, UUID characteristicUuid) {
		// Status events for flows that have not finished are ignored.
		if (!done) {
			return;
		}
		if (CharacteristicStatus.ENABLE_DONE == status) {
			worker.syncPending = true;
			worker.handleCharacteristicStatus(status);
		} else if (CharacteristicStatus.READ_DONE == status) {
			worker.processState();
		}
	}

	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		OperatingDirective step = worker.currentStep;
		if ((step == OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS || step == OperatingDirective.RECEIVE_RANDOM_NUMBER)
				&& value != null && value.length >= 5) {
			worker.receiveRandomNumber(value);
		} else if (worker.getBleConnection() != null && value != null && value.length > 0) {
			// The first byte is masked to 0..255, so 0xC7 looks up its profile instead of the
			// signed value -57.
			worker.getBleConnection().onDataReceived(worker.deviceInfo, BleUtils.bytesToHex(value),
					BleUtils.getPacketProfile(value[0] & 0xFF));
		}
	}

	@Override
	protected void onResponsesWritten(UUID characteristicUuid, byte[] value) {
		worker.processState();
	}
}
