package com.calrovia.ble.bean.constant;

/**
 * What a pedometer goal counts.
 */
public enum PedometerTargetState {
    STEP
}
