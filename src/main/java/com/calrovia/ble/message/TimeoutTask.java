package com.calrovia.ble.message;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingMode;

/**
 * Ends a connect attempt of a MessageReminder that did not succeed in time.
 */
class TimeoutTask implements Runnable {
	final MessageReminder worker;

	TimeoutTask(MessageReminder worker) {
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
