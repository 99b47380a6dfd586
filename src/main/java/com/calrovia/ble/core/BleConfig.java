/*
 * Keeps one process-wide instance whose methods all synchronize on it, so the context, adapter and
 * client map change under one lock. init must run before connect, which otherwise logs and
 * returns. Clients are keyed by the upper-cased address, so any letter case of the same address
 * finds the same entry.
 */
package com.calrovia.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.calrovia.ble.gatt.GattCallbackBase;
import com.calrovia.ble.log.BleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's Bluetooth adapter and the gatt clients opened through it, by device address.
 */
public class BleConfig {
    private static BleConfig instance;
    private Context context;
    private BluetoothAdapter adapter;
    private final Map<String, BluetoothGatt> clients = new HashMap<String, BluetoothGatt>();

    private BleConfig() {
    }

    public static synchronized BleConfig getInstance() {
        if (instance == null) {
            instance = new BleConfig();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // The application context is kept so the singleton holds no shorter-lived context.
        this.context = context.getApplicationContext();
        resetAdapter();
    }

    public synchronized void resetAdapter() {
        // getDefaultAdapter gives null on a phone without Bluetooth; isBluetoothEnabled and
        // connectByAddress check for that.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public synchronized void connect(BluetoothDevice device, GattCallbackBase callback) {
        if (context == null || device == null) {
            BleLog.log(this, "failed to connect, not initialised or no device", 1);
            return;
        }
        // autoConnect is false, so the gatt client tries one direct connection.
        BluetoothGatt gatt = device.connectGatt(context, false, callback);
        if (gatt != null) {
            // A second connect to the same address replaces the earlier map entry.
            clients.put(device.getAddress().toUpperCase(), gatt);
        }
    }

    public synchronized void connectByAddress(String address, GattCallbackBase callback) {
        if (adapter == null || address == null) {
            BleLog.log(this, "failed to connect by address, no adapter", 1);
            return;
        }
        connect(adapter.getRemoteDevice(address.toUpperCase()), callback);
    }

    public synchronized void disconnect(BluetoothGatt gatt, String address) {
        // A passed gatt wins over the stored one; disconnect leaves the map entry in place, only
        // close removes it.
        BluetoothGatt client = gatt != null ? gatt : (address == null ? null : clients.get(address.toUpperCase()));
        if (client != null) {
            client.disconnect();
        }
    }

    public synchronized void disconnectByAddress(String address) {
        disconnect(null, address);
    }

    public synchronized void close(BluetoothGatt gatt, String address) {
        // With an address, its entry is removed even when a gatt is also passed, and the stored
        // client is the one closed; the passed gatt is used only when no entry was stored.
        BluetoothGatt client = address == null ? gatt : clients.remove(address.toUpperCase());
        if (client == null) {
            client = gatt;
        }
        if (client != null) {
            client.close();
        }
    }
}
