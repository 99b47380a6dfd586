package com.calrovia.ble.core.worker;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.gatt.GattCallback;

import java.util.Queue;

/**
 * A worker that runs one protocol flow with one device.
 */
public interface DeviceWorker {

    /**
     * Opens the gatt connection and starts the flow of the given protocol messages.
     */
    void connect(BluetoothDevice device, Queue messages, GattCallback callback, OperatingMode mode);

    String getAddress();

    void connect(BluetoothDevice device, Queue messages, boolean pushEnabled, OperatingMode mode);

    void connect(String address, Queue messages, OperatingMode mode);

    void setCallback(ConnectionListener listener);

    DeviceConnectState getConnectState();

    void disconnect();

    int getRetryCount();

    int getGattStatus();

    void setGattStatus(int status);
}
