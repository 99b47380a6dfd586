/*
 * Holds one running status report of a device in a sports mode: data type, sports mode, a utc
 * value, step count and heart rate, each stored unchecked through its setter and listed by
 * toString.
 */
package com.calrovia.ble.bean;

/**
 * Running status sent while a pedometer is in a sports mode.
 */
public class PedometerRunningStatus {
    private String deviceId;
    private int dataType;
    /**
     * Stored as a raw int; the class does not convert it to or from the SportsMode enum.
     */
    private int sportsMode;
    private long utc;
    /**
     * Steps and heart rate are plain ints with no range checks, so a zero or negative value passes
     * through exactly as set.
     */
    private int steps;
    private int heartRate;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getSportsMode() {
        return sportsMode;
    }

    public void setSportsMode(int sportsMode) {
        this.sportsMode = sportsMode;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public String toString() {
        return "PedometerRunningStatus [deviceId=" + deviceId + ", dataType=" + dataType + ", sportsMode=" + sportsMode + ", utc=" + utc + ", steps=" + steps + ", heartRate=" + heartRate + "]";
    }
}
