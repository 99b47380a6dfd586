package com.calrovia.ble.protocol.sync;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.util.BleUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat (AirSync) side of a pedometer or scale: frames of FE 01, length (2), command (2),
 * sequence (2) and a protobuf body. The device sends auth (10001), data (10002) and init (10003)
 * requests; the phone answers with 20001, 20002 and 20003 and pushes with 30001. Each answer is
 * one frame, returned as hex in a one-element list.
 * <p>
 * Bodies, as protobuf fields: every answer starts with base_response (1) {err_code (1)}; an auth
 * answer adds an empty session key (2); an init answer user ids high (2) and low (3), both 0; a
 * data answer and a push carry the data (2). A data request carries base_request (1) and the data
 * (2), whose first byte is the pedometer command.
 */
public final class PacketParser {
    static final int CMD_AUTH_RESPONSE = 20001;
    static final int CMD_DATA_RESPONSE = 20002;
    static final int CMD_INIT_RESPONSE = 20003;
    static final int CMD_PUSH = 30001;

    private PacketParser() {
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeBytesField(ByteArrayOutputStream out, int field, byte[] value) {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    private static void writeIntField(ByteArrayOutputStream out, int field, long value) {
        writeVarint(out, field << 3);
        writeVarint(out, value);
    }

    private static byte[] baseResponse(boolean success) {
        ByteArrayOutputStream base = new ByteArrayOutputStream();
        writeIntField(base, 1, success ? 0 : 0xFFFFFFFFL);
        return base.toByteArray();
    }

    private static String frame(int command, int sequence, byte[] body) {
        int length = 8 + body.length;
        byte[] f = new byte[length];
        f[0] = (byte) 0xFE;
        f[1] = 0x01;
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        f[4] = (byte) (command >> 8);
        f[5] = (byte) command;
        f[6] = (byte) (sequence >> 8);
        f[7] = (byte) sequence;
        System.arraycopy(body, 0, f, 8, body.length);
        return BleUtils.bytesToHex(f);
    }

    private static List<String> single(String frame) {
        List<String> list = new ArrayList<String>();
        list.add(frame);
        return list;
    }

    private static int sequence(String sequenceHex) {
        return Integer.parseInt(sequenceHex, 16);
    }

    /**
     * The auth answer for the request with the given sequence (4 hex chars).
     */
    public static List<String> buildAuthResponse(String sequenceHex) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBytesField(body, 1, baseResponse(true));
        writeBytesField(body, 2, new byte[0]);
        return single(frame(CMD_AUTH_RESPONSE, sequence(sequenceHex), body.toByteArray()));
    }

    /**
     * The init answer for the request with the given sequence (4 hex chars).
     */
    public static List<String> buildInitResponse(String sequenceHex) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBytesField(body, 1, baseResponse(true));
        writeIntField(body, 2, 0);
        writeIntField(body, 3, 0);
        return single(frame(CMD_INIT_RESPONSE, sequence(sequenceHex), body.toByteArray()));
    }

    /**
     * The data answer for a request: its sequence, success, and the data (hex) to send back.
     */
    public static List<String> buildResponse(String sequenceHex, boolean success, String dataHex) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBytesField(body, 1, baseResponse(success));
        writeBytesField(body, 2, BleUtils.hexStringToBytes(dataHex));
        return single(frame(CMD_DATA_RESPONSE, sequence(sequenceHex), body.toByteArray()));
    }

    public static List<String> buildResponseWithSub(String sequenceHex, boolean success, String commandHex, String subHex) {
        return buildResponse(sequenceHex, success, commandHex + subHex);
    }

    /**
     * A push of the given data to the device.
     */
    public static List<String> buildPushPackets(byte[] data) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBytesField(body, 1, new byte[0]);
        writeBytesField(body, 2, data);
        return single(frame(CMD_PUSH, 0, body.toByteArray()));
    }

    /**
     * The alarm-clock push with no alarm set.
     */
    public static List<String> buildDefaultPackets() {
        return buildPushPackets(new byte[]{(byte) PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue(), 0x00});
    }

    /**
     * The user-info data of a C7 or 80 answer: command, weight in 0.1 kg (2), height in the unit
     * given (2), week target steps (4), and one more byte.
     */
    public static String buildUserInfoPayload(String commandHex, float weight, float height, int weekSteps, int extra) {
        int w = Math.round(weight * 10);
        int h = Math.round(height);
        byte[] data = new byte[]{(byte) Integer.parseInt(commandHex, 16), (byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h,
                (byte) (weekSteps >> 24), (byte) (weekSteps >> 16), (byte) (weekSteps >> 8), (byte) weekSteps, (byte) extra};
        return BleUtils.bytesToHex(data);
    }

    /**
     * The data field (2) of a data request body, as hex, or "" when there is none.
     */
    public static String decodePayload(byte[] body) {
        int pos = 0;
        try {
            while (pos < body.length) {
                long key = 0;
                int shift = 0;
                int b;
                do {
                    b = body[pos++] & 0xFF;
                    key |= (long) (b & 0x7F) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                int field = (int) (key >>> 3);
                int wire = (int) (key & 7);
                long value = 0;
                shift = 0;
                if (wire == 0 || wire == 2) {
                    do {
                        b = body[pos++] & 0xFF;
                        value |= (long) (b & 0x7F) << shift;
                        shift += 7;
                    } while ((b & 0x80) != 0);
                } else {
                    return "";
                }
                if (wire == 2) {
                    if (field == 2) {
                        byte[] data = new byte[(int) value];
                        System.arraycopy(body, pos, data, 0, data.length);
                        return BleUtils.bytesToHex(data);
                    }
                    pos += (int) value;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return "";
        }
        return "";
    }

    /**
     * The profile of a command given as 2 hex chars; UNKNOWN for an empty or unknown one.
     */
    public static PacketProfile getProfileByCode(String commandHex) {
        if (commandHex == null || commandHex.length() == 0) {
            return PacketProfile.UNKNOWN;
        }
        PacketProfile profile = ConnectionManager.resolveProfile(commandHex);
        return profile == PacketProfile.EXCEPTION ? PacketProfile.UNKNOWN : profile;
    }

    /**
     * Whether a data request of this profile is answered and passed on.
     */
    public static boolean isSupportedProfile(PacketProfile profile) {
        switch (profile) {
            case PEDOMETER_DATA_C7:
            case PEDOMETER_DATA_CA:
            case PEDOMETER_DATA_C9:
            case PEDOMETER_DATA_CE:
            case PEDOMETER_DATA_80:
            case PEDOMETER_DATA_82:
            case PEDOMETER_DATA_8B:
            case PEDOMETER_DATA_83:
            case PEDOMETER_DATA_8C:
            case WEIGHT_DATA_CC:
            case WEIGHT_DATA_C3:
                return true;
            default:
                return false;
        }
    }
}
