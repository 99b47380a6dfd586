package com.calrovia.ble.bean.constant;

/**
 * What a scan is for.
 */
public enum ScanMode {
    SCAN_FOR_UPGRADE
}
