/*
 * Relays each CachedMessage result to the DeviceConfigManager handler as an Android Message, so it
 * is processed on that handler's thread.
 */
package com.calrovia.ble.push;

import android.os.Message;

import com.calrovia.ble.message.protocol.CachedMessage;

class AncsMessageListener extends com.calrovia.ble.message.MessageListener{
	
	AncsMessageListener(DeviceConfigManager manager) {
		
		this.manager = manager;
	}

	@Override
	public void onResult(CachedMessage msg) {

		Message m = manager.handler.obtainMessage();
		m.obj = msg;
		// arg1 value 7 tags messages from this listener; CallStateListener uses 6.
		m.arg1 = 7;
		manager.handler.sendMessage(m);

	}

	final DeviceConfigManager manager;

}
