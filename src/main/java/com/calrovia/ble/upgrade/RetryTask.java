package com.calrovia.ble.upgrade;

import com.calrovia.ble.command.OperatingMode;

/**
 * Connects a FirmwareUpgrader again in the same mode, with the whole step list, and counts the
 * attempt.
 */
class RetryTask implements Runnable {
	final FirmwareUpgrader worker;

	RetryTask(FirmwareUpgrader worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		OperatingMode mode = worker.operatingMode;
		worker.retryCount++;
		worker.operatingMode = OperatingMode.FREE;
		worker.connect(worker.deviceAddress, worker.stepQueueCopy, mode);
	}
}
