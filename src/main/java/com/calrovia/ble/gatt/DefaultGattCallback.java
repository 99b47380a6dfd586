package com.calrovia.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.calrovia.ble.bean.constant.DeviceConnectState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Drives a GattProtocolHandler from the Android gatt client: connection state, service
 * discovery, and the completion of reads, writes and descriptor writes.
 */
class DefaultGattCallback extends GattCallbackBase {
    private final GattProtocolHandler handler;

    DefaultGattCallback(GattProtocolHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        handler.setGattStatus(status);
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            synchronized (handler) {
                handler.bluetoothGatt = gatt;
                handler.connected = true;
            }
            handler.notifyConnectState(DeviceConnectState.CONNECTED_GATT, status, newState);
            gatt.discoverServices();
        } else {
            boolean wasConnected;
            synchronized (handler) {
                wasConnected = handler.connected;
                handler.connected = false;
                handler.setBusy(false, "gatt disconnected");
            }
            gatt.close();
            handler.notifyConnectState(wasConnected ? DeviceConnectState.DISCONNECTED : DeviceConnectState.CONNECTED_FAILED,
                    status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            handler.disconnect(com.calrovia.ble.bean.constant.DisconnectStatus.CANCEL);
            return;
        }
        List<BluetoothGattService> services = gatt.getServices();
        Queue<CharacteristicTask> tasks = new LinkedList<CharacteristicTask>();
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int props = c.getProperties();
                if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    tasks.add(new CharacteristicTask(service.getUuid(), c.getUuid(), props));
                }
            }
        }
        synchronized (handler) {
            handler.servicesList = new ArrayList<BluetoothGattService>(services);
            handler.gattServices = new ArrayList<CharacteristicTask>(tasks);
        }
        if (handler.connectionCallback != null) {
            handler.connectionCallback.onServicesDiscovered(tasks);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (handler.connectionCallback != null) {
            handler.connectionCallback.onCharacteristicChanged(characteristic.getService().getUuid(), characteristic.getUuid(),
                    characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        handler.setBusy(false, "read done");
        if (status == BluetoothGatt.GATT_SUCCESS && handler.connectionCallback != null) {
            handler.connectionCallback.onCharacteristicRead(characteristic.getService().getUuid(), characteristic.getUuid(),
                    characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        handler.setBusy(false, "write done");
        if (handler.connectionCallback != null) {
            handler.connectionCallback.onCharacteristicWrite(characteristic.getUuid(), characteristic.getValue(),
                    status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic c = descriptor.getCharacteristic();
        handler.handleCharacteristicCallback(c.getService().getUuid(), c.getUuid());
    }
}
