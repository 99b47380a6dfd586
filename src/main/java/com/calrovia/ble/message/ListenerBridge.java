/*
 * Relays message events for MessageManager: results go straight to its listener, and requests are
 * posted to its handler thread as arg1 0 messages.
 */
package com.calrovia.ble.message;

import android.os.Message;

import com.calrovia.ble.message.protocol.BleMessage;
import com.calrovia.ble.message.protocol.CachedMessage;

class ListenerBridge extends MessageListener
{
	final MessageManager owner;
	ListenerBridge(MessageManager manager)
	{
		owner = manager;
	}

	@Override
	public void onResult(CachedMessage message) {
		if (owner.listener != null) owner.listener.onResult(message);
		
	}

	@Override
	public void onRequest(BleMessage request) {
		// Requests are dropped while handler is null, before init or after release.
		if (owner.handler != null)
		{
			Message msg = new Message();
			msg.arg1 = 0;
			msg.obj = request;
			owner.handler.sendMessage(msg);
		}
	}
}
