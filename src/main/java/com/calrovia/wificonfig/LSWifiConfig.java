/*
 * Java front for a native Wi-Fi configuration routine: starting, stopping and the timeout
 * accessors all delegate to native methods on the shared instance. Results arrive through the
 * static handler, which maps code 0 to Success, 1 to TimeOut and any other code to Error. It
 * passes that result to the shared instance's delegate. A delegate should be set before
 * startConfig, or results are lost.
 */
package com.calrovia.wificonfig;

/**
 * 配网的相关api
 *
 */
public class LSWifiConfig {
	/**
	 * Null until setDelegate is called; handler checks for null before dispatching.
	 */
	private LSWifiConfigDelegate delegate = null;
	
	/**
	 * 获取到配网的回调代理
	 * 
	 * @return 配网的回调代理
	 */
	public LSWifiConfigDelegate getDelegate() {
		return delegate;
	}
	
	/**
	 * 设置配网的相关监听
	 * 
	 * @param delegate
	 *            配网的回调代理
	 */
	public void setDelegate(LSWifiConfigDelegate delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * 获取配网的超时时间
	 * 
	 * @return 配网的超时时间
	 */
	public int getTimeout() {
		return this.getNativeTimeoutTime();
	}
	
	/**
	 * 设置配网的超时时间
	 * 
	 * @param timeout
	 *            超时时间
	 */
	public void setTimeout(int timeout) {
		this.setNativeTimeoutTime(timeout);
	}
	
	/**
	 * 开始配网
	 * 
	 * @param ssid
	 *            将要设置的wifi 的ssid
	 * @param passwd
	 *            将要设置的ssid 对应的密码
	 */
	public void startConfig(String ssid, String passwd) {
		this.start(ssid, passwd);
	}
	
	/**
	 * 停止配网
	 */
	public void stopConfig() {
		this.stop();
	}
	
	static LSWifiConfig instance;
	
	public static void handler(int code) {
		// With no delegate set, the result code is dropped without notice.
		if (LSWifiConfig.shared().getDelegate() == null) {
			return;
		}
		switch (code) {
			case 0:
				LSWifiConfig.shared().getDelegate().wifiConfigCallBack(LSWifiConfig.shared(), LSWifiConfigCode.Success);
				break;
			case 1:
				LSWifiConfig.shared().getDelegate().wifiConfigCallBack(LSWifiConfig.shared(), LSWifiConfigCode.TimeOut);
				break;
			default:
				LSWifiConfig.shared().getDelegate().wifiConfigCallBack(LSWifiConfig.shared(), LSWifiConfigCode.Error);
				break;
			
		}
	}
	
	/**
	 * Creates the instance lazily, and only on that first creation calls native reset before
	 * returning it.
	 */
	public static LSWifiConfig shared() {
		if (instance == null) {
			instance = new LSWifiConfig();
			LSWifiConfig.reset();
		}
		return instance;
	}
	
	private static native void reset();
	
	private native void start(String ssid, String passwd);
	
	private native void stop();
	
	public native static String version();
	
	private native int getNativeTimeoutTime();
	
	private native void setNativeTimeoutTime(int time);
}
