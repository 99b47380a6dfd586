/*
 * Holds one block of heart-rate samples: a start time, the spacing between samples and the rates
 * in order.
 */
package com.calrovia.ble.bean;

/**
 * Heart-rate records: start time, minutes between samples and one rate per sample.
 */
public class PedometerHeartRateData {
    private String deviceId;
    private long utc;
    /**
     * Minutes between samples; sample i lies i × interval after the start.
     */
    private int interval;
    /**
     * In time order; e.g. with an interval of 5, heartRates[2] lies ten minutes after utc.
     */
    private int[] heartRates;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int[] getHeartRates() {
        return heartRates;
    }

    public void setHeartRates(int[] heartRates) {
        this.heartRates = heartRates;
    }

}
