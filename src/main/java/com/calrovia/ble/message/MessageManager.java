/*
 * Forwards phone messages over BLE: init starts a handler thread, resets the notification service
 * component and registers receivers that pass requests through ListenerBridge to MessageHandler
 * for encoding and caching. buildResponse later serves a cached encoding, split up, for a packet
 * naming its id. release stops the thread and detaches listeners but leaves the cache until clear
 * is called.
 */
package com.calrovia.ble.message;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovia.ble.receiver.BleReceiverHelper;
import com.calrovia.ble.message.protocol.CachedMessage;
import com.calrovia.ble.message.protocol.DecodedPacket;
import com.calrovia.ble.message.protocol.PacketCodec;
import com.calrovia.ble.message.protocol.PacketSplitter;
import com.calrovia.ble.util.BleUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageManager {

	private static MessageManager instance;
	/**
	 * Raw map from message id to CachedMessage, written on the handler thread and read by callers.
	 */
	Map cache;
	private Context context;
	private final int baseId = 0;
	private final int maxCacheSize = 300;
	MessageListener listener = null;
	MessageListener bridge =
			new ListenerBridge(this);
	Handler handler;
	
	
	/**
	 * Returns null for an id never cached or already evicted.
	 */
	public CachedMessage getCachedMessage(int messageId)
	{
		return (CachedMessage) cache.get(messageId);
	}
	
	public DecodedPacket decode(byte[] packet)
	{
		return new DecodedPacket(
				PacketCodec.readHeader(packet),
				PacketCodec.readBody(packet)
				);
	}
	
	public MessageManager()
	{
		cache = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * Creates the shared instance lazily on first call; the public constructor still allows
	 * separate instances.
	 */
	public static MessageManager getInstance()
	{
		if (instance == null)
		{
			instance = new MessageManager();
		}
		return instance;
	}
	
	public void init(Context context, MessageListener callback)
	{
		this.context = context;
		HandlerThread thread = new HandlerThread("Ancs Hanlder");
		thread.start();
		// The handler must exist before registration, since the receiver and bridge post into it.
		handler = new MessageHandler(this, thread.getLooper());
		toggleNotificationService(context);
		listener = callback;
		BleReceiverHelper.register(context, handler, bridge);
		NotificationService.setPhoneListener(bridge);
	}
	
	
	public void clear()
	{
		cache.clear();
	}
	
	/**
	 * Returns null when the packet names an id that is not cached.
	 */
	public byte[][] buildResponse(byte[] packet)
	{
		PacketSplitter response = new PacketSplitter(packet);
		CachedMessage cached = (CachedMessage)cache.get(response.getMessageId());
		if (cached != null){
			return response.split(cached.getEncodedData());
		}
		return null;
	}
	
	String localize(String name)
	{
		String localName = BleUtils.getContactName(context, name);
		if (localName != null && localName.length() > 0) return localName;
		return name;
	}
	
	@SuppressLint("NewApi")
	public void release(Context context)
	{
		listener = null;
		BleReceiverHelper.unregister(context);
		NotificationService.setPhoneListener(null);
		if (handler != null)
		{
			// quitSafely lets messages already due finish before the looper stops.
			handler.getLooper().quitSafely();
			handler = null;
		}
		this.context = null;
	}
	
	private void toggleNotificationService( Context context ) {
		

		// Any failure is ignored, so init continues.
		try {
			PackageManager pm = context.getPackageManager();
 
			ComponentName componentName = new ComponentName(
					context.getPackageName(),
					NotificationService.class.getName()
					);

			// Disable the notification service, then enable it again.
			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
		}
	}
}
