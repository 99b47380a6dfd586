/*
 * Holds one lazily built instance, created under the class lock. The constructor fills two
 * LinkedHashMaps under the same key, the UUID's toString form, so iteration follows the order of
 * registration. getProtocolType and getServiceUuids map between service UUIDs and protocols, and
 * getDeviceType maps a UUID string to its two-digit device type.
 */
package com.calrovia.ble.protocol;

import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.sync.BleUuids;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Which advertised service UUID belongs to which protocol, and the device type ("01" scale,
 * "02" fat scale, "04" pedometer, "08" blood-pressure monitor, "00" unknown) it stands for.
 */
public class ProtocolRegistry {
    private static ProtocolRegistry instance;

    /**
     * Keys are UUID.toString() values, which are lower-case hex; getDeviceType lower-cases its
     * argument to match them.
     */
    private final Map<String, ProtocolType> protocols = new LinkedHashMap<String, ProtocolType>();
    private final Map<String, String> deviceTypes = new LinkedHashMap<String, String>();

    private ProtocolRegistry() {
        add(BleUuids.PEDOMETER_SERVICE_UUID_A5, ProtocolType.A5, "04");
        add(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT, ProtocolType.WECHAT_PEDOMETER, "04");
        add(shortUuid("a200"), ProtocolType.A2, "02");
        add(shortUuid("a300"), ProtocolType.A3, "02");
        add(shortUuid("a310"), ProtocolType.A3_1, "01");
        add(shortUuid("a330"), ProtocolType.A3_3, "02");
        add(shortUuid("a400"), ProtocolType.A4, "01");
        add(shortUuid("a410"), ProtocolType.GENERIC_FAT, "02");
        add(shortUuid("a420"), ProtocolType.KITCHEN_PROTOCOL, "01");
        add(shortUuid("a430"), ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL, "08");
        add(BleUuids.DEVICE_DFU_SERVICE_UUID, ProtocolType.UPGRADE, "00");
        add(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID, ProtocolType.APOLLO_UPGRADE, "00");
    }

    private static UUID shortUuid(String shortId) {
        // Builds a 16-bit id into the Bluetooth base UUID: "a200" gives
        // 0000a200-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private void add(UUID service, ProtocolType type, String deviceType) {
        // Both maps take the same key, so every UUID that has a protocol also has a device type.
        protocols.put(service.toString(), type);
        deviceTypes.put(service.toString(), deviceType);
    }

    public static synchronized ProtocolRegistry getInstance() {
        if (instance == null) {
            instance = new ProtocolRegistry();
        }
        return instance;
    }

    public ProtocolType getProtocolType(UUID serviceUuid) {
        // A null or unregistered UUID gives UNKNOWN, so this never returns null.
        ProtocolType type = serviceUuid == null ? null : protocols.get(serviceUuid.toString());
        return type == null ? ProtocolType.UNKNOWN : type;
    }

    public Collection<String> getServiceUuids(ProtocolType type) {
        // A new list for each call, empty when no UUID is registered for the type; enum constants
        // can be compared with ==.
        List<String> uuids = new ArrayList<String>();
        for (Map.Entry<String, ProtocolType> e : protocols.entrySet()) {
            if (e.getValue() == type) {
                uuids.add(e.getKey());
            }
        }
        return Collections.unmodifiableList(uuids);
    }

    /**
     * The device type of a service UUID, or the constant "00" when the UUID is not registered
     * (callers compare it by reference).
     */
    public String getDeviceType(String serviceUuid) {
        // Lower-casing lets an upper-case string match, so "0000A400-0000-1000-8000-00805F9B34FB"
        // gives "01".
        String type = serviceUuid == null ? null : deviceTypes.get(serviceUuid.toLowerCase());
        // A missing entry and a stored "00" both return the interned literal, so for "00" the
        // result is the same String object every time.
        return type == null || "00".equals(type) ? "00" : type;
    }
}
