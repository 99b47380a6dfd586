/*
 * Holds a calorie series for a run: a utc start value, an interval length and one int per interval
 * in the calories array, so entry i covers the i-th interval after the start.
 */
package com.calrovia.ble.bean;

/**
 * Calories burnt while running, one value per interval.
 */
public class PedometerRunningCalorieData {
    private String deviceId;
    private long utc;
    private int interval;
    /**
     * Stored and returned by reference, so later changes to the caller's array show through the
     * getter.
     */
    private int[] calories;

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

    public int[] getCalories() {
        return calories;
    }

    public void setCalories(int[] calories) {
        this.calories = calories;
    }

}
