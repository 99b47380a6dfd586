/*
 * Each run raises retryCount before connecting, so the count includes the attempt in progress.
 */
package com.calrovia.ble.connect.scale;

import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.sync.ProtocolQueueFactory;

import java.util.Queue;

/**
 * Connects a WeightScaleWorker again and counts the attempt.
 */
class ScaleReconnectTask implements Runnable {
	final WeightScaleWorker worker;

	ScaleReconnectTask(WeightScaleWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.retryCount++;
		// The sync queue is built anew from deviceInfo for each attempt, and the mode is always
		// SYNC_DATA.
		Queue queue = ProtocolQueueFactory.getSyncQueue(worker.deviceInfo);
		worker.connect(worker.getAddress(), queue, OperatingMode.SYNC_DATA);
	}
}
