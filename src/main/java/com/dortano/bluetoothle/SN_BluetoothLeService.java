/*
 * Wraps Android's BluetoothGatt in a bound service that keeps one gatt per device address and
 * reports every outcome as a package-scoped broadcast rather than a return value. Clients bind
 * through LocalBinder, call requestConnect, and wait for the connected and service-discovered
 * broadcasts before reading, writing or enabling notifications. Characteristic requests from all
 * devices share a single queue with a single current request; each gatt callback finishes its
 * device's current request and starts the next. A disconnect drops the device's gatt and its
 * queued requests, so a later connect opens a fresh gatt.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The BLE wrapper: a bound service over Android's BluetoothGatt, one connection per address. GATT
 * requests on characteristics wait in one queue and run one at a time, the next when the previous
 * one's callback has come. Every event is broadcast with the action names below and the extras
 * ADDRESS (device address), UUID (characteristic uuid as a string) and VALUE (bytes).
 */
@SuppressLint("NewApi")
public class SN_BluetoothLeService extends Service implements IBle {
	public static final String BLE_GATT_CONNECTED = "com.landatia.sdk.ble.gatt_connected";
	public static final String BLE_GATT_DISCONNECTED = "com.landatia.sdk.ble.gatt_disconnected";
	public static final String BLE_SERVICE_DISCOVERED = "com.landatia.sdk.ble.service_discovered";
	public static final String BLE_CHARACTERISTIC_READ = "com.landatia.sdk.ble.characteristic_read";
	public static final String BLE_CHARACTERISTIC_CHANGED = "com.landatia.sdk.ble.characteristic_changed";
	public static final String BLE_CHARACTERISTIC_WRITE = "com.landatia.sdk.ble.characteristic_write";
	public static final String BLE_CHARACTERISTIC_NOTIFICATION = "com.landatia.sdk.ble.characteristic_notification";
	public static final String BLE_CHARACTERISTIC_INDICATION = "com.landatia.sdk.ble.characteristic_indication";
	public static final String BLE_REQUEST_FAILED = "com.landatia.sdk.ble.request_failed";
	public static final String BLE_NOT_SUPPORTED = "com.landatia.sdk.ble.not_supported";
	public static final String EXTRA_ADDR = "ADDRESS";
	public static final String EXTRA_UUID = "UUID";
	public static final String EXTRA_VALUE = "VALUE";

	/** The client characteristic configuration descriptor that turns notifications on. */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * NOTIFY and INDICATE share the descriptor path in start and differ only in the descriptor
	 * value written and the action broadcast on success.
	 */
	private static final int READ = 0, WRITE = 1, NOTIFY = 2, INDICATE = 3;

	/**
	 * One queued operation, holding the Android characteristic itself, so results are read back
	 * from that same object.
	 */
	private class Request {
		final int type;
		final String address;
		final BluetoothGattCharacteristic characteristic;
		final byte[] value;

		Request(int type, String address, BleGattCharacteristic characteristic) {
			this.type = type;
			this.address = address;
			this.characteristic = characteristic.getGattCharacteristic();
			// a write sends the value given at request time, not a later one
			byte[] v = this.characteristic.getValue();
			this.value = v == null ? null : v.clone();
		}
	}

	/**
	 * Null when the system has no Bluetooth manager; requestConnect then broadcasts not-supported,
	 * and every other request fails in enqueue because no gatt exists.
	 */
	private BluetoothAdapter adapter;
	/**
	 * One gatt per address, from connectGatt until drop or onDestroy; enqueue accepts requests
	 * only for addresses present here, connected or still connecting.
	 */
	private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
	/**
	 * Addresses that reached STATE_CONNECTED; drop uses membership to tell a lost link from a
	 * connection that never came up.
	 */
	private final Set<String> connected = new HashSet<String>();
	private final LinkedList<Request> queue = new LinkedList<Request>();
	/**
	 * The single request awaiting its gatt callback across all devices, so one device's slow
	 * request holds back requests for every other device.
	 */
	private Request current;

	public class LocalBinder extends Binder {
		public SN_BluetoothLeService getService() {
			return SN_BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but every binder returns this same service instance.
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
	}

	@Override
	public void onDestroy() {
		// Pending requests are discarded without any broadcast, and every gatt is closed.
		synchronized (this) {
			queue.clear();
			current = null;
			for (BluetoothGatt gatt : gatts.values()) {
				gatt.close();
			}
			gatts.clear();
			connected.clear();
		}
		super.onDestroy();
	}

	public IBle getBle() {
		return this;
	}

