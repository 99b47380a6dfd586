/*
 * Calls run in this order: initialize(), then connect(). The connected callback starts service
 * discovery. Discovery enables notifications. From then on, commands queue in writes and go out
 * one at a time while busy is clear. writes, busy and gatt are shared between caller threads and
 * GATT callback threads, so every change to them holds the service's monitor. Disconnection
 * empties the queue, and unbinding closes the link.
 */
package com.raldenex.ryfibluetoothlibrary.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The RyFit scale's GATT link: commands go out as hex strings ("E1", "C0...") on the write
 * characteristic, one at a time; every notification comes back as ACTION_DATA_AVAILABLE with
 * EXTRA_DATA holding its bytes as upper-case hex separated by spaces ("FB F8").
 */
@SuppressLint("NewApi")
public class BluetoothService extends Service {
    private final static String TAG = BluetoothService.class.getSimpleName();

    /**
     * RyfitBroadcastReceiver compares incoming actions against these exact strings.
     */
    public final static String ACTION_GATT_CONNECTED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.raldenex.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA";

    /** The scale's service, the characteristic it notifies on and the one it takes commands on. */
    public final static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public final static UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public final static UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send notifications.
     */
    private final static UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private String address;
    /**
     * A FIFO of command bytes waiting their turn. busy is true while one characteristic or
     * descriptor write is outstanding.
     */
    private final LinkedList<byte[]> writes = new LinkedList<byte[]>();
    private boolean busy;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The GATT object is closed here, so a client that binds again must call connect() again.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Caches the adapter. The result is false when there is no BluetoothManager or no adapter, and
     * connect() returns false until this has succeeded.
     */
    public boolean initialize() {
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager == null ? null : manager.getAdapter();
        }
        return adapter != null;
    }

    public synchronized boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // With a live GATT object for the same address, gatt.connect() reconnects it instead of
        // creating a new one.
        if (gatt != null && address.equals(this.address)) {
            return gatt.connect();
        }
        // Closing first keeps at most one BluetoothGatt open and drops queued writes meant for the
        // old device.
        close();
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, callback);
        this.address = address;
        // If connectGatt returns null, the address is still stored, but the null gatt makes the
        // next connect() build a fresh object.
        return gatt != null;
    }

    /**
     * The GATT object is kept, so connect() to the same address can reuse it. The callback later
     * reports STATE_DISCONNECTED.
     */
    public synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    private synchronized void close() {
        writes.clear();
        busy = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /** Writes a command given as hex digits, e.g. "FAF8" + four time bytes. */
    public synchronized boolean WriteValue(String hex) {
        if (gatt == null || hex == null) {
            return false;
        }
        // Two hex digits make one byte, so "FAF8" gives FA F8. An odd trailing digit is ignored,
        // and a non-hex pair throws NumberFormatException. A true result means queued, not sent.
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        writes.add(value);
        writeNext();
        return true;
    }

    /**
     * Writes a user command: the command and account as hex digits, then height, age and sex each
     * as one byte from their decimal text ("C0", "09", "140", "30", "01" sends C0 09 8C 1E 01).
     */
    public boolean WriteValue(String cmd, String account, String height, String age, String sex) {
        return WriteValue(cmd + account + hexByte(height) + hexByte(age) + hexByte(sex));
    }

    /**
     * Decimal text becomes one byte as two hex digits: "140" gives 8C. Values above 255 wrap, so
     * "300" gives 2C.
     */
    private static String hexByte(String decimal) {
        return String.format("%02X", Integer.parseInt(decimal.trim()) & 0xFF);
    }

    private synchronized void writeNext() {
        // Returns while a write is outstanding. written() calls this again once the callback
        // arrives.
        if (busy || writes.isEmpty() || gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
        // The command is taken off the queue before the check. When the characteristic is not
        // found, the whole queue is discarded, this command included.
        byte[] value = writes.poll();
        if (characteristic == null) {
            Log.e(TAG, "write characteristic not found");
            writes.clear();
            return;
        }
        characteristic.setValue(value);
        // busy is set before the write starts, and written() clears it when the callback comes
        // back.
        busy = true;
        // If the write cannot start, that command is dropped and the next queued one is tried
        // right away.
        if (!gatt.writeCharacteristic(characteristic)) {
            busy = false;
            writeNext();
        }
    }

    /**
     * Both write callbacks call this whatever their status, so a failed write still frees the
     * queue.
     */
    private synchronized void written() {
        busy = false;
        writeNext();
    }

    /** Turns on the scale's notifications; its first reply ("FB F8") tells that the link is up. */
    private synchronized void enableNotification() {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
        // setCharacteristicNotification only turns on local delivery. The descriptor write below
        // is what asks the scale to notify.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            Log.e(TAG, "notify characteristic not available");
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // busy holds back queued commands until onDescriptorWrite. If the descriptor write
            // cannot start, written() frees the queue at once.
            busy = true;
            if (!gatt.writeDescriptor(descriptor)) {
                written();
            }
        }
    }

    private void broadcast(String action, byte[] value) {
        Intent intent = new Intent(action);
        if (value != null && value.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : value) {
                // Bytes {0xFB, 0xF8} become "FB F8". A null or empty value adds no extra at all.
                sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
            }
            intent.putExtra(EXTRA_DATA, sb.toString());
        }
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The connected broadcast goes out before discovery starts, so the link is not yet
                // ready for commands.
                broadcast(ACTION_GATT_CONNECTED, null);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Runs on a GATT callback thread, hence the lock. Pending commands are dropped,
                // but gatt is kept for a later connect().
                synchronized (BluetoothService.this) {
                    writes.clear();
                    busy = false;
                }
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Any other status broadcasts nothing and never enables notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
                enableNotification();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            written();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            written();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Each notification becomes one broadcast of its current value.
            broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }
    };
}
