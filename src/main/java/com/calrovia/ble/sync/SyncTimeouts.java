/*
 * Holds the retry counts and time limits used by the sync layer as static fields, with times
 * written as products of 1000, such as 60 * 1000 = 60000. The fields without final are plain
 * static ints, so any code can change them at runtime for every reader.
 */
package com.calrovia.ble.sync;

public class SyncTimeouts {

    //蓝牙重启的时间间隔
    public static final int RESTART_BLUETOOTH_PERIOD = 10000;
    //重启蓝牙次数
    public static final int MAX_RESTART_BLUETOOTH_COUNT = 5;
    //应该启动重连的次数
    public static final int ENABLE_RECONNECT_COUNT = 5;
    //APP主动提出蓝牙连接请求的最大允许超时时间
    public static int CONNECTION_REQUEST_TIME = 60 * 1000;

    public static int DEVICE_PAIR_TIME_OUT = 70 * 1000;
    //APP查看手机蓝牙状态的时间间隔，看是否打开
    public static int CHECK_BLUETOOTH_STATUS_TIME = 50 * 1000;

    /**
     * This and CONNECTION_STABLE_TIME both come to 10 * 60 * 1000 = 600000.
     */
    public static int PROGRAM_EXCEPTION_TIME = 10 * 60 * 1000;

    public static int CONNECTION_STABLE_TIME = 10 * 60 * 1000;

    public static int MAX_CONSECUTIVE_TIMES_FOR_CONNECTION_TIMEOUTS = 3;

    public static int MAX_CONSECUTIVE_TIMES_FOR_CONNECTION_BLOCKING = 2;

    public static int MAX_CONSECUTIVE_TIMES_FOR_ACTION = 20;
    public static final int MAX_CONSECUTIVE_GATT_ACTION_COUNT = 20;
    public static final int MAX_SURVIVAL_TIME_FOR_MESSAGE_WORKER = 120000;
    public static final int RECONNECT_TIME_ON_PAIRING_MODE = 1000;
    public static final int RECONNECT_TIME_ON_SYNC_DATA_MODE = 5000;

    public static final int READ_CHARACTERISTIC_TIMESOUT = 60 * 1000;
}
