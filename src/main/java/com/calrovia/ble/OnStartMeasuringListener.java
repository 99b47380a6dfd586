package com.calrovia.ble;

/**
 * Told when a device that measures on command has been sent the start-measure command.
 */
public interface OnStartMeasuringListener {

    void onStartMeasuring(boolean started);
}
