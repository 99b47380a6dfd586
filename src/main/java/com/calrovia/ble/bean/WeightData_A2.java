/*
 * Holds one scale measurement: device id, a utc value, the weight, a resistance value and the
 * number of the user slot it belongs to. The setters store values unchecked, and toString lists
 * all five.
 */
package com.calrovia.ble.bean;

/**
 * A weight measurement of an A2 scale.
 */
public class WeightData_A2 {
    private String deviceId;
    private long utc;
    private double weight;
    private double resistance;
    /**
     * The same kind of slot number that WeightUserInfo sends in its command; no range is checked
     * here.
     */
    private int userNumber;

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

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getResistance() {
        return resistance;
    }

    public void setResistance(double resistance) {
        this.resistance = resistance;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    @Override
    public String toString() {
        return "WeightData_A2 [deviceId=" + deviceId + ", utc=" + utc + ", weight=" + weight + ", resistance=" + resistance + ", userNumber=" + userNumber + "]";
    }
}
