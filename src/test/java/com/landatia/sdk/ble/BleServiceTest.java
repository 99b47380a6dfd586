/*
 * Runs BleService's request queue against Robolectric's Bluetooth shadows, with a device whose
 * GATT connection offers one service holding a readable, notifiable characteristic valued {1, 2}.
 * After connecting, the test queues a notification request, a read and a disconnect, idles the
 * main looper, and checks the broadcasts in order, each carrying the device address. The refused
 * notification request fails without stalling the queue. The read still delivers the
 * characteristic's UUID and value, and after the disconnect the device has no services.
 */
package com.landatia.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
	static final String MAC = "D8:00:00:00:00:01";

	@Test
	public void aRefusedRequestFailsAndTheQueueGoesOn() {
		Application app = RuntimeEnvironment.getApplication();
		IBle ble = Robolectric.setupService(BleService.class).getBle();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		final BluetoothGattService offered = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(new byte[] {1, 2});
		offered.addCharacteristic(c);
		// the device refuses notifications: the shadow allows none unless told
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			public void onNewGattConnection(BluetoothGatt gatt) {
				shadowOf(gatt).addDiscoverableService(offered);
			}
		});
		final List<Intent> seen = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				seen.add(intent);
			}
		}, BleService.getIntentFilter());

		ble.requestConnect(MAC);
		// Connection is reported by hand on the first GATT object the device opened. The
		// service_discovered broadcast expected next shows that discovery follows, and the
		// characteristic fetched next comes from that discovery.
		shadowOf(shadowOf(device).getBluetoothGatts().get(0)).notifyConnection(MAC);
		BleGattCharacteristic chara = ble.getServices(MAC).get(0).getCharacteristics().get(0);
		ble.requestCharacteristicNotification(MAC, chara);
		ble.requestReadCharacteristic(MAC, chara);
		ble.disconnect(MAC);
		// Runs the work the requests posted to the main looper before the broadcasts are checked.
		shadowOf(Looper.getMainLooper()).idle();

		List<String> actions = new ArrayList<String>();
		for (Intent i : seen) {
			// Actions are compared without their package prefix.
			actions.add(i.getAction().replace("com.landatia.sdk.ble.", ""));
			assertEquals(MAC, i.getStringExtra("ADDRESS"));
		}
		assertEquals(Arrays.asList("gatt_connected", "service_discovered", "request_failed", "characteristic_read", "gatt_disconnected"), actions);
		// Index 3 is the characteristic_read broadcast in the expected order.
		assertEquals(c.getUuid().toString(), seen.get(3).getStringExtra("UUID"));
		assertArrayEquals(new byte[] {1, 2}, seen.get(3).getByteArrayExtra("VALUE"));
		assertNull(ble.getServices(MAC));
	}
}
