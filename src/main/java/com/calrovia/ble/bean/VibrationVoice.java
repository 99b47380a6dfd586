/*
 * Holds a device's vibration and sound levels and turns them into a three-byte command through
 * getBytes.
 */
package com.calrovia.ble.bean;

/**
 * Vibration and sound levels of a device.
 */
public class VibrationVoice {
    private String deviceId;
    private int vibration;
    private int voice;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getVibration() {
        return vibration;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    /**
     * The vibration/voice command: 0x6B, vibration level, voice level.
     */
    public byte[] getBytes() {
        // Each level is narrowed to one byte by a cast, so only its low eight bits are sent: 5
        // goes as 0x05, 300 wraps to 0x2C and -1 becomes 0xFF.
        return new byte[]{0x6B, (byte) vibration, (byte) voice};
    }

    @Override
    public String toString() {
        return "VibrationVoice [deviceId=" + deviceId + ", vibration=" + vibration + ", voice=" + voice + "]";
    }
}
