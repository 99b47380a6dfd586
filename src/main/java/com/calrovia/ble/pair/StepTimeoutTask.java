package com.calrovia.ble.pair;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingMode;

/**
 * Ends a pairing whose step got no answer in time.
 */
class StepTimeoutTask implements Runnable {
	final DevicePairTask worker;

	StepTimeoutTask(DevicePairTask worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.handleDisconnect(DisconnectStatus.CANCEL);
		worker.operatingMode = OperatingMode.FREE;
	}
}
