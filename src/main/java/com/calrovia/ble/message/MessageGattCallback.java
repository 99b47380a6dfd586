package com.calrovia.ble.message;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.gatt.WorkerGattCallback;
import com.calrovia.ble.sync.SyncTimeouts;

import java.util.Queue;
import java.util.UUID;

/**
 * Drives a MessageReminder from its gatt connection: once its call-service characteristics are
 * enabled the link is ready for pushes; each finished write sends the next queued packet; a lost
 * link is retried when the worker reconnects automatically.
 */
class MessageGattCallback extends WorkerGattCallback<MessageReminder> {
	MessageGattCallback(MessageReminder worker) {
		super(worker);
	}

	@Override
	public void onConnectStateChanged(String macAddress, DeviceConnectState state, int gattStatus, int connectStatus) {
		worker.notifyConnectState(state);
		if (isLost(state)) {
			boolean retry = worker.autoReconnect;
			worker.handleDisconnect(DisconnectStatus.CLOSE);
			worker.operatingMode = OperatingMode.FREE;
			if (retry && worker.handler != null) {
				worker.handler.postDelayed(worker.retryTask, SyncTimeouts.RECONNECT_TIME_ON_SYNC_DATA_MODE);
			}
		}
	}

	@Override
	public void onServicesDiscovered(Queue characteristics) {
		worker.protocolType = worker.connectProtocol;
		worker.serviceQueue = characteristics;
		OperatingDirective step = firstStep();
		if (step == OperatingDirective.READ_DEVICE_INFO) {
			step = worker.nextStep();
		}
		worker.handleWorkingState(step);
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean done, UUID serviceUuid, UUID characteristicUuid) {
		if (CharacteristicStatus.ENABLE_DONE == status && done) {
			worker.characteristicEnabled = true;
			worker.sendReady = true;
			worker.nextStep();
			worker.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
		}
	}
}
