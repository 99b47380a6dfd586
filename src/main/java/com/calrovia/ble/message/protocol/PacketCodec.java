package com.calrovia.ble.message.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The byte form of a message for a device: message id (4), type (1, the MessageType ordinal),
 * sender length (1) and sender, text length (2) and text, both UTF-8. A device request is its
 * command byte followed by its body.
 */
public final class PacketCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private PacketCodec() {
    }

    public static byte[] encode(BleMessage message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int id = message.getId();
        out.write(id >> 24);
        out.write(id >> 16);
        out.write(id >> 8);
        out.write(id);
        out.write(message.getType() == null ? 0xFF : message.getType().ordinal());
        byte[] sender = (message.getSender() == null ? "" : message.getSender()).getBytes(UTF8);
        sender = Arrays.copyOf(sender, Math.min(sender.length, 0xFF));
        out.write(sender.length);
        out.write(sender, 0, sender.length);
        byte[] text = (message.getText() == null ? "" : message.getText()).getBytes(UTF8);
        text = Arrays.copyOf(text, Math.min(text.length, 0xFFFF));
        out.write(text.length >> 8);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    public static int readHeader(byte[] packet) {
        return packet[0] & 0xFF;
    }

    public static byte[] readBody(byte[] packet) {
        return Arrays.copyOfRange(packet, 1, packet.length);
    }
}
