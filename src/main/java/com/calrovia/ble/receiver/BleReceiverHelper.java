/*
 * Keeps at most one SMS broadcast receiver registered: register first drops any earlier one, then
 * registers a new receiver that joins the parts of each delivered SMS into one BleMessage for the
 * listener. Both methods lock the class, so they do not interleave.
 */
package com.calrovia.ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.message.MessageListener;
import com.calrovia.ble.message.protocol.BleMessage;

/**
 * Registers the SMS receiver that turns each received SMS into a message request.
 */
public final class BleReceiverHelper {
    /**
     * The receiver registered last; null when none is registered.
     */
    private static BroadcastReceiver receiver;

    private BleReceiverHelper() {
    }

    public static synchronized void register(Context context, Handler handler, final MessageListener listener) {
        // Dropping the old receiver first keeps repeated register calls from leaving two active.
        unregister(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                if (parts == null || parts.length == 0) {
                    return;
                }
                StringBuilder body = new StringBuilder();
                for (SmsMessage part : parts) {
                    // A long SMS arrives as several parts; their bodies are joined in order, and
                    // the sender is taken from the first part.
                    body.append(part.getMessageBody());
                }
                listener.onRequest(new BleMessage(MessageType.SMS, parts[0].getOriginatingAddress(), body.toString()));
            }
        };
        // onReceive runs on the given handler's thread, or on the main thread when handler is
        // null.
        context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), null, handler);
    }

    public static synchronized void unregister(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
            // Cleared even when the receiver was not registered with this context.
            receiver = null;
        }
    }
}
