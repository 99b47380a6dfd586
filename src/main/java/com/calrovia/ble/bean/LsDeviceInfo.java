/*
 * Holds one device found by a search or added for measuring; the search fills the identifying
 * fields from the advertisement and LsBleManager uses the MAC to key workers and connections.
 */
package com.calrovia.ble.bean;

/**
 * A device found by a search or bound by the app: MAC in "AA:BB:.." form, the protocol name (a ProtocolType name), device type ("01" scale, "02" fat scale, "04" pedometer), and pairing data.
 */
public class LsDeviceInfo {
    /**
     * Formatted by BleUtils during a search; the data receive service keys its workers and
     * connections by this text, so the same device must always carry the same form.
     */
    private String macAddress;
    private String deviceName;
    private String deviceId;
    /**
     * A search reports the device only when this text equals the value of one of the requested
     * DeviceType entries.
     */
    private String deviceType;
    /**
     * Derived from the device name and advertised services; the log written when no sync queue is
     * found for a device prints this value.
     */
    private String protocolType;
    /**
     * Read from the advertisement with the protocol and the formatted address, so both are set
     * before it.
     */
    private String broadcastID;
    private String password;
    /**
     * The user slot this device holds for the app's user.
     */
    private int deviceUserNumber;
    /**
     * How many user slots the device has.
     */
    private int maxUserQuantity;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDeviceUserNumber() {
        return deviceUserNumber;
    }

    public void setDeviceUserNumber(int deviceUserNumber) {
        this.deviceUserNumber = deviceUserNumber;
    }

    public int getMaxUserQuantity() {
        return maxUserQuantity;
    }

    public void setMaxUserQuantity(int maxUserQuantity) {
        this.maxUserQuantity = maxUserQuantity;
    }

    /**
     * One line naming the device, for logs.
     */
    public String getDeviceSimplifyInfo() {
        // Null fields print as "null", e.g. "[null,AA:BB:CC:DD:EE:FF,null,04]" for a device with
        // only a MAC and a type.
        return "[" + deviceName + "," + macAddress + "," + protocolType + "," + deviceType + "]";
    }

    @Override
    public String toString() {
        // Prints every field, the password included.
        return "LsDeviceInfo [macAddress=" + macAddress + ", deviceName=" + deviceName + ", deviceId=" + deviceId + ", deviceType=" + deviceType + ", protocolType=" + protocolType + ", broadcastID=" + broadcastID + ", password=" + password + ", deviceUserNumber=" + deviceUserNumber + ", maxUserQuantity=" + maxUserQuantity + "]";
    }
}
