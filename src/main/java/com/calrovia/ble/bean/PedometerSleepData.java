/*
 * Holds a series of sleep levels: the utc value of the first sample, the interval between samples
 * and one int level per sample, so sample i lies i intervals after the start.
 */
package com.calrovia.ble.bean;

/**
 * Sleep records: start time, minutes between samples and one level per sample.
 */
public class PedometerSleepData {
    private String deviceId;
    private long utc;
    private int interval;
    /**
     * The array is kept by reference and is null until set; its length gives the number of
     * samples.
     */
    private int[] sleepStatus;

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

    public int[] getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(int[] sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

}
