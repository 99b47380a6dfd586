package com.calrovia.ble.connect.scale;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Parses the WeChat frames of a WeightScaleWorker on its own thread.
 */
class WeightScaleHandler extends Handler {
	final WeightScaleWorker worker;

	WeightScaleHandler(WeightScaleWorker worker, Looper looper) {
		super(looper);
		this.worker = worker;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof String) {
			worker.parseResponse((String) msg.obj);
		}
	}
}
