/*
 * Passes measure data from the connection to the upgrade session as a login packet. Null or empty
 * values are logged and dropped.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.protocol.sync.ConnectionCallback;

class WechatDataListener extends ConnectionCallback {

	final FirmwareUpgrader session;

	WechatDataListener(FirmwareUpgrader worker) {
		this.session = worker;
	}

	@Override
	public void onWechatMeasureData(String macAddress, String value) {
		if (value == null || value.length() == 0) {
			BleLog.log(this, "Error,failed to receive wechat protocol measure data...." + value, 1);
			return;
		}

		session.handleLoginPacket(value);
	}
}
