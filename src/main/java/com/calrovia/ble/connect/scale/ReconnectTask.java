/*
 * Performs one reconnect attempt for a PedometerProtocol when run from its handler. If Bluetooth
 * is off, it logs and returns without counting. Otherwise it increments retryCount, logs the
 * count, and builds a fresh sync queue from deviceInfo. It then reconnects either by the stored
 * device object, keeping pushEnabled and the current mode, or by address in SYNC_DATA mode.
 */
package com.calrovia.ble.connect.scale;

import com.calrovia.ble.core.BleConfig;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.sync.ProtocolQueueFactory;
import com.calrovia.ble.command.OperatingMode;

import java.util.Queue;

/**
 * Retries a connection and counts each attempt in retryCount.
 */
class ReconnectTask implements Runnable {
	final PedometerProtocol connection;

	ReconnectTask(PedometerProtocol weightScaleRequest) {
		this.connection = weightScaleRequest;
	}

	@Override
	public void run() {
		try {
			if (!BleConfig.getInstance().isBluetoothEnabled()) {
				connection.writeLog(connection.buildStatisticInfo(connection.deviceAddress, "failed to reconnect device,bluetooth status error..", BleActionEventType.Reconnect_Message, null, false));
				return;
			}

			connection.retryCount++;

			String msg = "reconnect device with count=" + connection.retryCount;
			BleLog.log(this, msg, 1);

			ActionLogStore.getInstance().record(connection.deviceAddress, BleActionEventType.Reconnect_Message, true, msg, null);

			Queue queue = ProtocolQueueFactory.getSyncQueue(connection.deviceInfo);
			// The connecting flag picks the path: true reuses the BluetoothDevice and current
			// operating mode, while false starts over from the address.
			if (connection.connecting) {

				connection.connect(connection.device, queue, connection.pushEnabled, connection.operatingMode);

			} else {
				connection.connect(connection.deviceAddress, queue, OperatingMode.SYNC_DATA);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ActionLogStore.getInstance().record(connection.deviceAddress, BleActionEventType.Warning_Message, false, "failed to reconnect device,has exception...", null);
		}
	}
}
