/*
 * Plays a BLE peripheral under Robolectric's GATT shadow. When the app connects to a remote device
 * that has this object as its connection interceptor, onNewGattConnection takes the app's
 * callback, puts itself in its place, publishes the service and reports the connection. From then
 * on every GATT callback passes through here on its way to the app. Descriptor writes trigger
 * afterNotificationsOn, and characteristic writes are recorded and handed to answer before the app
 * hears of them. Subclasses build the service with add in their constructor and reply with send;
 * replies land on a later main-looper turn, so tests must idle the main looper.
 */
package wxga.lanroren.cn.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A BLE device played through Robolectric's GATT shadow: it offers one service, accepts the
 * connection, records what the app writes and answers later, as a device does, on the main looper.
 */
abstract class PlayedDevice extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	/**
	 * The well-known client configuration descriptor UUID; add gives every characteristic one so
	 * the app can write it to switch notifications or indications on.
	 */
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	final BluetoothGattService service;
	/**
	 * Every value the app wrote, in order, as upper-case hex; tests compare this list.
	 */
	final List<String> written = new ArrayList<String>();
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Both this field and app stay null until a connection is intercepted, so send is only usable
	 * after that.
	 */
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	PlayedDevice(UUID serviceUuid) {
		service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	/**
	 * Each characteristic gets read and write permission plus the configuration descriptor,
	 * whatever its properties.
	 */
	BluetoothGattCharacteristic add(UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		return c;
	}

	/** Called with each value the app wrote, as upper-case hex, before the write is confirmed. */
	abstract void answer(UUID characteristic, String hex);

	void afterNotificationsOn() {
	}

	/**
	 * The hex is parsed now, but the value is set only when the posted task runs. Successive sends
	 * therefore arrive in posting order, each as its own change.
	 */
	void send(final BluetoothGattCharacteristic c, String hex) {
		final byte[] v = bytes(hex);
		main.post(new Runnable() {
			public void run() {
				c.setValue(v);
				app.onCharacteristicChanged(gatt, c);
			}
		});
	}

	/**
	 * Spaces are dropped first, so "FB E1 00" gives the three bytes FB, E1 and 00; an odd last
	 * digit is ignored because the length is halved downwards.
	 */
	static byte[] bytes(String hex) {
		hex = hex.replace(" ", "");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * Masking with 0xFF keeps each byte in 0..255, so 0xFA prints as "FA".
	 */
	static String hex(byte[] value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	@Override
	public void onNewGattConnection(final BluetoothGatt g) {
		// The app's callback must be read before setGattCallback replaces it, otherwise app would
		// point back to this object.
		gatt = g;
		final ShadowBluetoothGatt shadow = shadowOf(g);
		app = shadow.getGattCallback();
		shadow.setGattCallback(this);
		shadow.addDiscoverableService(service);
		// Lets the shadow accept the app turning notifications on for each characteristic of the
		// service.
		for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
			shadow.allowCharacteristicNotification(c);
		}
		// Posted, so the connection is reported after the app's connect call has returned, as with
		// a real device.
		main.post(new Runnable() {
			public void run() {
				shadow.notifyConnection(g.getDevice().getAddress());
			}
		});
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		app.onConnectionStateChange(g, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		app.onServicesDiscovered(g, status);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		app.onCharacteristicRead(g, c, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
		// The app learns of the descriptor write first; any reply that follows is posted, so it
		// arrives later still.
		app.onDescriptorWrite(g, d, status);
		afterNotificationsOn();
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		// Recording and answering happen before the app gets its write confirmation, so a reply is
		// already queued when the app sends its next command.
		String hex = hex(c.getValue());
		written.add(hex);
		answer(c.getUuid(), hex);
		app.onCharacteristicWrite(g, c, status);
	}
}
