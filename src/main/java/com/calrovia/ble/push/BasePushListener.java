/*
 * Callback base for device configuration outcomes whose methods default to no-ops, so subclasses
 * override only what they need.
 */
package com.calrovia.ble.push;

/**
 * 
 * Description:   配置设备信息回调接口
 *
 */

public abstract class BasePushListener   {

	/**
	 * 处理设置成功的情况
	 */
	public void onSuccess(String macAddress){
		
	}
	
	public void onFailure(int errorCase){
		
	}
	
	public void onConfigInfo(Object info){
		
	}
	
	

}
