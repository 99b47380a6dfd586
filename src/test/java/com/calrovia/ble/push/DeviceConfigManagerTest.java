/*
 * Checks that a message kind switched off on one band is held back from that band only. Two
 * listeners register with the shared DeviceConfigManager, and band 01 turns SMS off. An
 * AncsMessageListener then forwards an SMS followed by an app notification. Pushes arrive later
 * and must come in the order given.
 */
package com.calrovia.ble.push;

import static org.junit.Assert.assertEquals;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.message.protocol.BleMessage;
import com.calrovia.ble.message.protocol.CachedMessage;
import com.calrovia.ble.push.message.BasePushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigManagerTest {

	@Test
	public void aMessageKindTurnedOffOnABandIsNotPushedToIt() throws Exception {
		DeviceConfigManager manager = DeviceConfigManager.getInstance();
		// Pushes may come from another thread, so the list is synchronized. Each entry is the last
		// two MAC characters plus the message type, for example "02 SMS".
		final List<String> pushed = Collections.synchronizedList(new ArrayList<String>());
		for (final String band : new String[] {"C4:00:00:00:00:01", "C4:00:00:00:00:02"}) {
			manager.addConnection(band, new PushMessageListener() {
				@Override
				public void onPushMessage(BasePushMessage message) {
					pushed.add(band.substring(15) + " " + message.getAncsDataObj().getMessage().getType());
				}
			});
		}
		// the first band answered the setting that turns SMS reminders off
		manager.applyMessageSetting("C4:00:00:00:00:01", false, MessageType.SMS);

		// the phone gets an SMS, then an app notification
		AncsMessageListener phone = new AncsMessageListener(manager);
		phone.onResult(new CachedMessage(new BleMessage(MessageType.SMS, "10086", "话费到账"), new byte[0]));
		phone.onResult(new CachedMessage(new BleMessage(MessageType.APP, "微信", "你好"), new byte[0]));
		// Waits up to 5 s for three pushes, then 100 ms more so that an unwanted fourth push would
		// show in the comparison.
		for (long end = System.currentTimeMillis() + 5000; pushed.size() < 3 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		assertEquals(Arrays.asList("02 SMS", "01 APP", "02 APP"), pushed);
		// The manager is a shared instance, so both bands are removed to leave no connections
		// behind for later tests.
		manager.removeConnection("C4:00:00:00:00:01");
		manager.removeConnection("C4:00:00:00:00:02");
	}
}
