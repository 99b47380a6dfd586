/*
 * A plain holder with getters and setters: nothing is checked or derived, and each field keeps
 * whatever was last set. A new instance starts with level 0, null strings and event type, and both
 * flags false.
 */
package com.calrovia.ble.log.report.bean;

/**
 * One log record: level and message for the console, and the event fields for the action log
 * when it is marked for saving.
 */
public class LogInfo {
    private int logLevel;
    private String message;
    private BleActionEventType eventType;
    private String macAddress;
    private String type;
    /**
     * Defaults to false, so a record is not marked for saving unless this is set.
     */
    private boolean saveFile;
    /**
     * Also false by default, so a record reads as failed until setSuccess(true) is called.
     */
    private boolean success;

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public BleActionEventType getEventType() {
        return eventType;
    }

    public void setEventType(BleActionEventType eventType) {
        this.eventType = eventType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSaveFile() {
        return saveFile;
    }

    public void setSaveFile(boolean saveFile) {
        this.saveFile = saveFile;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
