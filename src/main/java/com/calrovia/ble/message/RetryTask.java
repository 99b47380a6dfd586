package com.calrovia.ble.message;

import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.sync.ProtocolQueueFactory;

import java.util.Queue;

/**
 * Connects a MessageReminder again after its link was lost, by device or by address as it was
 * connected before, and counts the attempt.
 */
class RetryTask implements Runnable {
	final MessageReminder worker;

	RetryTask(MessageReminder worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		Queue queue = ProtocolQueueFactory.getAuthQueue(worker.connectProtocol);
		if (queue == null) {
			return;
		}
		int count = worker.reconnectCount + 1;
		if (worker.device != null) {
			worker.connect(worker.device, queue, true, OperatingMode.SYNC_DATA);
		} else {
			worker.connect(worker.getAddress(), queue, OperatingMode.SYNC_DATA);
		}
		worker.reconnectCount = count;
	}
}
