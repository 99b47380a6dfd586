package com.calrovia.ble.bean.constant;

/**
 * Packet kinds, each with the command byte that starts its payload. A "_XX" suffix is command
 * byte 0xXX. Values are unique, because BleUtils.getPacketProfile returns the first match.
 */
public enum PacketProfile {
    UNKNOWN(0x00),
    EXCEPTION(0xFF),
    PACKET_RESPONSE_COMMAND(0x01),
    // A5 measurement and status uploads
    PEDOMETER_DEVIE_INFO(0x50),
    DAILY_MEASUREMENT_DATA(0x51),
    SLEEP_DATA(0x52),
    HEART_RATE_DATA(0x53),
    RUNNING_CALORIE_DATA(0x54),
    HEART_RATE_STATISTICS(0x55),
    SWIMMING_LAPS(0x56),
    PER_HOUR_MEASUREMENT_DATA(0x57),
    BLOOD_OXYGEN_DATA(0x58),
    RUNNING_STATUS_DATA(0x59),
    RUNNING_HEART_RATE_DATA(0x5A),
    UPLOAD_DEVICE_CONFIG_INFO(0x5B),
    SPORTS_MODE_NOTIFY(0x5C),
    SPORTS_STATUS_DATA(0x5D),
    // WeChat pedometer and scale uploads
    PEDOMETER_DATA_C7(0xC7),
    PEDOMETER_DATA_CA(0xCA),
    PEDOMETER_DATA_C9(0xC9),
    PEDOMETER_DATA_CE(0xCE),
    PEDOMETER_DATA_80(0x80),
    PEDOMETER_DATA_82(0x82),
    PEDOMETER_DATA_8B(0x8B),
    PEDOMETER_DATA_83(0x83),
    PEDOMETER_DATA_8C(0x8C),
    WEIGHT_DATA_CC(0xCC),
    WEIGHT_DATA_C3(0xC3),
    // pushes from the phone to the device
    PUSH_USER_INFO_TO_PEDOMETER(0x60),
    PUSH_ALARM_CLOCK_TO_PEDOMETER(0x61),
    PUSH_ANTI_LOST(0x62),
    PUSH_HEART_RATE_DETECTION_PEDOMETER(0x63),
    PUSH_MOMBO_PLUS_ENCOURAGE_INFO(0x64),
    PUSH_MOMBO_PLUS_HEART_RATE_RANGE(0x65),
    PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE(0x66),
    PUSH_SEDENTARY_TO_PEDOMETER(0x67),
    QUERY_DEVICE_CONFIG_INFO(0x68),
    PUSH_ANCS_MESSAGE(0x69),
    PUSH_CALL_MESSAGE(0x6A),
    PUSH_CALLS_TO_REMIND_TO_PEDOMETER(0x92);

    private final int commandValue;

    PacketProfile(int commandValue) {
        this.commandValue = commandValue;
    }

    public int getCommndValue() {
        return commandValue;
    }
}
