package com.calrovia.ble.util;

import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerVoltage;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.SportsMode;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Command payloads written to scales and pedometers, and the small replies read back. Every
 * command starts with its command byte:
 * <ul>
 * <li>0x02 UTC time, 4 bytes of epoch seconds</li>
 * <li>0x20 password XOR result: each of the 4 password bytes XOR the device's random number</li>
 * <li>0x21 broadcast ID, 4 bytes</li>
 * <li>0x22 bind user: user number, then the user name in ASCII, padded to 16 bytes</li>
 * <li>0x23 unbind user: user number</li>
 * <li>0x24 disconnect</li>
 * </ul>
 * Multi-byte numbers are big-endian.
 */
public final class ProtocolParams {
    static final byte CMD_UTC_TIME = 0x02;
    static final byte CMD_XOR_RESULTS = 0x20;
    static final byte CMD_BROADCAST_ID = 0x21;
    static final byte CMD_BIND_USER = 0x22;
    static final byte CMD_UNBIND_USER = 0x23;
    static final byte CMD_DISCONNECT = 0x24;

    private static final SecureRandom RANDOM = new SecureRandom();

    private ProtocolParams() {
    }

    /**
     * The XOR result command for a password (8 hex chars) and the device's 4-byte random number.
     */
    public static byte[] xorPassword(String passwordHex, byte[] randomNumber) {
        byte[] password = BleUtils.hexStringToBytes(passwordHex);
        byte[] command = new byte[5];
        command[0] = CMD_XOR_RESULTS;
        for (int i = 0; i < 4; i++) {
            command[i + 1] = (byte) (password[i] ^ randomNumber[i]);
        }
        return command;
    }

    /**
     * The broadcast-ID command for an ID given as 8 hex chars.
     */
    public static byte[] broadcastIdCommand(String broadcastId) {
        byte[] id = BleUtils.hexStringToBytes(broadcastId);
        byte[] command = new byte[5];
        command[0] = CMD_BROADCAST_ID;
        System.arraycopy(id, 0, command, 1, 4);
        return command;
    }

    /**
     * A broadcast-ID command with a new random ID in bytes 1 to 4.
     */
    public static byte[] randomBroadcastIdCommand() {
        byte[] id = new byte[4];
        RANDOM.nextBytes(id);
        return broadcastIdCommand(BleUtils.bytesToHex(id));
    }

    /**
     * The broadcast-ID step of a sync queue; the worker replaces it with the device's own ID.
     */
    public static byte[] getBroadcastIdCommand() {
        return new byte[]{CMD_BROADCAST_ID, 0, 0, 0, 0};
    }

    public static byte[] bindUserCommand(int userNumber, String userName) {
        byte[] command = new byte[18];
        command[0] = CMD_BIND_USER;
        command[1] = (byte) userNumber;
        byte[] name = userName.getBytes(Charset.forName("US-ASCII"));
        System.arraycopy(name, 0, command, 2, Math.min(16, name.length));
        return command;
    }

    public static byte[] unbindUserCommand(int userNumber) {
        return new byte[]{CMD_UNBIND_USER, (byte) userNumber};
    }

    public static byte[] getUtcTimeCommand() {
        long utc = System.currentTimeMillis() / 1000;
        return new byte[]{CMD_UTC_TIME, (byte) (utc >> 24), (byte) (utc >> 16), (byte) (utc >> 8), (byte) utc};
    }

    public static byte[] getDisconnectCommand() {
        return new byte[]{CMD_DISCONNECT};
    }

    /**
     * A confirm body: the command being answered (hex) followed by the result byte (hex), e.g.
     * ("01", "C9") gives C9 01.
     */
    public static byte[] buildCommandBytes(String result, String command) {
        return BleUtils.hexStringToBytes(command + result);
    }

    /**
     * The reply to a sports-mode request: the command, the sports mode and the app key in ASCII.
     */
    public static byte[] buildSportsParams(String command, String appKey, SportsMode mode) {
        byte[] key = appKey == null ? new byte[0] : appKey.getBytes(Charset.forName("US-ASCII"));
        byte[] params = new byte[2 + key.length];
        params[0] = (byte) Integer.parseInt(command, 16);
        params[1] = (byte) mode.getValue();
        System.arraycopy(key, 0, params, 2, key.length);
        return params;
    }

    /**
     * The user info a pedometer gets when the app has set none.
     */
    public static PedometerUserInfo defaultUserInfo() {
        PedometerUserInfo info = new PedometerUserInfo();
        info.setWeight(60f);
        info.setHeight(1.70f);
        info.setAge(30);
        info.setUserGender(SexType.MALE);
        info.setTargetState(PedometerTargetState.STEP);
        info.setWeekTargetSteps(70000);
        return info;
    }

    /**
     * The reply to a device-info request: command, weight in 0.01 kg (2), height in cm (1), age
     * (1), sex (1: 0 male, 1 female), week target steps (4).
     */
    public static byte[] buildUserInfoBytes(PedometerUserInfo info) {
        int weight = Math.round(info.getWeight() * 100);
        int height = Math.round(info.getHeight() * 100);
        int steps = info.getWeekTargetSteps();
        return new byte[]{(byte) PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue(), (byte) (weight >> 8), (byte) weight,
                (byte) height, (byte) info.getAge(), (byte) (info.getUserGender() == SexType.FEMALE ? 1 : 0),
                (byte) (steps >> 24), (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps};
    }

    public static DeviceConfigInfoType parseConfigInfoType(String hex) {
        int value = Integer.parseInt(hex, 16);
        for (DeviceConfigInfoType type : DeviceConfigInfoType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * A voltage reply: command, state flag (see VoltageState), millivolts (2). Shorter replies
     * give an invalid reading.
     */
    public static PedometerVoltage parseVoltage(byte[] data) {
        PedometerVoltage voltage = new PedometerVoltage();
        if (data != null && data.length >= 4) {
            voltage.setFlag(data[1] & 0xFF);
            voltage.setValue((((data[2] & 0xFF) << 8) | (data[3] & 0xFF)) / 1000f);
            voltage.setValid(true);
        } else {
            voltage.setFlag(-1);
            voltage.setValue(-1);
        }
        return voltage;
    }

    /**
     * The last two bytes of a message-setting reply: the message kind (1 is SMS) and on/off.
     */
    public static MessageType parseMessageType(String reply) {
        byte[] bytes = BleUtils.hexStringToBytes(reply);
        return bytes[bytes.length - 2] == 1 ? MessageType.SMS : null;
    }

    public static boolean isMessageFlag(String reply) {
        byte[] bytes = BleUtils.hexStringToBytes(reply);
        return bytes[bytes.length - 1] == 1;
    }
}
