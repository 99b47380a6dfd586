package com.calrovia.ble.connect.scale;

/**
 * Ends a voltage read that got no answer: the read listener gets (null, -1, -1) once.
 */
class VoltageTimeoutTask implements Runnable {
	final PedometerProtocol worker;

	VoltageTimeoutTask(PedometerProtocol worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.readPending = false;
		if (worker.readListener != null) {
			worker.readListener.onDeviceVoltageValue(null, -1, -1);
			worker.readListener = null;
		}
	}
}
