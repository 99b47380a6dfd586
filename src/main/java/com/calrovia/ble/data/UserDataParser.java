package com.calrovia.ble.data;

/**
 * Reads a device user entry sent by a scale: command (1), user number (1), user group (1).
 */
public class UserDataParser {

    public static int parseUserNumber(byte[] data) {
        return data == null || data.length < 2 ? 0 : data[1] & 0xFF;
    }

    public static int parseUserGroup(byte[] data) {
        return data == null || data.length < 3 ? 0 : data[2] & 0xFF;
    }
}
