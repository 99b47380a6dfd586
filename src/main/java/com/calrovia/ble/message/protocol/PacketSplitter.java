package com.calrovia.ble.message.protocol;

import java.util.Arrays;

/**
 * Answers a device's request for a cached message: the request is a command byte and the
 * message id (4); the answer is the encoded message cut into 20-byte writes, each starting with
 * the piece number from 1.
 */
public class PacketSplitter {
    static final int PIECE = 19;
    private final int messageId;

    public PacketSplitter(byte[] request) {
        this.messageId = ((request[1] & 0xFF) << 24) | ((request[2] & 0xFF) << 16) | ((request[3] & 0xFF) << 8)
                | (request[4] & 0xFF);
    }

    public int getMessageId() {
        return messageId;
    }

    public byte[][] split(byte[] data) {
        int count = Math.max(1, (data.length + PIECE - 1) / PIECE);
        byte[][] pieces = new byte[count][];
        for (int i = 0; i < count; i++) {
            int from = i * PIECE;
            byte[] chunk = Arrays.copyOfRange(data, Math.min(from, data.length), Math.min(from + PIECE, data.length));
            byte[] piece = new byte[chunk.length + 1];
            piece[0] = (byte) (i + 1);
            System.arraycopy(chunk, 0, piece, 1, chunk.length);
            pieces[i] = piece;
        }
        return pieces;
    }
}
