/*
 * Carries the details of one pedometer upload as a plain mutable bean: each field has a getter and
 * setter that store and return the value exactly as given, with no checks or conversion.
 */
package com.calrovia.ble.bean;

/**
 * Device details a pedometer uploads.
 */
public class PedometerInfo {
    private String deviceId;
    private int command;
    private String firmwareVersion;
    private int battery;
    private long utc;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, so the log lines of two uploads can be compared
        // field by field; a null device id or firmware version prints as "null".
        return "PedometerInfo [deviceId=" + deviceId + ", command=" + command + ", firmwareVersion=" + firmwareVersion + ", battery=" + battery + ", utc=" + utc + "]";
    }
}
