package com.calrovia.ble.pair;

import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.sync.ProtocolQueueFactory;

/**
 * Connects a DevicePairTask again for pairing and counts the attempt.
 */
class ReconnectTask implements Runnable {
	final DevicePairTask worker;

	ReconnectTask(DevicePairTask worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.reconnectCount++;
		worker.connect(worker.getAddress(), ProtocolQueueFactory.getPairingQueue(worker.deviceInfo), OperatingMode.PAIR_DEVICE);
	}
}
