package com.dortano.protocols;

import com.dortano.common.Consts;

/**
 * Meter protocols; the id is what SN_BlueToothBleFactory switches on. WL_WEIXIN is the only one
 * carried over classic Bluetooth.
 */
public enum ProtocolVersion {
    WL_1(0),
    WL_WEIXIN(1),
    TRIVIDIA_BLE(2),
    WL_WEIXIN_BLE(3);

    private final int id;

    ProtocolVersion(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The SDK keeps no table of addresses, so a meter speaks the protocol chosen at initSDK().
     */
    public static ProtocolVersion parseMacAddress(String mac) {
        return Consts.protocolVersion;
    }

    /**
     * True when the meter is reached over BLE.
     */
    public static boolean paserDeviceType(ProtocolVersion version, String mac) {
        return version != WL_WEIXIN;
    }
}
