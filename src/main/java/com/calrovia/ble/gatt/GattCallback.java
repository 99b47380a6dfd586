package com.calrovia.ble.gatt;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;

import java.util.Queue;
import java.util.UUID;

/**
 * What the gatt layer reports to the worker that owns a connection. Every method does nothing
 * unless overridden.
 */
public abstract class GattCallback {

    public void onConnectStateChanged(String macAddress, DeviceConnectState state, int gattStatus, int connectStatus) {
    }

    public void onCharacteristicStatus(CharacteristicStatus status, boolean done, UUID serviceUuid, UUID characteristicUuid) {
    }

    /**
     * The notify and indicate characteristics of the discovered services, as CharacteristicTasks.
     */
    public void onServicesDiscovered(Queue characteristics) {
    }

    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
    }

    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
    }

    public void onCharacteristicWrite(UUID characteristicUuid, byte[] value, boolean success) {
    }
}
