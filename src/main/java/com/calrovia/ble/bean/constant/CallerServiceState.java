package com.calrovia.ble.bean.constant;

/**
 * Whether a connected device can take pushes.
 */
public enum CallerServiceState {
    UNAVAILABLE
}
