/*
 * The listener sits in a static field, so every instance of this service, created by the system,
 * uses whatever setPhoneListener last stored; both the write and the read lock the class.
 */
package com.calrovia.ble.message;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.message.protocol.BleMessage;

/**
 * Passes each posted notification of another app to the phone listener as a message.
 */
public class NotificationService extends NotificationListenerService {
    private static MessageListener phoneListener;

    public static synchronized void setPhoneListener(MessageListener listener) {
        phoneListener = listener;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        MessageListener listener;
        synchronized (NotificationService.class) {
            // The field is copied under the lock and the callback then runs outside it, so a slow
            // listener never holds the class lock.
            listener = phoneListener;
        }
        // Skips when no listener is set and skips the app's own notifications.
        if (listener == null || sbn == null || getPackageName().equals(sbn.getPackageName())) {
            return;
        }
        Notification n = sbn.getNotification();
        // Extras may be null; a missing title falls back to the posting package name and missing
        // text to an empty string.
        CharSequence title = n.extras == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = n.extras == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
        listener.onRequest(new BleMessage(MessageType.APP, title == null ? sbn.getPackageName() : title.toString(),
                text == null ? "" : text.toString()));
    }
}
