package com.calrovia.ble.bean.constant;

/**
 * Result of pairing.
 */
public enum PairedResultsStatus {
    PAIR_SUCCESSFULLY,
    PAIR_FAILED
}
