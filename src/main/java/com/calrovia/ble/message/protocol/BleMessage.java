package com.calrovia.ble.message.protocol;

import com.calrovia.ble.bean.constant.MessageType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message of the phone (an SMS or an app notification) to show on a device. Each gets the
 * next id, which the device uses to ask for it.
 */
public class BleMessage {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id;
    private final MessageType type;
    private String sender;
    private final String text;

    public BleMessage(MessageType type, String sender, String text) {
        this.id = NEXT_ID.getAndIncrement();
        this.type = type;
        this.sender = sender;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public MessageType getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "BleMessage [id=" + id + ", type=" + type + ", sender=" + sender + ", text=" + text + "]";
    }
}
