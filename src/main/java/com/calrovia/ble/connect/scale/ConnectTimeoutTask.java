/*
 * Handles an expired connect attempt for a PedometerProtocol. If the link is already connected or
 * Bluetooth is off, it only logs. Otherwise it tells the listener the connection is released,
 * resets state to CLOSE, drops any queued reconnect, frees the operating mode and resets the
 * adapter. It then sleeps on the thread that runs it before posting reconnectTask to the
 * connection's handler.
 */
package com.calrovia.ble.connect.scale;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.core.BleConfig;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.sync.SyncTimeouts;

/**
 * Runs when a connect attempt times out. It releases the link, resets the adapter, then posts
 * reconnectTask about five seconds later.
 */
class ConnectTimeoutTask implements Runnable {

	final PedometerProtocol connection;

	ConnectTimeoutTask(PedometerProtocol connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		try {
			// A connection that succeeded before this timer fired is left untouched; only a
			// warning is logged.
			if (DeviceConnectState.CONNECTED_SUCCESS == connection.connectState) {
				String errorMsg = "no permission to cancel device connection,state=" + connection.connectState;
				connection.writeLog(connection.buildWarningInfo(connection.deviceAddress, errorMsg, BleActionEventType.Warning_Message, null, true));
				return;
			}

			if (!BleConfig.getInstance().isBluetoothEnabled()) {
				connection.writeLog(connection.buildStatisticInfo(connection.deviceAddress, "unhandle connection request,bluetooth status error..", BleActionEventType.Warning_Message, null, false));
				return;
			}

			if (connection.getBleConnection() != null) {
				connection.getBleConnection().onConnectionReleased(connection.deviceAddress, connection);
			}

			connection.resetState(DisconnectStatus.CLOSE);
			// Removing any queued reconnectTask before posting a new one keeps two reconnect
			// attempts from being queued together.
			connection.cancelReconnectTask();
			connection.operatingMode = OperatingMode.FREE;

			try {
				// released is cleared before the sleep, so a true value seen after the sleep can
				// only have been set while this thread slept.
				connection.released = false;
				BleConfig.getInstance().resetAdapter();
				Thread.sleep(SyncTimeouts.RECONNECT_TIME_ON_SYNC_DATA_MODE);
				// No reconnect is posted if the connection lost its handler thread or was released
				// during the wait.
				if (connection.handlerThread == null || connection.released == true) {
					return;
				}
				connection.handler.post(connection.reconnectTask);
			} catch (InterruptedException e) {
				ActionLogStore.getInstance().record(connection.deviceAddress, BleActionEventType.Warning_Message, false, "failed to reconnect device,has excception when thread sleep...", null);
				e.printStackTrace();

				if (connection.handlerThread != null && connection.released == false) {
					connection.handler.postDelayed(connection.reconnectTask, SyncTimeouts.RECONNECT_TIME_ON_SYNC_DATA_MODE);
				}
			}

		} catch (Exception ex) {
			connection.writeLog(connection.buildWarningInfo(connection.deviceAddress, "faield to handle connection time out,has exception...", BleActionEventType.Warning_Message, null, false));
			ex.printStackTrace();
		}
	}
}
