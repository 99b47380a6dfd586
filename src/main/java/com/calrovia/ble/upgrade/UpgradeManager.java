package com.calrovia.ble.upgrade;

import com.calrovia.ble.OnDeviceUpgradeListener;
import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.core.worker.DeviceWorker;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;
import com.calrovia.ble.scan.ScanCallback;
import com.calrovia.ble.scan.ScanManager;
import com.calrovia.ble.sync.ProtocolQueueFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upgrade workers and their app listeners, by device address. A device that the upgrade
 * scan finds again (in upgrade mode) is connected for the firmware transfer; its worker reports
 * through the manager's connection listener.
 */
public class UpgradeManager extends BaseLogger {
	final Map<String, OnDeviceUpgradeListener> listeners = new ConcurrentHashMap<String, OnDeviceUpgradeListener>();
	private final Map<String, DeviceWorker> handlers = new ConcurrentHashMap<String, DeviceWorker>();
	final ScanCallback scanCallback = new UpgradeTimeoutTask(this);
	final ConnectionListener workerListener = new UpgradeCallback(this);

	void notifyUpgradeStatus(String macAddress, DeviceUpgradeStatus status, int value) {
		OnDeviceUpgradeListener listener = getListener(macAddress);
		if (listener != null) {
			listener.onDeviceUpgradeStatus(status, value);
		}
	}

	LogInfo buildActionLog(String macAddress, String message, BleActionEventType eventType, String type, boolean success) {
		return buildStatisticInfo(macAddress, message, eventType, type, success);
	}

	OnDeviceUpgradeListener getListener(String macAddress) {
		return macAddress == null ? null : listeners.get(macAddress);
	}

	DeviceWorker findHandler(String macAddress) {
		return macAddress == null ? null : handlers.get(macAddress);
	}

	void removeListener(String macAddress) {
		listeners.remove(macAddress);
	}

	void removeHandler(String macAddress) {
		handlers.remove(macAddress);
	}

	/**
	 * Stops the upgrade scan once no device is left to upgrade.
	 */
	void finishIfIdle() {
		if (listeners.isEmpty() && handlers.isEmpty()) {
			ScanManager.getInstance().stopScan();
		}
	}

	/**
	 * A device awaiting its upgrade that is not connected yet is connected for the transfer.
	 */
	void handleScanResult(BleScanResults scanResults) {
		String macAddress = scanResults.getAddress();
		DeviceWorker worker = findHandler(macAddress);
		if (worker == null || getListener(macAddress) == null) {
			return;
		}
		DeviceConnectState state = worker.getConnectState();
		if (DeviceConnectState.CONNECTING == state || DeviceConnectState.CONNECTED_GATT == state
				|| DeviceConnectState.CONNECTED_SUCCESS == state) {
			return;
		}
		ScanManager.getInstance().stopScan();
		worker.setCallback(workerListener);
		worker.connect(macAddress, ProtocolQueueFactory.createDfuQueue(), OperatingMode.UPGRADE_DEVICE);
	}
}
