/*
 * Keeps one shared, insertion-ordered registry of added devices keyed by a normalized MAC address;
 * its three instance methods are synchronized, so calls from different threads do not interleave.
 */
package com.calrovia.ble.connect.scale;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ProtocolType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices the app has added for measuring, by MAC address.
 */
public class BleConfigManager {
    private static BleConfigManager instance;
    private final Map<String, LsDeviceInfo> devices = new LinkedHashMap<String, LsDeviceInfo>();

    private BleConfigManager() {
    }

    public static synchronized BleConfigManager getInstance() {
        if (instance == null) {
            instance = new BleConfigManager();
        }
        return instance;
    }

    private static String key(String mac) {
        // Colons are stripped and letters upper-cased, so "aa:bb:cc:dd:ee:ff" and "AABBCCDDEEFF"
        // share one entry; devices with a null MAC all share a single key.
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }

    public synchronized void addDevice(LsDeviceInfo device) {
        // A repeated key replaces the stored device but keeps its first position in the order.
        devices.put(key(device.getMacAddress()), device);
    }

    public synchronized List<LsDeviceInfo> getMeasureDevices() {
        return new ArrayList<LsDeviceInfo>(devices.values());
    }

    /**
     * Whether the device takes call and message pushes (the WeChat call pedometer).
     */
    public synchronized boolean hasCallService(String mac) {
        LsDeviceInfo device = devices.get(key(mac));
        return device != null && ProtocolType.WECHAT_CALL_PEDOMETER.toString().equals(device.getProtocolType());
    }
}
