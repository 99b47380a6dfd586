package com.calrovia.ble.message.protocol;

/**
 * A message with its encoded form, kept until the device asks for it.
 */
public class CachedMessage {
    private final BleMessage message;
    private final byte[] encodedData;

    public CachedMessage(BleMessage message, byte[] encodedData) {
        this.message = message;
        this.encodedData = encodedData;
    }

    public BleMessage getMessage() {
        return message;
    }

    public byte[] getEncodedData() {
        return encodedData;
    }

    @Override
    public String toString() {
        return "CachedMessage [" + message + ", " + encodedData.length + " bytes]";
    }
}
