/*
 * Holds a sports-mode request from a device: its id, the request type and the sport status, both
 * kept as raw ints; the setters store them unchecked and toString lists all three.
 */
package com.calrovia.ble.bean;

/**
 * A sports-mode request from a pedometer.
 */
public class SportsModeData {
    private String deviceId;
    /**
     * Comparable with SportsMode.getValue(), for example 0x01 for RUNNING_LOCUS; no conversion to
     * the enum happens here.
     */
    private int requestType;
    private int sportStatus;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }

    @Override
    public String toString() {
        return "SportsModeData [deviceId=" + deviceId + ", requestType=" + requestType + ", sportStatus=" + sportStatus + "]";
    }
}
