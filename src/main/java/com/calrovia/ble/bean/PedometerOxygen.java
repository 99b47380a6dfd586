/*
 * Holds one blood-oxygen reading of a device at a utc value, together with the heart rate taken
 * with it; the setters store values unchecked and toString lists all four fields.
 */
package com.calrovia.ble.bean;

/**
 * One blood-oxygen measurement.
 */
public class PedometerOxygen {
    private String deviceId;
    private long utc;
    /**
     * Kept as the int the caller set; no range is enforced here.
     */
    private int oxygen;
    private int heartRate;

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

    public int getOxygen() {
        return oxygen;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public String toString() {
        return "PedometerOxygen [deviceId=" + deviceId + ", utc=" + utc + ", oxygen=" + oxygen + ", heartRate=" + heartRate + "]";
    }
}
