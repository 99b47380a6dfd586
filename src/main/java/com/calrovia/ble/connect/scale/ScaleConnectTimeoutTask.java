package com.calrovia.ble.connect.scale;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.sync.SyncTimeouts;

/**
 * Ends a connect attempt of a WeightScaleWorker that did not succeed in time, then retries it
 * after the sync-mode reconnect pause.
 */
class ScaleConnectTimeoutTask implements Runnable {
	final WeightScaleWorker worker;

	ScaleConnectTimeoutTask(WeightScaleWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		if (DeviceConnectState.CONNECTED_SUCCESS == worker.connectState) {
			return;
		}
		worker.handleDisconnect(DisconnectStatus.CLOSE);
		worker.operatingMode = OperatingMode.FREE;
		if (worker.handler != null) {
			worker.handler.postDelayed(worker.reconnectTask, SyncTimeouts.RECONNECT_TIME_ON_SYNC_DATA_MODE);
		}
	}
}
