/*
 * Runs a time-limited BLE scan through the adapter's startLeScan API and reports each newly
 * accepted device as a BlueToothInfo message. A stop runnable posted on the given Handler ends the
 * scan after the fixed period and reports that the search has finished. Starting again cancels the
 * pending stop, so the period counts from the latest start. A manual stop cancels the timer and
 * sends no finish message.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeScan {
	private static final String TAG = "SN_BluetoothLeScan";
	/**
	 * Scan length in milliseconds, passed to postDelayed.
	 */
	private static final long SCAN_PERIOD = 20000;
	private BluetoothAdapter mBtAdapter = null;
	private Handler mHandler;
	private boolean isScaning = false;
	private Runnable mStopScanRunnable = null;
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// Only devices that SN_Device.processNewDevice accepts are reported, which lets it
			// filter out repeated sightings.
			if (SN_Device.processNewDevice(device, rssi)) {
				LogUtil.log(TAG, "BLE:" + device.getName() + "\n" + device.getAddress() + device.getType() + "bound status" + device.getBondState());
					BlueToothInfo item = new BlueToothInfo();
					item.setDevice(device);
					item.setRssi(rssi);
					// The name gets a prefix by transport type, for example "BLE:" plus the name.
					// Dual-mode and unknown devices show the bare name, which is "null" when the
					// device has none.
					if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
						item.setName("BLE:" + device.getName());
					} else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
						item.setName("Classic:" + device.getName());
					} else {
						item.setName("" + device.getName());
					}
					item.setType(device.getType());
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE, item);
			}
		}
	};

	public SN_BluetoothLeScan(Handler pHandler, BluetoothAdapter pBluetoothAdapter) {
		mBtAdapter = pBluetoothAdapter;
		mHandler = pHandler;
	}

	public void scanLeDevice(final boolean enable) {
		if (enable) {
			if (mStopScanRunnable != null)
				mHandler.removeCallbacks(mStopScanRunnable);
			mStopScanRunnable = new Runnable() {
				@Override
				public void run() {
					mBtAdapter.stopLeScan(mLeScanCallback);
					LogUtil.log(TAG, "stopLeScan");
					// The finish message is sent only if the scan is still marked running, so a
					// scan already stopped by hand reports nothing more.
					if (isScaning)
						SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH);
					isScaning = false;
				}
			};
			mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
			// Marked running before the scan starts, so the stop runnable always sees a scan that
			// was started.
			isScaning = true;
			mBtAdapter.startLeScan(mLeScanCallback);
			SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED);
		} else {
			// Cancels the timer so no later stop or finish message arrives for this scan.
			if (mStopScanRunnable != null)
				mHandler.removeCallbacks(mStopScanRunnable);
			isScaning = false;
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}
}
