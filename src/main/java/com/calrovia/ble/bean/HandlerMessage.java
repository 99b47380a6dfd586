package com.calrovia.ble.bean;

/**
 * A payload (hex text) with the device it came from, as parsers take it.
 */
public class HandlerMessage {
    private LsDeviceInfo lsDevice;
    private Object data;

    public LsDeviceInfo getLsDevice() {
        return lsDevice;
    }

    public void setLsDevice(LsDeviceInfo lsDevice) {
        this.lsDevice = lsDevice;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HandlerMessage [lsDevice=" + lsDevice + ", data=" + data + "]";
    }
}
