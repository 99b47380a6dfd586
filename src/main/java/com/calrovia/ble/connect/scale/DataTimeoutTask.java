package com.calrovia.ble.connect.scale;

import com.calrovia.ble.bean.constant.DisconnectStatus;

/**
 * Ends the link of a DataSyncDevice whose measured data did not come in time.
 */
class DataTimeoutTask implements Runnable {
	final DataSyncDevice worker;

	DataTimeoutTask(DataSyncDevice worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.handleDisconnect(DisconnectStatus.CANCEL);
	}
}
