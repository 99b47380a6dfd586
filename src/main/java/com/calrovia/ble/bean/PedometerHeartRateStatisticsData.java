/*
 * Holds the minimum, maximum and average heart rate of one period of a device, starting at utc, as
 * plain fields.
 */
package com.calrovia.ble.bean;

/**
 * Heart-rate statistics of a period.
 */
public class PedometerHeartRateStatisticsData {
    private String deviceId;
    /**
     * Start of the period; the same value with the same deviceId names the same period.
     */
    private long utc;
    /**
     * The three rates are whole numbers, so the average is already rounded or cut when it arrives.
     */
    private int minHeartRate;
    private int maxHeartRate;
    private int avgHeartRate;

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

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    @Override
    public String toString() {
        // Lists every field by name, for logs.
        return "PedometerHeartRateStatisticsData [deviceId=" + deviceId + ", utc=" + utc + ", minHeartRate=" + minHeartRate + ", maxHeartRate=" + maxHeartRate + ", avgHeartRate=" + avgHeartRate + "]";
    }
}
