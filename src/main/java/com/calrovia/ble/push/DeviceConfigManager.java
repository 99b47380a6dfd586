/*
 * Keeps per-device state in maps keyed by a normalised MAC address, some with a suffix such as a
 * message type or a command in hex, and answers the push dispatcher callbacks by recording results
 * and writing logs. The single instance owns a background handler thread whose messages are turned
 * into BasePushMessage objects and handed to each registered connection whose message setting
 * allows them. The shared maps are guarded by the instance lock, while listener calls and log
 * writes happen outside it. Only the first init call registers the call-state and phone-message
 * listeners.
 */
package com.calrovia.ble.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.message.MessageManager;
import com.calrovia.ble.message.protocol.CachedMessage;
import com.calrovia.ble.message.protocol.DecodedPacket;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.util.ProtocolParams;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The settings the app gives for each device (by MAC address, without colons) and the results of
 * pushes to devices. Once initialised it also turns incoming calls (handler arg1 6) and phone
 * messages (arg1 7) into pushes for the connected devices that take them.
 */
public class DeviceConfigManager extends BaseLogger implements PushDispatcher {
    /**
     * Created lazily by the synchronized getInstance, so one instance exists per process.
     */
    private static DeviceConfigManager instance;

    /**
     * Bound to the looper of the HandlerThread started in the constructor, so handleMessage and
     * the pushes it makes run on that thread, not on the poster's.
     */
    final Handler handler;
    private final Map<String, PedometerUserInfo> userInfos = new HashMap<String, PedometerUserInfo>();
    private final Map<String, WeightUserInfo> weightUserInfos = new HashMap<String, WeightUserInfo>();
    private final Map<String, VibrationVoice> vibrationVoices = new HashMap<String, VibrationVoice>();
    private final Map<String, PedometerAlarmClock> alarmClocks = new HashMap<String, PedometerAlarmClock>();
    /**
     * Insertion order is kept, so pushes reach devices in the order they were first added; putting
     * an existing key again keeps its old place.
     */
    private final Map<String, PushMessageListener> connections = new LinkedHashMap<String, PushMessageListener>();
    private final Map<String, Object> configInfos = new HashMap<String, Object>();
    /**
     * Keyed by MAC key plus the command in uppercase hex, e.g. "AABBCCDDEEFF" + "C7".
     */
    private final Map<String, Integer> pushResults = new HashMap<String, Integer>();
    /**
     * Keyed by MAC key plus the MessageType's string; a missing entry counts as on.
     */
    private final Map<String, Boolean> messageSettings = new HashMap<String, Boolean>();
    private String appKey;
    private boolean started;

