package com.calrovia.ble.connect.scale;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The thread of a DataSyncDevice: arg1 1 tells its measuring listener whether measuring started
 * (obj).
 */
class WorkerHandler extends Handler {
	final DataSyncDevice worker;

	WorkerHandler(DataSyncDevice worker, Looper looper) {
		super(looper);
		this.worker = worker;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1 && worker.measuringListener != null) {
			worker.measuringListener.onStartMeasuring(Boolean.TRUE.equals(msg.obj));
		}
	}
}
