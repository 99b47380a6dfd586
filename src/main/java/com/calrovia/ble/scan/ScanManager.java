/*
 * Runs one LE scan through the default adapter and forwards each found device to whichever
 * ScanCallback is current. startScan sets the callback and, for an upgrade scan, schedules a
 * timeout check on the main-thread handler; stopScan cancels that check, clears the callback and
 * stops the scan. The advertisement and timeout callbacks read the callback field without the lock
 * and return when it is null.
 */
package com.calrovia.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.sync.SyncTimeouts;

/**
 * The phone's one BLE scan. Each advertisement goes to the callback of the running scan; a scan
 * for upgrade also has its callback check for timeouts once the connection request time has
 * passed.
 */
public class ScanManager {
    private static ScanManager instance;
    /**
     * Posts to the main looper, so checkTimeouts runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback callback;
    private final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            // The field is read once into a local, so a stopScan between the null check and the
            // call cannot cause a null dereference.
            ScanCallback current = callback;
            if (current != null) {
                current.checkTimeouts();
            }
        }
    };
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ScanCallback current = callback;
            if (current == null || device == null) {
                return;
            }
            BleScanResults results = new BleScanResults();
            results.setAddress(device.getAddress());
            results.setName(device.getName());
            results.setRssi(rssi);
            results.setScanRecord(scanRecord);
            current.onScanResult(results);
        }
    };

    private ScanManager() {
    }

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    public synchronized void startScan(ScanMode mode, ScanCallback scanCallback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off nothing changes: the old callback stays, no scan starts and no
        // timeout check is posted; only the log shows the failure.
        if (adapter == null || !adapter.isEnabled()) {
            BleLog.log(this, "failed to start scan, bluetooth is off...", 1);
            return;
        }
        callback = scanCallback;
        if (ScanMode.SCAN_FOR_UPGRADE == mode) {
            // Each upgrade start posts one more check; only stopScan removes them.
            handler.postDelayed(timeoutCheck, SyncTimeouts.CONNECTION_REQUEST_TIME);
        }
        // The same leScanCallback object is used on every start, which is what lets stopLeScan
        // match and stop the scan.
        adapter.startLeScan(leScanCallback);
    }

    public synchronized void stopScan() {
        handler.removeCallbacks(timeoutCheck);
        callback = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }
}
