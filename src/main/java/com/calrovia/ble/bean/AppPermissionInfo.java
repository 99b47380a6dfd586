/*
 * Holds six permission and service flags that the SDK gathers for its permission log, and turns
 * them into a short code or a full text.
 */
package com.calrovia.ble.bean;

/**
 * Which phone permissions the SDK has, for the permission log.
 */
public class AppPermissionInfo {
    /**
     * Whether the notification service is running, as opposed to whether notifications may be
     * received.
     */
    private boolean notifyServiceWorking;
    private boolean enableReceiveNotify;
    private boolean enableReadContacts;
    private boolean enableReadPhoneState;
    private boolean enableReadSms;
    private boolean enableGps;

    public boolean isNotifyServiceWorking() {
        return notifyServiceWorking;
    }

    public void setNotifyServiceWorking(boolean notifyServiceWorking) {
        this.notifyServiceWorking = notifyServiceWorking;
    }

    public boolean isEnableReceiveNotify() {
        return enableReceiveNotify;
    }

    public void setEnableReceiveNotify(boolean enableReceiveNotify) {
        this.enableReceiveNotify = enableReceiveNotify;
    }

    public boolean isEnableReadContacts() {
        return enableReadContacts;
    }

    public void setEnableReadContacts(boolean enableReadContacts) {
        this.enableReadContacts = enableReadContacts;
    }

    public boolean isEnableReadPhoneState() {
        return enableReadPhoneState;
    }

    public void setEnableReadPhoneState(boolean enableReadPhoneState) {
        this.enableReadPhoneState = enableReadPhoneState;
    }

    public boolean isEnableReadSms() {
        return enableReadSms;
    }

    public void setEnableReadSms(boolean enableReadSms) {
        this.enableReadSms = enableReadSms;
    }

    public boolean isEnableGps() {
        return enableGps;
    }

    public void setEnableGps(boolean enableGps) {
        this.enableGps = enableGps;
    }

    /**
     * One letter per permission, upper case when granted: N notify service, R receive notify,
     * C contacts, P phone state, S sms, G gps.
     */
    public String getLogogramValue() {
        // Letters always keep the same order, so the code is six characters long; e.g. only the
        // notify service and GPS granted gives "NrcpsG".
        return (notifyServiceWorking ? "N" : "n") + (enableReceiveNotify ? "R" : "r") + (enableReadContacts ? "C" : "c")
                + (enableReadPhoneState ? "P" : "p") + (enableReadSms ? "S" : "s") + (enableGps ? "G" : "g");
    }

    @Override
    public String toString() {
        // The full form, for logs that need field names rather than the letter code.
        return "AppPermissionInfo [notifyServiceWorking=" + notifyServiceWorking + ", enableReceiveNotify=" + enableReceiveNotify + ", enableReadContacts=" + enableReadContacts + ", enableReadPhoneState=" + enableReadPhoneState + ", enableReadSms=" + enableReadSms + ", enableGps=" + enableGps + "]";
    }
}