	/**
	 * Matches every action this service sends; receivers see events for all devices and filter on
	 * EXTRA_ADDR.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLE_GATT_CONNECTED);
		filter.addAction(BLE_GATT_DISCONNECTED);
		filter.addAction(BLE_SERVICE_DISCOVERED);
		filter.addAction(BLE_CHARACTERISTIC_READ);
		filter.addAction(BLE_CHARACTERISTIC_CHANGED);
		filter.addAction(BLE_CHARACTERISTIC_WRITE);
		filter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
		filter.addAction(BLE_CHARACTERISTIC_INDICATION);
		filter.addAction(BLE_REQUEST_FAILED);
		filter.addAction(BLE_NOT_SUPPORTED);
		return filter;
	}

	@Override
	public boolean adapterEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	@Override
	public boolean requestConnect(String address) {
		if (adapter == null) {
			broadcast(BLE_NOT_SUPPORTED, address, null, null);
			return false;
		}
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = gatts.get(address);
		}
		// A known address reuses its gatt and returns gatt.connect()'s result with no broadcast.
		// The gatt may still be connecting, connected, or disconnecting before the callback has
		// dropped it.
		if (gatt != null) {
			return gatt.connect();
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// With autoConnect false this is a direct attempt; the outcome arrives in callback, so
		// true here only means the attempt started.
		gatt = device.connectGatt(this, false, callback);
		if (gatt == null) {
			broadcast(BLE_REQUEST_FAILED, address, null, null);
			return false;
		}
		synchronized (this) {
			gatts.put(address, gatt);
		}
		return true;
	}

	@Override
	public void disconnect(String address) {
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = gatts.get(address);
		}
		if (gatt != null) {
			// Only asks the stack to disconnect; the gatt is removed and closed later, when the
			// disconnected callback reaches drop.
			gatt.disconnect();
		}
	}

	/** The discovered services of a device, for {@link #getServices(String)} to hand out. */
	protected synchronized List<BluetoothGattService> getGattServices(String address) {
		BluetoothGatt gatt = gatts.get(address);
		return gatt == null ? null : gatt.getServices();
	}

	/**
	 * Builds new wrappers on each call; null when no connect was requested or the device has since
	 * been dropped.
	 */
	@Override
	public List<? extends BleGattService> getServices(String address) {
		List<BluetoothGattService> services = getGattServices(address);
		if (services == null) {
			return null;
		}
		List<BleGattService> list = new ArrayList<BleGattService>();
		for (BluetoothGattService s : services) {
			list.add(new BleGattService(s));
		}
		return list;
	}

	@Override
	public boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic) {
		return enqueue(new Request(READ, address, characteristic));
	}

