package com.calrovia.ble.bean;

/**
 * A user slot of a scale: its number and group, as read from the scale.
 */
public class DeviceUserInfo {
    private final int userNumber;
    private final int userGroup;
    private String deviceId;

    public DeviceUserInfo(int userNumber, int userGroup) {
        this.userNumber = userNumber;
        this.userGroup = userGroup;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "DeviceUserInfo [userNumber=" + userNumber + ", userGroup=" + userGroup + ", deviceId=" + deviceId + "]";
    }
}
