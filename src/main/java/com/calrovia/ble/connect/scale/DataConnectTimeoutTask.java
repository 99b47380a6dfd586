package com.calrovia.ble.connect.scale;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingMode;

/**
 * Ends a connect attempt of a DataSyncDevice that did not succeed in time.
 */
class DataConnectTimeoutTask implements Runnable {
	final DataSyncDevice worker;

	DataConnectTimeoutTask(DataSyncDevice worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		if (DeviceConnectState.CONNECTED_SUCCESS == worker.connectState) {
			return;
		}
		worker.handleDisconnect(DisconnectStatus.CANCEL);
		worker.operatingMode = OperatingMode.FREE;
	}
}
