/*
 * Pairs a call number with a PhoneState value (idle, ringing or off-hook); both are stored as set
 * and listed by toString.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PhoneState;

/**
 * A call state pushed to a pedometer.
 */
public class PhoneStateMessage {
    /**
     * Not checked for null or format; toString prints it exactly as given.
     */
    private String callNumber;
    private PhoneState phoneState;

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public PhoneState getPhoneState() {
        return phoneState;
    }

    public void setPhoneState(PhoneState phoneState) {
        this.phoneState = phoneState;
    }

    @Override
    public String toString() {
        return "PhoneStateMessage [callNumber=" + callNumber + ", phoneState=" + phoneState + "]";
    }
}
