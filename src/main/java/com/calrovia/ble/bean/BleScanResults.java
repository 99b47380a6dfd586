/*
 * Carries one advertisement from the scan manager to a search callback: address, name, signal
 * strength and raw record.
 */
package com.calrovia.ble.bean;

/**
 * One advertisement seen by a scan.
 */
public class BleScanResults {
    private String address;
    private String name;
    /**
     * Signal strength as the scan reports it; the search path shown does not use it.
     */
    private int rssi;
    /**
     * Raw advertisement bytes; LsBleManager reads the device name, service UUIDs and broadcast id
     * from them and drops a result whose record is null.
     */
    private byte[] scanRecord;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

}
