package com.calrovia.ble.scan;

import com.calrovia.ble.bean.BleScanResults;

/**
 * What a scan of the ScanManager reports.
 */
public abstract class ScanCallback {

    /**
     * Called once the time a scan for upgrade may take has passed. Does nothing unless overridden.
     */
    public void checkTimeouts() {
    }

    public abstract void onScanResult(BleScanResults scanResults);
}
