package com.calrovia.ble.bean;

/**
 * Battery voltage read from a pedometer: the raw bytes, the state flag (see VoltageState) and volts.
 */
public class PedometerVoltage {
    private byte[] sourceData;
    private int flag;
    private float value;
    private boolean valid;

    public byte[] getSourceData() {
        return sourceData;
    }

    public void setSourceData(byte[] sourceData) {
        this.sourceData = sourceData;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

}