    private DeviceConfigManager() {
        HandlerThread thread = new HandlerThread("DeviceConfigManager");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 6 is a call: obj is the number and arg2 the telephony call state; any state
                // other than ringing or off-hook becomes IDLE.
                if (msg.arg1 == 6) {
                    PhoneStateMessage call = new PhoneStateMessage();
                    call.setCallNumber((String) msg.obj);
                    call.setPhoneState(msg.arg2 == TelephonyManager.CALL_STATE_RINGING ? PhoneState.RINGING
                            : msg.arg2 == TelephonyManager.CALL_STATE_OFFHOOK ? PhoneState.OFFHOOK : PhoneState.IDLE);
                    BasePushMessage push = new BasePushMessage();
                    push.setPushType(PacketProfile.PUSH_CALL_MESSAGE);
                    push.setPhoneStateMessage(call);
                    // Calls pass a null type, so the lookup key ends in "null" and only a setting
                    // applied with a null type can hold them back.
                    pushToConnections(push, null);
                } else if (msg.arg1 == 7) {
                    // obj must be a CachedMessage here, or the cast fails on the handler thread.
                    CachedMessage cached = (CachedMessage) msg.obj;
                    BasePushMessage push = new BasePushMessage();
                    push.setPushType(PacketProfile.PUSH_ANCS_MESSAGE);
                    push.setAncsDataObj(cached);
                    push.setPushData(cached.getEncodedData());
                    // Unlike calls, messages are filtered by the kind of the cached message, e.g.
                    // SMS.
                    pushToConnections(push, cached.getMessage().getType());
                }
            }
        };
    }

    public static synchronized DeviceConfigManager getInstance() {
        if (instance == null) {
            instance = new DeviceConfigManager();
        }
        return instance;
    }

    /**
     * "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", so colon and case variants share one entry; a
     * null MAC maps to "" and all null MACs share that entry.
     */
    private static String key(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }

    /**
     * Starts listening to the call state and to phone messages.
     */
    public synchronized void init(Context context) {
        // The flag is never reset, so a later call with another context is ignored.
        if (started) {
            return;
        }
        started = true;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // Without a telephony service no call-state listener is registered and calls are never
            // pushed.
            telephony.listen(new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
        }
        MessageManager.getInstance().init(context, new AncsMessageListener(this));
    }

    /**
     * A message goes to each device that has not turned its kind off (see applyMessageSetting).
     */
    private void pushToConnections(BasePushMessage push, MessageType type) {
        // Targets are copied under the lock and called outside it, so listeners can call
        // synchronized methods here, and a connection added or removed meanwhile does not change
        // this round.
        List<PushMessageListener> targets = new ArrayList<PushMessageListener>();
        synchronized (this) {
            for (Map.Entry<String, PushMessageListener> connection : connections.entrySet()) {
                // Only an explicit false blocks: after applyMessageSetting("aa:bb", false, SMS)
                // the key "AABBSMS" holds false and SMS pushes skip that device.
                if (!Boolean.FALSE.equals(messageSettings.get(connection.getKey() + type))) {
                    targets.add(connection.getValue());
                }
            }
        }
        for (PushMessageListener target : targets) {
            target.onPushMessage(push);
        }
    }

    /**
     * A connected worker that takes pushes, until removeConnection.
     */
    public synchronized void addConnection(String mac, PushMessageListener listener) {
        // A second listener for the same MAC replaces the first.
        connections.put(key(mac), listener);
    }

    public synchronized void removeConnection(String mac) {
        connections.remove(key(mac));
    }

    public synchronized void recordAddress(String mac) {
        pushResults.remove(key(mac));
    }

    public synchronized void setPedometerUserInfo(String mac, PedometerUserInfo info) {
        userInfos.put(key(mac), info);
    }

    public synchronized PedometerUserInfo getUserInfo(String mac) {
        return userInfos.get(key(mac));
    }

    public PedometerUserInfo getPedometerUserInfo(LsDeviceInfo device, OperatingMode mode) {
        // A null device gives null; otherwise the lookup goes through the same MAC key as the
        // setters.
        return device == null ? null : getUserInfo(device.getMacAddress());
    }

    public synchronized WeightUserInfo getWeightUserInfo(String mac) {
        return weightUserInfos.get(key(mac));
    }

    public WeightUserInfo getWeightUserInfo(LsDeviceInfo device, OperatingMode mode) {
        return device == null ? null : getWeightUserInfo(device.getMacAddress());
    }

    public synchronized VibrationVoice getVibrationVoice(String mac) {
        return vibrationVoices.get(key(mac));
    }

    public VibrationVoice getVibrationVoice(LsDeviceInfo device, OperatingMode mode) {
        return device == null ? null : getVibrationVoice(device.getMacAddress());
    }

    public synchronized PedometerAlarmClock getPedometerAlarmClock(LsDeviceInfo device, OperatingMode mode) {
        return device == null ? null : alarmClocks.get(key(device.getMacAddress()));
    }

    /**
     * The settings written to an A2 pedometer at sync: the user message (see
     * ProtocolParams.buildUserInfoBytes), the week target (command 0x6C, steps (4)) and the
     * current state (command 0x6D, goal kind (1)).
     */
    public Map<DeviceConfigInfoType, byte[]> getUserConfigMap(PedometerUserInfo info) {
        // Null info gives a null map, not an empty one.
        if (info == null) {
            return null;
        }
        // An EnumMap iterates in the declaration order of DeviceConfigInfoType.
        Map<DeviceConfigInfoType, byte[]> map = new EnumMap<DeviceConfigInfoType, byte[]>(DeviceConfigInfoType.class);
        map.put(DeviceConfigInfoType.A2_PEDOMETER_USER_MESSAGE, ProtocolParams.buildUserInfoBytes(info));
        int steps = info.getWeekTargetSteps();
        // Steps are big-endian: 10000 = 0x00002710 gives 6C 00 00 27 10.
        map.put(DeviceConfigInfoType.A2_PEDOMETER_WEEK_TARGET_STATE,
                new byte[]{0x6C, (byte) (steps >> 24), (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps});
        if (info.getTargetState() != null) {
            // The byte is the enum's ordinal, so reordering its constants changes what is written;
            // the entry is left out when no target state is set.
            map.put(DeviceConfigInfoType.A2_PEDOMETER_CURRENT_STATE, new byte[]{0x6D, (byte) info.getTargetState().ordinal()});
        }
        return map;
    }

    public synchronized String getAppKey() {
        return appKey == null ? "" : appKey;
    }

    public synchronized void applyMessageSetting(String mac, boolean on, MessageType type) {
        // The key joins MAC key and type as in pushToConnections, so a null type yields a key
        // ending in "null".
        messageSettings.put(key(mac) + type, on);
    }

    /**
     * The device confirmed a setting (command as hex) with a result code.
     */
    public void completeSetting(String mac, String commandHex, int code, boolean success) {
        synchronized (this) {
            // commandHex must not be null; "c7" and "C7" land in the same entry.
            pushResults.put(key(mac) + commandHex.toUpperCase(), code);
        }
        // Logged outside the lock.
        writeLog(buildStatisticInfo(mac, "setting " + commandHex + " done, code=" + code, BleActionEventType.Write_Push_Msg,
                commandHex, success));
    }

    @Override
    public void notifyData(String macAddress, byte[] protocolData, UUID svUUid, UUID charUUid, String commandVersion) {
        writeLog(buildLogInfo("data for " + macAddress + " on " + charUUid + " >> " + commandVersion, 3));
    }

    @Override
    public synchronized void notifyConfigInfo(String macAddress, Object info, DeviceConfigInfoType type) {
        // A later value of the same type for the same device replaces the earlier one.
        configInfos.put(key(macAddress) + type, info);
    }

    @Override
    public void notifyPacket(String macAddress, DecodedPacket packet) {
        writeLog(buildLogInfo("packet from " + macAddress + " >> " + packet, 3));
    }

    @Override
    public void notifyPushType(String macAddress, PacketProfile pushType) {
        // Records a result value of 0, which the log reports as success.
        notifyPushTypeWithValue(macAddress, pushType, 0);
    }

    @Override
    public void notifyPushTypeWithValue(String macAddress, PacketProfile pushType, int value) {
        synchronized (this) {
            // toHexString does not pad: command 0x0A is stored under "...A", while completeSetting
            // given "0A" stores "...0A".
            pushResults.put(key(macAddress) + Integer.toHexString(pushType.getCommndValue()).toUpperCase(), value);
        }
        // Success is reported only when the value is 0.
        writeLog(buildStatisticInfo(macAddress, "push " + pushType + " result=" + value, BleActionEventType.Write_Push_Msg, null,
                value == 0));
    }
}
