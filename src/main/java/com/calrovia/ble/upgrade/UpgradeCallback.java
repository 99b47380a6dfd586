/*
 * Relays upgrade events from device connections to UpgradeManager. Status events are always
 * forwarded; a final success or failure also removes the device's listener and worker, disconnects
 * the worker and lets the manager finish when idle. Progress events become a percentage that is
 * delivered only when it rises, logged at each nonzero multiple of 20 and at 99. Scan requests
 * restart the scanner in upgrade mode with the manager's scan callback.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.OnDeviceUpgradeListener;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.core.worker.DeviceWorker;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.scan.ScanManager;
import com.calrovia.ble.util.BleUtils;

class UpgradeCallback extends ConnectionListener {

	final UpgradeManager manager;

	UpgradeCallback(UpgradeManager manager) {
		this.manager = manager;
	}

	@Override
	public void onUpgradeStatus(DeviceWorker worker, String macAddress, DeviceUpgradeStatus upgradeStatus, int process) {
		synchronized (this) {

			manager.notifyUpgradeStatus(macAddress, upgradeStatus, process);
			// Intermediate statuses are only forwarded; teardown happens just for these two final
			// states.
			if (DeviceUpgradeStatus.UPGRADE_SUCCESS == upgradeStatus || DeviceUpgradeStatus.UPGRADE_FAILURE == upgradeStatus) {
				manager.writeLog(manager.buildLogInfo("remove upgrade worker and listener >> " + macAddress, 1));
				manager.removeListener(macAddress);
				manager.removeHandler(macAddress);
				if (worker != null) {
					worker.disconnect();
				}
				manager.finishIfIdle();
			}
		}

	}

	@Override
	public void startUpgradeScan(String macAddress) {
		ScanManager.getInstance().stopScan();
		ScanManager.getInstance().startScan(ScanMode.SCAN_FOR_UPGRADE, manager.scanCallback);
	}

	@Override
	public void onUpgradeProgress(String macAddress, int fileSize, int fileFrameCount, int frameSerialNo) {
		synchronized (this) {
			OnDeviceUpgradeListener upgradeListener = manager.getListener(macAddress);
			DeviceWorker worker = manager.findHandler(macAddress);
			if (upgradeListener == null || worker == null) {
				manager.writeLog(manager.buildLogInfo("faield to call back upgrade progress,program exception...", 1));
				return;
			}

			// Frame 0 marks the start of the transfer, so the file size and frame count are logged
			// when it arrives.
			if (frameSerialNo == 0) {
				String gattDataInfo = "fileSize=" + fileSize + ";fileFramesCount=" + fileFrameCount;
				manager.writeLog(manager.buildActionLog(macAddress, gattDataInfo, BleActionEventType.Upgrade_Message, null, true));
			}

			int process = BleUtils.calcPercent(fileFrameCount, frameSerialNo);

			// The worker's gatt status holds the last percentage reported. The listener is told
			// only when the new value is strictly higher, so repeats and drops are ignored: 40
			// after 40 or 38 after 40 sends nothing.
			int oldProgress = worker.getGattStatus();
			boolean notify = oldProgress != process;
			if (oldProgress >= process) {
				notify = false;
			}

			if (notify) {

				// This gives log entries at 20, 40, 60, 80 and 99, plus 100 if it is reached.
				boolean saveLog = (process % 20 == 0 && process != 0) || process == 99;

				if (saveLog) {
					String gattDataInfo = "progress:" + process + "%";
					manager.writeLog(manager.buildActionLog(macAddress, gattDataInfo, BleActionEventType.Upgrade_Message, null, true));
				}
				worker.setGattStatus(process);
				upgradeListener.onDeviceUpgradeProcess(process);
			}
		}
	}
}
