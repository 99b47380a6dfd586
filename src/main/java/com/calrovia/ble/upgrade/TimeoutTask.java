package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DisconnectStatus;

/**
 * Closes an upgrade connection on which the device answered nothing in time; the dropped link
 * then retries or fails the upgrade.
 */
class TimeoutTask implements Runnable {
	final FirmwareUpgrader worker;

	TimeoutTask(FirmwareUpgrader worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.handleDisconnect(DisconnectStatus.CANCEL);
	}
}
