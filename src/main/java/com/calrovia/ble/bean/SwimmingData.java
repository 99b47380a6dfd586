/*
 * Holds one swimming session of a device: a utc value, lap count, duration and calories; values
 * are stored as set and listed by toString.
 */
package com.calrovia.ble.bean;

/**
 * A swimming session.
 */
public class SwimmingData {
    private String deviceId;
    private long utc;
    private int laps;
    /**
     * Duration is an int whose unit this class does not fix. Calories is a double, so fractional
     * values such as 12.5 are kept rather than rounded.
     */
    private int duration;
    private double calories;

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

    public int getLaps() {
        return laps;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    @Override
    public String toString() {
        return "SwimmingData [deviceId=" + deviceId + ", utc=" + utc + ", laps=" + laps + ", duration=" + duration + ", calories=" + calories + "]";
    }
}
