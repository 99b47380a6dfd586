/*
 * Holds one alarm setting for a pedometer, with owner ids for the app, and builds the five-byte
 * command that sets it on the device.
 */
package com.calrovia.ble.bean;

/**
 * An alarm clock to set on a pedometer.
 */
public class PedometerAlarmClock {
    /**
     * The device and member ids identify the owner to the app only; getBytes leaves them out.
     */
    private String deviceId;
    private String memberId;
    private int hour;
    private int minute;
    /**
     * Day bits of the repeat, sent as one byte.
     */
    private int repeatDays;
    private boolean enabled;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The alarm command: 0x61 (PUSH_ALARM_CLOCK_TO_PEDOMETER), on/off, hour, minute, repeat-day bits.
     */
    public byte[] getBytes() {
        // Each value is cut to its low byte with no range check, e.g. enabled at 7:30 with
        // repeatDays 0x7F gives {0x61, 1, 7, 30, 0x7F}, while an hour of 256 would be sent as 0.
        return new byte[]{0x61, (byte) (enabled ? 1 : 0), (byte) hour, (byte) minute, (byte) repeatDays};
    }

    @Override
    public String toString() {
        return "PedometerAlarmClock [deviceId=" + deviceId + ", memberId=" + memberId + ", hour=" + hour + ", minute=" + minute + ", repeatDays=" + repeatDays + ", enabled=" + enabled + "]";
    }
}
