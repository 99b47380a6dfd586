/*
 * Serves as both the upgrade timeout check and the scan callback. checkTimeouts fails each
 * registered upgrade whose device has no worker or is not connected. Scan results that carry an
 * address are passed on to the manager.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.OnDeviceUpgradeListener;
import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.core.worker.DeviceWorker;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.scan.ScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class UpgradeTimeoutTask extends ScanCallback {

	final UpgradeManager manager;

	UpgradeTimeoutTask(UpgradeManager manager) {
		this.manager = manager;
	}

	@Override
	public void checkTimeouts() {
		if (manager.listeners == null || manager.listeners.size() == 0) {
			return;
		}

		Set<String> macSet = manager.listeners.keySet();
		// Devices to drop are collected here and removed only after the loop, not while its key
		// set is being iterated.
		List<String> clearList = new ArrayList<String>();
		for (String macAddress : macSet) {

			DeviceWorker deviceConnection = manager.findHandler(macAddress);

			// Only a worker in CONNECTED_SUCCESS counts as alive. A missing worker or any other
			// state is reported as a scan timeout with failure code 15.
			if (deviceConnection != null && DeviceConnectState.CONNECTED_SUCCESS == deviceConnection.getConnectState()) {
				// a connected device has not timed out
			} else {
				OnDeviceUpgradeListener upgradeListener = manager.listeners.get(macAddress);
				if (upgradeListener != null) {
					manager.writeLog(manager.buildActionLog(macAddress, "failed to upgrade device,scan timeout...", BleActionEventType.Upgrade_Message, null, true));
					manager.notifyUpgradeStatus(macAddress, DeviceUpgradeStatus.UPGRADE_FAILURE, 15);
					clearList.add(macAddress);
				}
			}
		}

		if (clearList.size() > 0) {
			for (String macAddress : clearList) {
				manager.removeListener(macAddress);
				manager.removeHandler(macAddress);
			}
		}
	}

	@Override
	public void onScanResult(BleScanResults scanResults) {
		// Results with no address are dropped here and never reach the manager.
		if (scanResults == null || scanResults.getAddress() == null) {
			return;
		}
		manager.handleScanResult(scanResults);
	}
}
