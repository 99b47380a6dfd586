package com.calrovia.ble.gatt;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.push.DeviceConfigManager;
import com.calrovia.ble.push.PushDispatcher;
import com.calrovia.ble.push.PushMessageListener;

import java.util.Queue;

/**
 * A protocol handler bound to one device of the app: its info, the context it runs in, the
 * characteristics its protocol enables, and the pushes the app sends it.
 */
public abstract class BaseDeviceWorker extends GattProtocolHandler implements PushMessageListener {
    public LsDeviceInfo deviceInfo;
    protected Context context;
    /**
     * The characteristics the protocol enables, taken from the discovered ones.
     */
    public Queue serviceQueue;
    protected ResponsePacket pendingPacket;
    protected String pendingData;

    protected void initialize(String address, LsDeviceInfo deviceInfo, Context context) {
        this.deviceInfo = deviceInfo;
        this.context = context;
        prepareSession(address, null);
        this.deviceAddress = address.toUpperCase();
    }

    /**
     * Where the results of pushes and the config info the device uploads go.
     */
    protected PushDispatcher getPushManager() {
        return DeviceConfigManager.getInstance();
    }
}
