package com.calrovia.ble.upgrade;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.sync.BleUuids;

/**
 * The thread a FirmwareUpgrader sends its image on: arg1 1 writes the next pending frame to the
 * DFU packet characteristic, without response.
 */
class UpgradeWorkerHandler extends Handler {
	final FirmwareUpgrader worker;

	UpgradeWorkerHandler(FirmwareUpgrader worker, Looper looper) {
		super(looper);
		this.worker = worker;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 != 1 || worker.pendingFrames == null || worker.pendingFrames.isEmpty()) {
			return;
		}
		byte[] frame = (byte[]) worker.pendingFrames.remove(0);
		worker.writeCommand(frame, BleUuids.DEVICE_DFU_PACKET_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	}
}
