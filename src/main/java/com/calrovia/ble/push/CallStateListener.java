/*
 * Turns Android call state changes into Messages on the DeviceConfigManager handler, with the
 * incoming number in obj and the call state in arg2.
 */
package com.calrovia.ble.push;

import android.os.Message;
import android.telephony.PhoneStateListener;

/**
 * Description: 接听电话监听处理
 *
 */

class CallStateListener extends PhoneStateListener {

	CallStateListener(DeviceConfigManager manager) {
		
		this.manager = manager;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Message msg = manager.handler.obtainMessage();
		msg.obj = incomingNumber;
		msg.arg2 = state;
		// arg1 value 6 tags call-state messages for the handler.
		msg.arg1 = 6;
		manager.handler.sendMessage(msg);
	}

	final DeviceConfigManager manager;
}
