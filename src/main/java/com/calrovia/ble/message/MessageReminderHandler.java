package com.calrovia.ble.message;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread a MessageReminder runs its timeout and retry tasks on.
 */
class MessageReminderHandler extends Handler {
	final MessageReminder worker;

	MessageReminderHandler(MessageReminder worker, Looper looper) {
		super(looper);
		this.worker = worker;
	}
}
