package com.calrovia.ble.message;

import com.calrovia.ble.message.protocol.BleMessage;
import com.calrovia.ble.message.protocol.CachedMessage;

/**
 * Receives phone messages: onRequest for a new message (SMS or notification), onResult once it
 * is encoded and cached for the device. Both do nothing unless overridden.
 */
public abstract class MessageListener {

    public void onRequest(BleMessage request) {
    }

    public void onResult(CachedMessage message) {
    }
}
