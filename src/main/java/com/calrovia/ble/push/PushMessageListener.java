/*
 * Callback interface through which BasePushMessage event notifications are delivered.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.push.message.BasePushMessage;

/**
 * 
*   
 * Description: 事件通知接口 
 *
 */

public interface PushMessageListener {
	
	public void onPushMessage(BasePushMessage message);

}
