package com.calrovia.ble.message.protocol;

/**
 * A request of the device split into its command byte and the bytes after it.
 */
public class DecodedPacket {
    private final int command;
    private final byte[] body;

    public DecodedPacket(int command, byte[] body) {
        this.command = command;
        this.body = body;
    }

    @Override
    public String toString() {
        return "DecodedPacket [command=" + command + ", body=" + body.length + " bytes]";
    }
}
