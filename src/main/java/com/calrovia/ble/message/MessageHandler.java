/*
 * Runs on the manager's handler thread, turning each posted request into an encoded CachedMessage,
 * caching it by id and reporting it through the bridge.
 */
package com.calrovia.ble.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.message.protocol.BleMessage;
import com.calrovia.ble.message.protocol.CachedMessage;
import com.calrovia.ble.message.protocol.PacketCodec;

class MessageHandler extends Handler
{
	final MessageManager owner;
	public MessageHandler(MessageManager manager, Looper looper) {
		super(looper);
		owner = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.arg1)
		{
		case 0: // handle add request
			BleMessage mssg = (BleMessage)msg.obj;
			if (mssg.getType() == MessageType.SMS)
			{
				// SMS senders are replaced by the matching contact name when one is found.
				String name = owner.localize(mssg.getSender());
				mssg.setSender(name);
			}
			final CachedMessage result =
					new CachedMessage(mssg, PacketCodec.encode(mssg));
			owner.cache.put(mssg.getId(), result);
			// Evicts by id once the cache holds more than 300 entries: adding id 350 removes id
			// 50.
			if (owner.cache.size() > 300) {try {owner.cache.remove(
					mssg.getId() - 300);} catch(Exception e){e.printStackTrace();}}
			owner.bridge.onResult(result);
			break;
		}
	}

}