	/**
	 * True means queued, not written: a request that can't start is reported by a
	 * BLE_REQUEST_FAILED broadcast instead.
	 */
	@Override
	public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark) {
		return enqueue(new Request(WRITE, address, characteristic));
	}

	@Override
	public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
		return enqueue(new Request(NOTIFY, address, characteristic));
	}

	@Override
	public boolean requestIndication(String address, BleGattCharacteristic characteristic) {
		return enqueue(new Request(INDICATE, address, characteristic));
	}

	/**
	 * An address with no gatt is rejected without any broadcast; otherwise the request may start
	 * at once on the caller's thread.
	 */
	private synchronized boolean enqueue(Request request) {
		if (!gatts.containsKey(request.address)) {
			return false;
		}
		queue.add(request);
		next();
		return true;
	}

	/** Starts the next queued request unless one is under way; a request that can't start fails. */
	private synchronized void next() {
		// Loops so that a request that fails to start doesn't stall the queue: with A and B queued
		// and A's write refused, A is broadcast as failed and B starts in the same call.
		while (current == null && !queue.isEmpty()) {
			Request request = queue.poll();
			current = request;
			// start can call finish, which is synchronized too; Java monitors are reentrant, so it
			// runs inside this same lock.
			if (!start(request)) {
				if (current == request) {
					current = null;
				}
				broadcast(BLE_REQUEST_FAILED, request.address, request.characteristic.getUuid(), null);
			}
		}
	}

	private boolean start(Request r) {
		BluetoothGatt gatt = gatts.get(r.address);
		if (gatt == null) {
			return false;
		}
		switch (r.type) {
		case READ:
			return gatt.readCharacteristic(r.characteristic);
		case WRITE:
			// Restores the value captured at request time, since the shared characteristic may
			// have been set again since.
			r.characteristic.setValue(r.value);
			return gatt.writeCharacteristic(r.characteristic);
		default:
			// Turns on local delivery to onCharacteristicChanged; the descriptor write below tells
			// the device to send.
			if (!gatt.setCharacteristicNotification(r.characteristic, true)) {
				return false;
			}
			BluetoothGattDescriptor descriptor = r.characteristic.getDescriptor(CLIENT_CONFIG);
			if (descriptor == null) {
				// nothing to write on the device: notifications are on already
				finish(r, r.type == NOTIFY ? BLE_CHARACTERISTIC_NOTIFICATION : BLE_CHARACTERISTIC_INDICATION, null);
				return true;
			}
			// The request stays current until onDescriptorWrite reports this write.
			descriptor.setValue(r.type == NOTIFY ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			return gatt.writeDescriptor(descriptor);
		}
	}

	/** Ends the current request with a broadcast of its result and starts the next one. */
	private synchronized void finish(Request r, String action, byte[] value) {
		// A callback for a request that is no longer current, such as one drop has cleared, is
		// ignored, so it can't end an unrelated request.
		if (current != r) {
			return;
		}
		current = null;
		broadcast(action, r.address, r.characteristic.getUuid(), value);
		next();
	}

	private synchronized Request current(BluetoothGatt gatt) {
		Request r = current;
		// Matches by device address only: any read, write or descriptor callback from that device
		// ends its current request.
		return r != null && r.address.equals(gatt.getDevice().getAddress()) ? r : null;
	}

	/** Drops a device's connection and its queued requests; true when it had been connected. */
	private synchronized boolean drop(String address) {
		// Closing and removing the gatt makes the next requestConnect for this address open a new
		// one through connectGatt.
		BluetoothGatt gatt = gatts.remove(address);
		if (gatt != null) {
			gatt.close();
		}
		// Queued requests of this device are discarded with no failure broadcast for each.
		for (Iterator<Request> it = queue.iterator(); it.hasNext();) {
			if (it.next().address.equals(address)) {
				it.remove();
			}
		}
		// A request in flight for this device is abandoned so that other devices' requests go on.
		if (current != null && current.address.equals(address)) {
			current = null;
			next();
		}
		// False for an address that never connected, such as a connect attempt that failed first.
		return connected.remove(address);
	}

	private void broadcast(String action, String address, UUID uuid, byte[] value) {
		Intent intent = new Intent(action);
		// Limits delivery to this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_ADDR, address);
		// Connection and discovery events carry no UUID, and descriptor results carry no VALUE, so
		// receivers must allow missing extras.
		if (uuid != null) {
			intent.putExtra(EXTRA_UUID, uuid.toString());
		}
		if (value != null) {
			intent.putExtra(EXTRA_VALUE, value);
		}
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			// Every connect starts service discovery, whose result arrives as
			// BLE_SERVICE_DISCOVERED or BLE_REQUEST_FAILED.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				synchronized (SN_BluetoothLeService.this) {
					connected.add(address);
				}
				broadcast(BLE_GATT_CONNECTED, address, null, null);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// a connection that never came up is a failed request
				boolean wasConnected = drop(address);
				// A link lost after connecting gives disconnected whatever the status; an attempt
				// ending with a non-success status before connecting gives request-failed.
				broadcast(wasConnected || status == BluetoothGatt.GATT_SUCCESS ? BLE_GATT_DISCONNECTED : BLE_REQUEST_FAILED, address, null, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			String address = gatt.getDevice().getAddress();
			// Not tied to the queue and carries no UUID, so it never finishes a pending request.
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? BLE_SERVICE_DISCOVERED : BLE_REQUEST_FAILED, address, null, null);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Request r = current(gatt);
			if (r != null) {
				// The value is sent even on a failed status, as whatever the characteristic holds
				// then.
				finish(r, status == BluetoothGatt.GATT_SUCCESS ? BLE_CHARACTERISTIC_READ : BLE_REQUEST_FAILED, characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Request r = current(gatt);
			if (r != null) {
				// VALUE is what the characteristic holds now, normally the bytes just written.
				finish(r, status == BluetoothGatt.GATT_SUCCESS ? BLE_CHARACTERISTIC_WRITE : BLE_REQUEST_FAILED, characteristic.getValue());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Request r = current(gatt);
			if (r != null) {
				// The action comes from the request's type, not the descriptor, since matching is
				// by address only.
				String done = r.type == NOTIFY ? BLE_CHARACTERISTIC_NOTIFICATION : BLE_CHARACTERISTIC_INDICATION;
				finish(r, status == BluetoothGatt.GATT_SUCCESS ? done : BLE_REQUEST_FAILED, null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Device data bypasses the queue and never finishes a request, so it can arrive while
			// any request is current.
			broadcast(BLE_CHARACTERISTIC_CHANGED, gatt.getDevice().getAddress(), characteristic.getUuid(), characteristic.getValue());
		}
	};
}
