package com.calrovia.ble.protocol.sync;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.DeviceDataPackage;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.util.BleUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Frames packets for one device and puts the device's notifications back together.
 * <p>
 * An A5 packet is the optional 2-byte marker (e.g. AA01), the body (command byte first) and the
 * CRC-32 of both (4 bytes). It is cut into frames of at most 20 bytes, each with a 6-byte
 * header: packet serial number (2), packet length (2), frame count (1), frame number from 1 (1).
 * <p>
 * A WeChat frame starts with FE 01, then its whole length (2), command (2) and sequence (2); its
 * notifications are joined until that length is reached.
 */
public class ConnectionManager {
    static final int FRAME_SIZE = 20;
    static final int FRAME_HEADER = 6;
    static final String MARKER = "AA01";

    private final String macAddress;
    private final ConnectionCallback callback;
    private ByteArrayOutputStream a5Buffer;
    private String a5Serial;
    private ByteArrayOutputStream wechatBuffer;
    private int wechatLength;

    public ConnectionManager(String macAddress, ConnectionCallback callback) {
        this.macAddress = macAddress;
        this.callback = callback;
    }

    /**
     * The frames of one A5 packet, joined, so that each 20-byte piece written is one frame.
     */
    public byte[] buildPacket(String serialNumber, byte[] body, String packetCommand) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        if (packetCommand != null && packetCommand.length() > 0) {
            byte[] marker = BleUtils.hexStringToBytes(packetCommand);
            payload.write(marker, 0, marker.length);
        }
        if (body != null) {
            payload.write(body, 0, body.length);
        }
        byte[] crc = BleUtils.crc32Bytes(payload.toByteArray());
        payload.write(crc, 0, crc.length);
        byte[] data = payload.toByteArray();
        byte[] serial = BleUtils.hexStringToBytes(serialNumber);
        int chunk = FRAME_SIZE - FRAME_HEADER;
        int frameCount = (data.length + chunk - 1) / chunk;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frameCount; i++) {
            out.write(serial, 0, 2);
            out.write(data.length >> 8);
            out.write(data.length);
            out.write(frameCount);
            out.write(i + 1);
            int from = i * chunk;
            out.write(data, from, Math.min(chunk, data.length - from));
        }
        return out.toByteArray();
    }

    /**
     * Takes one notification of the device. Frames of the WeChat service are joined into WeChat
     * frames, all others into A5 packets; each whole one goes to the callback.
     */
    public synchronized void receive(UUID serviceUuid, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        if (BleUuids.PEDOMETER_SERVICE_UUID_WECHAT.equals(serviceUuid)) {
            receiveWechat(value);
        } else {
            receiveA5(value);
        }
    }

    private void receiveWechat(byte[] value) {
        if (wechatBuffer == null) {
            if (value.length < 4 || (value[0] & 0xFF) != 0xFE) {
                BleLog.log(this, "drop wechat frame without header >> " + BleUtils.bytesToHex(value), 1);
                return;
            }
            wechatBuffer = new ByteArrayOutputStream();
            wechatLength = ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
        }
        wechatBuffer.write(value, 0, value.length);
        if (wechatBuffer.size() >= wechatLength) {
            String frame = BleUtils.bytesToHex(wechatBuffer.toByteArray());
            wechatBuffer = null;
            if (callback != null) {
                callback.onWechatMeasureData(macAddress, frame);
            }
        }
    }

    private void receiveA5(byte[] frame) {
        if (frame.length < FRAME_HEADER) {
            BleLog.log(this, "drop short frame >> " + BleUtils.bytesToHex(frame), 1);
            return;
        }
        String serial = BleUtils.bytesToHex(Arrays.copyOfRange(frame, 0, 2));
        int length = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        int frameCount = frame[4] & 0xFF;
        int frameNumber = frame[5] & 0xFF;
        if (frameNumber == 1) {
            a5Buffer = new ByteArrayOutputStream();
            a5Serial = serial;
        } else if (a5Buffer == null || !serial.equals(a5Serial)) {
            BleLog.log(this, "drop frame out of order >> " + BleUtils.bytesToHex(frame), 1);
            return;
        }
        a5Buffer.write(frame, FRAME_HEADER, frame.length - FRAME_HEADER);
        if (frameNumber < frameCount) {
            return;
        }
        byte[] data = a5Buffer.toByteArray();
        a5Buffer = null;
        if (data.length != length || data.length < 5) {
            BleLog.log(this, "drop packet with wrong length >> " + BleUtils.bytesToHex(data), 1);
            return;
        }
        byte[] payload = Arrays.copyOfRange(data, 0, data.length - 4);
        byte[] crc = Arrays.copyOfRange(data, data.length - 4, data.length);
        String payloadHex = BleUtils.bytesToHex(payload);
        DeviceDataPackage pkg = new DeviceDataPackage();
        pkg.setPacketSerialNumber(serial);
        pkg.setTotalPacketLength(length);
        pkg.setFrameCount(frameCount);
        pkg.setFrameSerialNumber(frameNumber);
        pkg.setFrameLength(frame.length);
        pkg.setData(payloadHex);
        pkg.setCrc32Value(BleUtils.bytesToHex(crc));
        pkg.setVerified(Arrays.equals(crc, BleUtils.crc32Bytes(payload)));
        // getPacketCommand() gives the marker and getCommandVersion() the command byte.
        String body = payloadHex;
        if (payloadHex.toUpperCase().startsWith(MARKER)) {
            pkg.setPacketCommand(MARKER);
            body = payloadHex.substring(MARKER.length());
        }
        pkg.setCommandVersion(body.length() >= 2 ? body.substring(0, 2).toUpperCase() : "");
        if (callback != null) {
            callback.onPacketReceived(macAddress, pkg);
        }
    }

    /**
     * The profile of a command given as hex, or EXCEPTION when it is no hex number.
     */
    public static PacketProfile resolveProfile(String commandHex) {
        try {
            PacketProfile profile = BleUtils.getPacketProfile(Integer.parseInt(commandHex, 16));
            return profile == null ? PacketProfile.UNKNOWN : profile;
        } catch (RuntimeException e) {
            return PacketProfile.EXCEPTION;
        }
    }

    /**
     * The call-reminder frames for a ringing call, written to the ANCS characteristic: each frame
     * is the frame count, the frame number from 1, the number of digits in it and up to 17 ASCII
     * digits of the number. Null for an empty number.
     */
    public static List<String> buildCallMessages(String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        byte[] digits = number.getBytes(Charset.forName("US-ASCII"));
        int chunk = FRAME_SIZE - 3;
        int count = (digits.length + chunk - 1) / chunk;
        List<String> frames = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            int from = i * chunk;
            int len = Math.min(chunk, digits.length - from);
            byte[] frame = new byte[3 + len];
            frame[0] = (byte) count;
            frame[1] = (byte) (i + 1);
            frame[2] = (byte) len;
            System.arraycopy(digits, from, frame, 3, len);
            frames.add(BleUtils.bytesToHex(frame));
        }
        return frames;
    }
}
