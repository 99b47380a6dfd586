package com.calrovia.ble.sync;

import java.util.UUID;

/**
 * Service, characteristic and descriptor UUIDs of the devices this SDK talks to. The WeChat
 * service (FEE7, write FEC7, indicate FEC8) and the client characteristic configuration
 * descriptor (2902) are the Bluetooth-assigned ones; the A5 service is A500 with write A502 and
 * notify A501; the DFU ones follow the legacy DFU service layout.
 */
public final class BleUuids {

    private BleUuids() {
    }

    private static UUID shortUuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    public static final UUID DESCRIPTOR_UUID = shortUuid("2902");

    public static final UUID PEDOMETER_SERVICE_UUID_A5 = shortUuid("a500");
    public static final UUID PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID = shortUuid("a502");

    public static final UUID PEDOMETER_SERVICE_UUID_WECHAT = shortUuid("fee7");
    public static final UUID PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID = shortUuid("fec7");

    public static final UUID PEDOMETER_ANCS_SERVICE_UUID = shortUuid("a600");
    public static final UUID PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID = shortUuid("a602");
    public static final UUID PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID = shortUuid("a601");

    /** Command characteristic of the A2/A3 scales. */
    public static final UUID DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID = shortUuid("8a81");

    public static final UUID DEVICE_DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final UUID DEVICE_DFU_CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID DEVICE_DFU_PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

    public static final UUID APOLLO_DEVICE_DFU_SERVICE_UUID = shortUuid("fe59");
    public static final UUID APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID = shortUuid("fe5a");
}
