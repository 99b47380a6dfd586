package com.calrovia.ble.connect.scale;

import android.os.Message;

import com.calrovia.ble.protocol.sync.ConnectionCallback;

/**
 * Hands each WeChat frame the packet sender puts together to the WeightScaleWorker's handler
 * thread.
 */
class ScaleConnectionCallback extends ConnectionCallback {
	final WeightScaleWorker worker;

	ScaleConnectionCallback(WeightScaleWorker worker) {
		this.worker = worker;
	}

	@Override
	public void onWechatMeasureData(String macAddress, String hexFrame) {
		if (worker.handler != null) {
			Message msg = worker.handler.obtainMessage();
			msg.obj = hexFrame;
			worker.handler.sendMessage(msg);
		}
	}
}
