package com.calrovia.ble.connect.scale;

import android.os.Message;

import com.calrovia.ble.command.DeviceDataPackage;
import com.calrovia.ble.protocol.sync.ConnectionCallback;

/**
 * Hands the packets the packet sender puts together to the PedometerProtocol: A5 packets through
 * its handler thread, WeChat frames at once.
 */
class PedometerSyncCallback extends ConnectionCallback {
	final PedometerProtocol worker;

	PedometerSyncCallback(PedometerProtocol worker) {
		this.worker = worker;
	}

	@Override
	public void onPacketReceived(String macAddress, DeviceDataPackage packet) {
		if (worker.handler != null) {
			Message msg = worker.handler.obtainMessage();
			msg.arg1 = 1;
			msg.obj = packet;
			worker.handler.sendMessage(msg);
		}
	}

	@Override
	public void onWechatMeasureData(String macAddress, String hexFrame) {
		worker.handleWechatResponse(hexFrame);
	}
}
