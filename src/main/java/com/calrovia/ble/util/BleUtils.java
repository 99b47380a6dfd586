/*
 * Static helpers for the BLE layer. They convert between hex text, byte arrays and big-endian
 * integers, and they walk raw advertisement records to get the 16-bit service UUIDs and the local
 * name. From the advertised services they derive a protocol name, a device-type code and a
 * broadcast ID. Incoming packets are routed by command value to PacketParser classes,
 * characteristic-task queues are filtered, and outgoing pushes are gated by protocol and GATT
 * service type. Checksum and CRC bytes are computed here too. The one ProtocolRegistry instance,
 * set in the static initializer, backs getProtocolType, resolveProtocol and
 * getDeviceTypeFromServices. Uppercase hex strings are the common format between the parsing
 * helpers.
 */
package com.calrovia.ble.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;

import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PhoneMessage;
import com.calrovia.ble.bean.SportsModeData;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneBrand;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.data.parser.PacketParser;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.protocol.ProtocolRegistry;
import com.calrovia.ble.gatt.CharacteristicTask;
import com.calrovia.ble.sync.BleUuids;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Holder of static methods only. The lint suppression covers the String.format and toUpperCase
 * calls below, which run without an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class BleUtils {

    /**
     * Pattern for formatDate: a four-digit year, then a two-digit month and a two-digit day, with
     * no separators.
     */
    public static final String DATE_FORMAT_YEAR_MONTH_DAY = "yyyyMMdd";

    /**
     * Shared registry of service UUIDs and device-type codes per protocol. The shown code assigns
     * it only in the static block and then only reads it.
     */
    private static ProtocolRegistry protocolRegistry = null;

    static {
        // Runs when the class is first loaded, so the registry is in place before any static
        // lookup method can use it.
        protocolRegistry = ProtocolRegistry.getInstance();
    }

    /**
     * Private so no instance can be created; every member is reached through the class.
     */
    private BleUtils() {/* can't construct */}


    /**
     * indexOf returns the digit's position, so an uppercase hex digit maps to 0–15 and any other
     * character, lowercase ones included, maps to -1. This is why hexStringToBytes and
     * hexStringToByteArray uppercase their input first.
     */
    private static byte hexCharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Java bytes are signed, so masking with 0xff gives the unsigned value 0–255; for example
     * (byte) 0xC7, which is -57, becomes 199.
     */
    private static int toUnsignedInt(byte x) {
        return ((int) x) & 0xff;
    }

    /**
     * Strict digit lookup for hexToBytes. Character.digit accepts both cases and returns -1 for
     * anything else, which becomes an exception naming the character and its position.
     */
    private static int hexDigitValue(char hexCharacter, int index) {
        final int value = Character.digit(hexCharacter, 16);
        if (value == -1) {
            throw new RuntimeException("Illegal hexadecimal character " + hexCharacter + " at index " + index);
        }
        return value;
    }


    /**
     * Percentage of progress from a target and a current count. Reaching or passing the target
     * gives 100. A target below 100 uses the plain ratio, and a target of zero or less gives 0.
     * Otherwise the current count is divided by one hundredth of the target, and any result above
     * 100 is held at 99. Examples: target 250, current 130 gives per = 2 and 65; target 50,
     * current 20 gives per = 0 and 40; target 150, current 149 gives 149, which is capped to 99.
     */
    public static int calcPercent(int destCount, int curCount) {
        int per = destCount / 100;
        if (destCount == curCount) return 100;
        if (curCount > destCount) return 100;
        if (per == 0) return destCount > 0 ? curCount * 100 / destCount : 0;
        if (curCount % per < per) {
            // Integer division by per, so the value is truncated toward zero; for example 130 / 2
            // = 65.
            int p = curCount / per;
            // A quotient of exactly 100 or above can come from rounding when per is truncated, so
            // it is reported as 99. Only the checks above return a true 100.
            if (p != 100 && p <= 100) return p;
            return 99;
        }
        return 0;
    }

    /**
     * Maximum user count taken from the digits after the last dot in the version string; for
     * example "x.y.4" gives 4. A null version or type "00" gives -1. Type "08" defaults to 2 when
     * there is no dot or the suffix parses to 0. Any other type without a dot gives -1. A suffix
     * that is not numeric makes Integer.parseInt throw NumberFormatException.
     */
    public static int parseMaxUserNumber(String deviceVersion, String deviceBrodcastType) {
        if (deviceVersion == null || "00".equals(deviceBrodcastType)) {
            BleLog.log(null, "Error!get max user number,type is unknow?-" + deviceBrodcastType, 1);
            return -1;
        } else {
            // Type "08" is excluded here so that it reaches its own branch with the default of 2.
            if (!"08".equals(deviceBrodcastType) && deviceVersion.lastIndexOf(".") != -1) {
                BleLog.log(null, deviceBrodcastType + " Max user number-" + deviceVersion.substring(deviceVersion.lastIndexOf(".") + 1), 3);
                return Integer.parseInt(deviceVersion.substring(deviceVersion.lastIndexOf(".") + 1));
            } else if ("08".equals(deviceBrodcastType)) {
                int result = 2;
                if (deviceVersion.lastIndexOf(".") != -1) {
                    result = Integer.parseInt(deviceVersion.substring(deviceVersion.lastIndexOf(".") + 1));
                }
                if (result == 0) result = 2;
                BleLog.log(null, deviceBrodcastType + " Max user number-" + result, 3);
                return result;
            } else {
                BleLog.log(null, "Error!get max user number-" + deviceBrodcastType, 1);
            }
            return -1;
        }
    }

    /**
     * Turns a sport-status packet into a running-status result. Byte 0 is the command. Bytes 1–6
     * are an info block whose first two bytes are the sports mode and the data type. The rest is
     * the payload. The packet is rebuilt as byte 0 followed by bytes 7 onward, parsed as
     * RUNNING_STATUS_DATA, and then given the mode and type. Example: a 10-byte input becomes the
     * 4-byte array [b0, b7, b8, b9]. Input shorter than 7 bytes makes arraycopy throw.
     */
    private static PedometerRunningStatus parseRunningStatus(HandlerMessage data) {
        if (data != null) {
            if (data.getData() == null) return null;
            String value = (String) data.getData();
            byte[] byteValue = BleUtils.hexStringToBytes(value);
            byte[] sportInfoBytes = new byte[6];
            System.arraycopy(byteValue, 1, sportInfoBytes, 0, sportInfoBytes.length);

            // Length is the input length minus the 6 info bytes; slot 0 is kept for the command
            // byte and the remaining slots take bytes 7 onward.
            byte[] sportData = new byte[byteValue.length - sportInfoBytes.length];
            System.arraycopy(byteValue, 7, sportData, 1, sportData.length - 1);
            sportData[0] = byteValue[0];
            int sportsMode = BleUtils.toUnsignedInt(sportInfoBytes[0]);
            int dataType = BleUtils.toUnsignedInt(sportInfoBytes[1]);

            String result = bytesToHex(sportData);
            // parseMessage reads the packet from the message itself, so the rebuilt hex must be
            // stored in it before the call.
            data.setData(result);
            Object sportsData = parseMessage(PacketProfile.RUNNING_STATUS_DATA, data);
            if (sportsData != null && sportsData instanceof PedometerRunningStatus) {
                ((PedometerRunningStatus) sportsData).setDataType(dataType);
                ((PedometerRunningStatus) sportsData).setSportsMode(sportsMode);
                // The caller's original hex string is put back only on success. On the failure
                // path the message still holds the rebuilt string, and that is the value the
                // warning records.
                data.setData(value);
                return (PedometerRunningStatus) sportsData;
            } else {
                ActionLogStore.getInstance().record(null, BleActionEventType.Warning_Message, true, "failed to parse sport data,has exception >>" + data.getData(), null);
            }
        }
        return null;
    }

    /**
     * Snapshot of the phone's brand, OS release, SDK level, model and product from
     * android.os.Build.
     */
    public static PhoneMessage buildPhoneMessage() {
        PhoneMessage msg = new PhoneMessage();
        msg.setBrand(Build.BRAND);
        msg.setOsVersion(Build.VERSION.RELEASE);
        msg.setSdkVersion(Build.VERSION.SDK_INT);
        msg.setModel(Build.MODEL);
        msg.setProduct(Build.PRODUCT);
        return msg;
    }

    /**
     * Protocol for one service UUID, delegated to the shared registry.
     */
    public static ProtocolType getProtocolType(UUID serviceId) {
        return protocolRegistry.getProtocolType(serviceId);
    }

    /**
     * Maps a packet profile to the parser class for its payload. Several profiles share a bean
     * class, and the list-producing cases call parseObjectList. PEDOMETER_DATA_8C and
     * UPLOAD_DEVICE_CONFIG_INFO pass the raw data through unparsed. Profiles without a case return
     * null. SPORTS_STATUS_DATA goes through parseRunningStatus, which calls back into this method
     * with RUNNING_STATUS_DATA. A null profile makes the switch throw NullPointerException.
     */
    public static Object parseMessage(PacketProfile packetProfile, HandlerMessage data) {
        Object pushData = null;
        switch (packetProfile) {
            case PEDOMETER_DATA_C7:
                pushData = PacketParser.parseObject(PedometerInfo.class, data);
                break;
            case PEDOMETER_DATA_CA:
                pushData = PacketParser.parseObjectList(PedometerData.class, data);
                break;
            case PEDOMETER_DATA_C9:
                pushData = PacketParser.parseObjectList(PedometerData.class, data);
                break;
            case PEDOMETER_DATA_CE:
                pushData = PacketParser.parseObject(PedometerSleepData.class, data);
                break;
            case WEIGHT_DATA_CC:
                pushData = PacketParser.parseObject(PedometerInfo.class, data);
                break;
            case WEIGHT_DATA_C3:
                pushData = PacketParser.parseObject(WeightData_A2.class, data);
                break;
            case PEDOMETER_DATA_80:
                pushData = PacketParser.parseObject(PedometerInfo.class, data);
                break;
            case PEDOMETER_DATA_82:
                pushData = PacketParser.parseObjectList(PedometerData.class, data);
                break;
            case PEDOMETER_DATA_8B:
                pushData = PacketParser.parseObjectList(PedometerData.class, data);
                break;
            case PEDOMETER_DATA_83:
                pushData = PacketParser.parseObject(PedometerSleepData.class, data);
                break;
            case PEDOMETER_DATA_8C:
                pushData = data.getData();
                break;
            case PEDOMETER_DEVIE_INFO:
                pushData = PacketParser.parseObject(PedometerInfo.class, data);
                break;
            case DAILY_MEASUREMENT_DATA:
                pushData = PacketParser.parseObjectList(PedometerData.class, data);
                break;
            case PER_HOUR_MEASUREMENT_DATA:
                pushData = PacketParser.parseObjectList(PedometerData.class, data);
                break;
            case SLEEP_DATA:
                pushData = PacketParser.parseObject(PedometerSleepData.class, data);
                break;
            case HEART_RATE_DATA:
                pushData = PacketParser.parseObject(PedometerHeartRateData.class, data);
                break;
            case SWIMMING_LAPS:
                pushData = PacketParser.parseObject(SwimmingData.class, data);
                break;
            case HEART_RATE_STATISTICS:
                pushData = PacketParser.parseObject(PedometerHeartRateStatisticsData.class, data);
                break;
            case BLOOD_OXYGEN_DATA:
                pushData = PacketParser.parseObject(PedometerOxygen.class, data);
                break;
            case RUNNING_STATUS_DATA:
                pushData = PacketParser.parseObject(PedometerRunningStatus.class, data);
                break;
            case RUNNING_HEART_RATE_DATA:
                pushData = PacketParser.parseObject(PedometerHeartRateData.class, data);
                break;
            case RUNNING_CALORIE_DATA:
                pushData = PacketParser.parseObject(PedometerRunningCalorieData.class, data);
                break;
            case UPLOAD_DEVICE_CONFIG_INFO:
                pushData = data.getData();
                break;
            case SPORTS_MODE_NOTIFY:
                // Decoded by hand rather than by PacketParser; the device ID is copied from the
                // message's device when one is attached.
                pushData = parseSportsMode((String) data.getData());
                if (data.getLsDevice() != null) {
                    ((SportsModeData) pushData).setDeviceId(data.getLsDevice().getDeviceId());
                }
                break;
            case SPORTS_STATUS_DATA:
                pushData = parseRunningStatus(data);
                break;
        }
        return pushData;
    }

    /**
     * Builds "<root>/<dirStr>/", where the root is external storage when it is mounted and the
     * app's private files directory otherwise. The directory tree is created if it is missing. The
     * path string, with its trailing separator, is returned either way. Any exception, such as a
     * null context on the fallback path, yields "".
     */
    public static String ensureStorageDir(Context context, String dirStr) {
        try {
            boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sdcard是否存在
            String absPath = "";
            StringBuffer sBuffer = new StringBuffer();
            if (sdExist) {
                absPath = Environment.getExternalStorageDirectory().getPath() + File.separator;
            } else {
                absPath = context.getFilesDir().getAbsolutePath() + File.separator;
            }
            sBuffer.append(absPath);
            sBuffer.append(dirStr + File.separator);
            File file = new File(sBuffer.toString());
            if (!file.exists()) {
                file.mkdirs();
                System.err.println("sky-test,create file path >>" + sBuffer.toString());
            }
            return sBuffer.toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Puts a bare hex MAC into colon form and uppercases it; for example "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6". A colon is added after every pair except the last. With an odd length
     * the last single character is dropped by the integer division. Input that already has colons
     * is only uppercased, and null is returned as null.
     */
    public static String formatMacAddress(String macAddress) {
        if (macAddress != null) {
            if (!macAddress.contains(":")) {
                String formattedAddress = "";
                for (int i = 0; i < macAddress.length() / 2; i++) {
                    formattedAddress += i != (macAddress.length() / 2 - 1) ? (macAddress.substring(i * 2, (i + 1) * 2) + ":") : macAddress.substring(i * 2, (i + 1) * 2);
                }
                return formattedAddress.toUpperCase();
            }
            return macAddress.toUpperCase();
        }
        return macAddress;
    }


    /**
     * Left-pads with '0' up to the given length; for example ("1f", 8) gives "0000001f", which
     * crc32Bytes relies on. Input already that long or longer comes back unchanged. A null input
     * throws.
     */
    public static String padLeftZeros(String inputString, int length) {
        String str = "";
        for (int i = 0; i < length - inputString.length(); i++) {
            str += "0";
        }
        str += inputString;
        return str;
    }


    /**
     * Device-type code from the advertised services. No services gives "00". A WeChat-pedometer
     * protocol gives "01" when the broadcast name starts with "LS_SCA" or "LS_W", and "04"
     * otherwise, including when there is no name. Every other protocol falls back to the registry
     * lookup in getDeviceTypeFromServices.
     */
    public static String resolveDeviceType(String deviceBroadcastName, List services) {
        if (services != null && services.size() > 0) {
            String protocol = BleUtils.resolveProtocol(services);
            if (ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protocol)) {
                if (deviceBroadcastName != null && deviceBroadcastName.length() > 0) {
                    if (deviceBroadcastName.startsWith("LS_SCA") || deviceBroadcastName.startsWith("LS_W")) {
                        return "01";
                    }
                    return "04";
                }
                return "04";
            }
            return BleUtils.getDeviceTypeFromServices(services);
        } else {
            return "00";
        }
    }

    /**
     * A new SimpleDateFormat is created per call, so no formatter instance is shared between
     * threads. It uses the default locale and time zone.
     */
    public static String formatDate(Date time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(time);
    }


    /**
     * Log text such as "size = 2{1 >>…,2 >>…}" built from each device's simplified info. Elements
     * must be LsDeviceInfo or the cast throws. An empty or null list gives the text "null".
     */
    public static String describeDeviceList(List devices) {
        if (devices == null || devices.size() == 0) return "null";
        StringBuffer bf = new StringBuffer();
        int index = 1;
        bf.append("size = " + devices.size());
        bf.append("{");
        for (Object dev : devices) {
            bf.append(index);
            bf.append(" >>");
            bf.append(((LsDeviceInfo) dev).getDeviceSimplifyInfo());
            // The comma is added only between entries, so the last entry has none.
            if (index < devices.size()) bf.append(",");
            index++;
        }
        bf.append("}");
        return bf.toString();
    }

    /**
     * Copies the map's values into a list in key-set iteration order and reuses
     * describeDeviceList. A failure there, such as a value that is not LsDeviceInfo, is caught and
     * reported as the text "Exception".
     */
    public static String describeDeviceMap(Map devices) {
        if (devices == null || devices.size() == 0) return "null";
        try {
            List l = new ArrayList<LsDeviceInfo>();
            for (Object key : devices.keySet()) {
                l.add(devices.get(key));
            }
            return describeDeviceList(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Exception";
    }


    /**
     * Same format as describeDeviceList, but every element is cast to BluetoothDevice and only its
     * MAC address is shown.
     */
    public static String describeDeviceQueue(Queue devices) {
        if (devices == null || devices.isEmpty()) return "null";
        StringBuffer bf = new StringBuffer();
        int index = 1;
        bf.append("size = " + devices.size());
        bf.append("{");
        for (Object dev : devices) {
            bf.append(index);
            bf.append(" >>");
            bf.append("[ mac = " + ((BluetoothDevice) dev).getAddress() + "]");
            if (index < devices.size()) bf.append(",");
            index++;
        }
        bf.append("}");
        return bf.toString();
    }

    /**
     * Broadcast ID chosen by protocol name. A4 uses the last 12 hex digits, which is the last 6
     * bytes, of the scan record after trailing zero bytes are trimmed. A5 and the three WeChat
     * protocols use the MAC address without colons. Every other protocol uses the advertised local
     * name. A missing protocol name, or a missing local name in the last case, returns null.
     * Example for A4: a record ending 11 22 33 44 55 66 00 00 gives "112233445566".
     */
    public static String getBroadcastId(byte[] scanRecord, String protocolName, String address) {
        if (protocolName == null || protocolName.length() == 0) {
            BleLog.log(BleUtils.class, "faield to parse device broadcast name,protocol is null..." + address, 3);
            return null;
        }
        String broadcastId = null;
        if (protocolName.equals(ProtocolType.A4.toString())) {
            byte[] data = BleUtils.trimTrailingZeros(scanRecord);
            StringBuilder buffer = null;
            if (scanRecord != null && data.length > 0) {
                buffer = new StringBuilder(data.length);
                // Each byte becomes two uppercase digits plus a space; the spaces are stripped
                // just below before the last 12 characters are taken.
                for (byte byteChar : data) buffer.append(String.format("%02X ", byteChar));
            }
            String tmp = buffer.toString().replace(" ", "");
            broadcastId = tmp.substring(tmp.length() - 12);
            // The name is read here only for the log line; the ID comes from the record bytes.
            String name = BleUtils.getDeviceName(scanRecord);
            BleLog.log(BleUtils.class, "current scan device broadcast name:" + name + "; broadcast Id=" + broadcastId, 3);
        } else if (protocolName.equals(ProtocolType.A5.toString()) || protocolName.equals(ProtocolType.WECHAT_PEDOMETER.toString()) || protocolName.equals(ProtocolType.WECHAT_CALL_PEDOMETER.toString()) || protocolName.equals(ProtocolType.WECHAT_WEIGHT_SCALE.toString())) {
            broadcastId = address.replace(":", "");
        } else {
            broadcastId = BleUtils.getDeviceName(scanRecord);
            if (broadcastId != null) {
                BleLog.log(BleUtils.class, "current scan device broadcast name:" + broadcastId + ";protocol :" + protocolName, 3);
            } else {
                BleLog.log(BleUtils.class, "Failed to parse device broadcast name:" + broadcastId, 3);
                return null;
            }
        }
        return broadcastId;
    }

    /**
     * CALL_SERVICE returns a new queue that holds only the first task on the ANCS service UUID.
     * USER_DEFINED returns a copy without that first ANCS task. Any other type returns the input
     * queue itself. The filtering branches work on copies, so the caller's queue is not changed. A
     * null or empty input is returned as it is.
     */
    public static Queue filterServicesByGattType(Queue services, GattServiceType filterType) {
        if (services == null) return services;
        if (services.size() == 0) return services;
        if (GattServiceType.CALL_SERVICE == filterType) {
            Queue queue = new LinkedList<CharacteristicTask>(services);
            CharacteristicTask temp = null;
            for (Object obj : services) {
                if (((CharacteristicTask) obj).getServiceUuid().equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
                    temp = (CharacteristicTask) obj;
                    break;
                }
            }
            queue.clear();
            queue.add(temp);
            return queue;
        }
        if (GattServiceType.USER_DEFINED == filterType) {
            Queue queue = new LinkedList<CharacteristicTask>(services);
            CharacteristicTask temp = null;
            for (Object obj : services) {
                if (((CharacteristicTask) obj).getServiceUuid().equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
                    temp = (CharacteristicTask) obj;
                    break;
                }
            }
            // remove drops only the first equal element, so a second ANCS task, if present, stays
            // in the returned queue.
            queue.remove(temp);
            return queue;
        }

        return services;
    }

    /**
     * For A5, returns a copy without tasks on the WeChat pedometer service or the Apollo DFU
     * service. For APOLLO_UPGRADE, returns a copy without the DFU service tasks. Any other
     * protocol gets the input back unchanged. Removing from a copy while iterating the original
     * avoids a ConcurrentModificationException, and because each pass removes the exact object
     * being visited, every matching task goes.
     */
    public static Queue filterServicesByProtocol(Queue services, ProtocolType protocol) {

        if (ProtocolType.A5 == protocol) {
            if (services != null && services.size() > 0) {
                Queue queue = new LinkedList<CharacteristicTask>(services);
                for (Object obj : services) {
                    if (((CharacteristicTask) obj).getServiceUuid().equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
                        queue.remove(obj);
                    }
                    if (((CharacteristicTask) obj).getServiceUuid().equals(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID)) {
                        queue.remove(obj);
                    }
                }
                return queue;
            } else return services;
        } else if (ProtocolType.APOLLO_UPGRADE == protocol) {
            if (services != null && services.size() > 0) {
                Queue queue = new LinkedList<CharacteristicTask>(services);
                for (Object obj : services) {
                    if (((CharacteristicTask) obj).getServiceUuid().equals(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID)) {
                        queue.remove(obj);
                    }
                }
                return queue;
            } else return services;

        }
        return services;
    }


    /**
     * Fills the 256-entry lookup table used by crc32. Each byte value is shifted right eight
     * times, and the constant is XORed in whenever the bit shifted out is 1. The table entry is
     * written on every round, so only the value after the eighth round remains.
     */
    private static void buildCrcTable(long[] crcTable) {
        for (int i = 0; i < 256; i++) {
            long value = i;
            for (int j = 0; j < 8; j++) {
                if ((value & 0x1) == 1) {
                    value = 0xEDB88320L ^ (value >> 1);
                } else {
                    value = value >> 1;
                }
                crcTable[i] = value;
            }
        }
    }

    /**
     * True only when a device is given and its type string is non-empty.
     */
    public static boolean hasDeviceType(LsDeviceInfo device) {
        if (device == null) return false;
        if (device.getDeviceType() == null || device.getDeviceType().length() == 0) return false;
        return true;
    }

    /**
     * Decides whether a push profile may be sent for a protocol and GATT service type. Call
     * reminders are allowed only for WECHAT_CALL_PEDOMETER and A5. Alarm clocks are denied to
     * WECHAT_PEDOMETER or on CALL_SERVICE. Call messages are denied to WECHAT_PEDOMETER or on
     * USER_DEFINED. ANCS messages are denied to either WeChat pedometer protocol or on
     * USER_DEFINED. The anti-lost, sedentary, heart-rate and encouragement group is denied to
     * either WeChat pedometer protocol or on CALL_SERVICE. Any other profile is allowed only for
     * A5; for example PUSH_USER_INFO_TO_PEDOMETER with A4 returns false and logs "no define".
     */
    public static boolean hasPushPermission(ProtocolType protocolType, GattServiceType serviceType, PacketProfile profileType) {
        if (profileType == PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER) {
            // A protocol that is neither call-capable WeChat nor A5 is refused and logged.
            if (ProtocolType.WECHAT_CALL_PEDOMETER != protocolType) {
                if (ProtocolType.A5 == protocolType) return true;
                BleLog.log(BleUtils.class, "Warning,no permission to push call reminder to device....:" + protocolType, 3);
                return false;
            } else return true;
        } else if (PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER == profileType) {
            if (ProtocolType.WECHAT_PEDOMETER == protocolType) {
                BleLog.log(BleUtils.class, "Warning,No permission to push alarm clock to device....:" + protocolType, 3);
                return false;
            } else if (GattServiceType.CALL_SERVICE == serviceType) {
                BleLog.log(BleUtils.class, "Warning，no permission to push message to device...reason for gatt service:" + serviceType, 1);
                return false;
            }
            return true;
        } else if (profileType == PacketProfile.PUSH_CALL_MESSAGE) {
            if (ProtocolType.WECHAT_PEDOMETER == protocolType) {
                BleLog.log(BleUtils.class, "Warning,No permission to push call message to device....:" + protocolType, 3);
                return false;
            } else {
                if (GattServiceType.USER_DEFINED == serviceType) {
                    BleLog.log(BleUtils.class, "Warning,No permission to push call message to device,service is error =" + serviceType, 3);
                    return false;
                }
            }
            return true;
        } else if (profileType == PacketProfile.PUSH_ANCS_MESSAGE) {
            if (ProtocolType.WECHAT_PEDOMETER == protocolType || ProtocolType.WECHAT_CALL_PEDOMETER == protocolType) {
                BleLog.log(BleUtils.class, "Warning,No permission to push call message to device....:" + protocolType, 3);
                return false;
            } else {
                if (GattServiceType.USER_DEFINED == serviceType) {
                    BleLog.log(BleUtils.class, "Warning,No permission to push call message to device,service is error =" + serviceType, 3);
                    return false;
                }
            }
            return true;
        } else if ((profileType == PacketProfile.PUSH_ANTI_LOST) || (profileType == PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER) || (profileType == PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER) || profileType == PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO || profileType == PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE || profileType == PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE) {
            if ((ProtocolType.WECHAT_PEDOMETER == protocolType) || (ProtocolType.WECHAT_CALL_PEDOMETER == protocolType)) {
                BleLog.log(BleUtils.class, "Warning,No permission to push message(" + profileType + ") to device....reason for protocol:" + protocolType, 3);
                return false;
            } else {
                if (serviceType == GattServiceType.CALL_SERVICE) {
                    BleLog.log(BleUtils.class, "Warning,no permission to push message (" + profileType + " ) to device...reason for gatt service:" + serviceType, 1);
                    return false;
                }
            }
            return true;
        } else if (ProtocolType.A5 == protocolType) {
            return true;
        }
        BleLog.log(BleUtils.class, "Warning,no permission to push message (" + profileType + " ) to device,no define", 1);
        return false;

    }


    /**
     * Tests only the first byte's top bit, by going to hex and back; for example 0x9C gives 156,
     * and 156 & 0x80 is non-zero, so the result is true. An empty array throws on values[0].
     */
    public static boolean isHighBitSet(byte[] values) {
        if (values == null) return false;
        String valueString = BleUtils.bytesToHex(new byte[]{values[0]});
        Integer value = Integer.parseInt(valueString, 16);
        return (value & 0x80) == 0x80;
    }

    /**
     * Big-endian split; for example 0x01020304 gives {1, 2, 3, 4}. bytesToInt reverses it.
     */
    public static byte[] intToBytes(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) ((res >> 24) & 0xff);// 最高位，
        targets[1] = (byte) ((res >> 16) & 0xff);
        targets[2] = (byte) ((res >> 8) & 0xff);
        targets[3] = (byte) (res & 0xFF);// 最低位
        return targets;
    }

    /**
     * Big-endian two-byte split; for example (short) 0x1234 gives {0x12, 0x34}. bytesToShort
     * reverses it.
     */
    public static byte[] shortToBytes(short res) {
        byte[] targets = new byte[2];
        targets[0] = (byte) ((res >> 8) & 0xff);// 最高位，
        targets[1] = (byte) (res & 0xFF);// 最低位
        return targets;
    }

    /**
     * Strict hex decoder. Either case is accepted, an odd length throws, and a non-hex character
     * throws with its position; for example "0aFF" gives {0x0A, 0xFF}. Its lenient counterpart is
     * hexStringToBytes.
     */
    public static byte[] hexToBytes(char[] hex) {
        if ((hex.length & 1) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        int length = hex.length / 2;
        byte[] raw = new byte[length];
        // i indexes the output byte while value walks the input two characters at a time, so value
        // always equals 2 * i.
        for (int i = 0, value = 0; i < length; i++, value += 2) {
            int high = hexDigitValue(hex[value], value);
            int low = hexDigitValue(hex[value + 1], value + 1);
            int c = (high << 4) | low;
            c &= 0xff;
            raw[i] = (byte) c;
        }
        return raw;
    }

    /**
     * Reverse lookup from a command byte to its profile, comparing against each profile's command
     * value in a fixed order. If two profiles share a value, the one tested first wins. Unmatched
     * values give UNKNOWN rather than null, which keeps the parseMessage switch from being handed
     * null.
     */
    public static PacketProfile getPacketProfile(int commandValue) {

        if (commandValue == PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue()) {
            return PacketProfile.PEDOMETER_DEVIE_INFO;
        } else if (commandValue == PacketProfile.DAILY_MEASUREMENT_DATA.getCommndValue()) {
            return PacketProfile.DAILY_MEASUREMENT_DATA;
        } else if (commandValue == PacketProfile.SLEEP_DATA.getCommndValue()) {
            return PacketProfile.SLEEP_DATA;
        } else if (commandValue == PacketProfile.HEART_RATE_DATA.getCommndValue()) {
            return PacketProfile.HEART_RATE_DATA;
        } else if (commandValue == PacketProfile.RUNNING_CALORIE_DATA.getCommndValue()) {
            return PacketProfile.RUNNING_CALORIE_DATA;
        } else if (commandValue == PacketProfile.HEART_RATE_STATISTICS.getCommndValue()) {
            return PacketProfile.HEART_RATE_STATISTICS;
        } else if (commandValue == PacketProfile.PER_HOUR_MEASUREMENT_DATA.getCommndValue()) {
            return PacketProfile.PER_HOUR_MEASUREMENT_DATA;
        } else if (commandValue == PacketProfile.SWIMMING_LAPS.getCommndValue()) {
            return PacketProfile.SWIMMING_LAPS;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_C7.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_C7;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_CA.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_CA;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_C9.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_C9;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_CE.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_CE;
        } else if (commandValue == PacketProfile.WEIGHT_DATA_CC.getCommndValue()) {
            return PacketProfile.WEIGHT_DATA_CC;
        } else if (commandValue == PacketProfile.WEIGHT_DATA_C3.getCommndValue()) {
            return PacketProfile.WEIGHT_DATA_C3;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_80.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_80;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_82.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_82;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_8B.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_8B;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_83.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_83;
        } else if (commandValue == PacketProfile.PEDOMETER_DATA_8C.getCommndValue()) {
            return PacketProfile.PEDOMETER_DATA_8C;
        } else if (commandValue == PacketProfile.BLOOD_OXYGEN_DATA.getCommndValue()) {
            return PacketProfile.BLOOD_OXYGEN_DATA;
        } else if (commandValue == PacketProfile.RUNNING_STATUS_DATA.getCommndValue()) {
            return PacketProfile.RUNNING_STATUS_DATA;
        } else if (commandValue == PacketProfile.RUNNING_HEART_RATE_DATA.getCommndValue()) {
            return PacketProfile.RUNNING_HEART_RATE_DATA;
        } else if (commandValue == PacketProfile.UPLOAD_DEVICE_CONFIG_INFO.getCommndValue()) {
            return PacketProfile.UPLOAD_DEVICE_CONFIG_INFO;
        } else if (commandValue == PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue()) {
            return PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER;
        } else if (commandValue == PacketProfile.PUSH_ANTI_LOST.getCommndValue()) {
            return PacketProfile.PUSH_ANTI_LOST;
        } else if (commandValue == PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue()) {
            return PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
        } else if (commandValue == PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER.getCommndValue()) {
            return PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER;
        } else if (commandValue == PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO.getCommndValue()) {
            return PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO;
        } else if (commandValue == PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE.getCommndValue()) {
            return PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE;
        } else if (commandValue == PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue()) {
            return PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER;
        } else if (commandValue == PacketProfile.PUSH_USER_INFO_TO_PEDOMETER.getCommndValue()) {
            return PacketProfile.PUSH_USER_INFO_TO_PEDOMETER;
        } else if (PacketProfile.SPORTS_MODE_NOTIFY.getCommndValue() == commandValue) {
            return PacketProfile.SPORTS_MODE_NOTIFY;
        } else if (PacketProfile.SPORTS_STATUS_DATA.getCommndValue() == commandValue) {
            return PacketProfile.SPORTS_STATUS_DATA;
        } else {
            return PacketProfile.UNKNOWN;
        }

    }

    /**
     * First task whose service is the ANCS service and whose characteristic is the ANCS read
     * characteristic. Both must match. Null is returned when none matches or the queue is null or
     * empty.
     */
    public static CharacteristicTask findAncsService(Queue services) {
        CharacteristicTask ancsTask = null;
        if (services != null && services.size() > 0) {
            for (Object obj : services) {
                CharacteristicTask task = (CharacteristicTask) obj;
                if (BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(task.getServiceUuid()) && BleUuids.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID.equals(task.getCharacteristicUuid())) {
                    ancsTask = task;
                    break;
                } else {
                    continue;
                }
            }

        }
        return ancsTask;
    }

    /**
     * Current default-zone offset, including daylight saving at this moment, as "GMT±HH:MM". For
     * example +5:30 is 19,800,000 ms, which gives hour 5, minutes 330 % 60 = 30 and "GMT+05:30".
     * For −3:30 the hour is −3 and the minutes −210 % 60 = −30; both are made absolute, and the
     * sign comes from the separate check, giving "GMT-03:30".
     */
    public static String getTimeZoneGmt() {
        TimeZone zone = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(zone);
        int offsetInMillis = zone.getOffset(cal.getTimeInMillis());
        String offest = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offest = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offest;
        return offest;
    }


    /**
     * Display name for a phone number through the PhoneLookup filter URI. If that query throws,
     * the same lookup is tried once through the older Contacts.Phones filter URL. The result is
     * the first row's name, or "" when nothing matches or both queries fail.
     */
    public static String getContactName(Context context, String phoneNumber) {

        Log.e(BleUtils.class.getName(), "getContactNameByNumber--number:" + phoneNumber);
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor pCur = null;
        String contactName = "";
        try {

            Uri getUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            pCur = resolver.query(getUri, projection, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Uri uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phoneNumber));
                pCur = resolver.query(uri, projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                pCur = null;
            }
        }
        if (null != pCur) {
            if (pCur.getCount() > 0) {
                if (pCur.moveToFirst()) {
                    // Column 1 is DISPLAY_NAME, following the order of the projection array.
                    contactName = pCur.getString(1);
                }
            }
            // The cursor is closed whether or not it had rows.
            pCur.close();
        }
        Log.e(BleUtils.class.getName(), "getContactNameByNumber--end--ret:" + contactName);
        return contactName;
    }

    /**
     * Same name-prefix rule as resolveDeviceType, but it returns protocol names: "LS_SCA" or
     * "LS_W" names under the WeChat pedometer protocol become WECHAT_WEIGHT_SCALE. Otherwise
     * resolveProtocol's own result is passed through, which can be null or "00". No services gives
     * UNKNOWN.
     */
    public static String resolveProtocolName(String deviceBroadcastName, List services) {
        if (services != null && services.size() > 0) {
            String protocol = BleUtils.resolveProtocol(services);
            if (ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protocol)) {
                if (deviceBroadcastName != null && deviceBroadcastName.length() > 0) {
                    if (deviceBroadcastName.startsWith("LS_SCA") || deviceBroadcastName.startsWith("LS_W")) {
                        return ProtocolType.WECHAT_WEIGHT_SCALE.toString();
                    }
                    return protocol;
                }
                return protocol;
            } else {
                return protocol;
            }
        } else {
            return ProtocolType.UNKNOWN.toString();
        }
    }

    /**
     * Joins with commas and strips only the final trailing comma; for example ["a", "b"] gives
     * "a,b". An empty list gives "", and a null list throws.
     */
    public static String joinStrings(List<String> deviceIds) {
        StringBuffer bf = new StringBuffer();
        if (deviceIds.size() > 0) {
            for (String deviceid : deviceIds) {
                bf.append(deviceid);
                bf.append(",");
            }
        }
        String temp = bf.toString();
        if (temp.lastIndexOf(",") != -1) {
            temp = temp.substring(0, temp.lastIndexOf(","));
        }
        return temp;
    }

    /**
     * Characters 4–7 of the canonical UUID text, which is the 16-bit part of a Bluetooth base
     * UUID, uppercased; for example "0000a500-0000-1000-8000-00805f9b34fb" gives "A500". Null
     * gives the text "unknown uuid".
     */
    public static String shortUuid(UUID uuid) {
        if (uuid != null) {
            String serviceUuid = uuid.toString();
            if (serviceUuid.length() > 8) serviceUuid = serviceUuid.substring(4, 8);
            return serviceUuid.toUpperCase();
        } else {
            return "unknown uuid";
        }
    }

    /**
     * Matches names that start with "LsD"; anything starting with "LsDfu" already passes that
     * first test.
     */
    public static boolean isDfuName(String name) {
        if (name == null || name.length() <= 0) return false;
        if (name.startsWith("LsD") || name.startsWith("LsDfu")) return true;
        return false;
    }

    /**
     * Two 8-bit registers, both starting at 0xFF, are updated per input byte by XOR and shift
     * mixing. Each byte is masked to 0–255 after the XOR, so sign extension does not leak in. The
     * result is four bytes: the two registers, then two zero bytes. An empty input gives {0xFF,
     * 0xFF, 0x00, 0x00}.
     */
    public static byte[] calcChecksum(byte[] value) {
        int head = 0xFF;
        int tailer = 0xFF;
        for (int i = 0; i < value.length; i++) {
            int value1 = (tailer ^ value[i]) & 0xFF;
            int value2 = value1 ^ value1 >> 4;
            int value3 = value2 << 4;
            tailer = (head ^ value3 ^ value2 << 1 >> 4) & 0xFF;
            head = (value3 << 1 ^ value2) & 0xFF;
        }
        return new byte[]{(byte) head, (byte) tailer, (byte) 0x00, (byte) 0x00};
    }


    /**
     * Exact comparison of Build.BRAND with the lowercased enum name, so only the all-lowercase
     * brand string matches; any other brand gives UNKNOWN.
     */
    public static PhoneBrand getPhoneBrand() {
        String brand = Build.BRAND;
        if (PhoneBrand.SAMSUNG.toString().toLowerCase().equals(brand)) {
            return PhoneBrand.SAMSUNG;
        } else {
            return PhoneBrand.UNKNOWN;
        }
    }

    /**
     * Model code made of the characters from index 2 up to the first underscore, padded with
     * spaces or cut to exactly 4. For example "LS405_B" gives "405 " and "LS12345_X" gives "1234".
     * An underscore at index 2 gives an empty code and so null, as does a name of two characters
     * or fewer.
     */
    public static String extractModelCode(String broadcastName) {
        String modelCode = null;
        if (broadcastName != null && broadcastName.length() > 2) {
            modelCode = broadcastName.substring(2, broadcastName.indexOf("_"));
            if ("".equals(modelCode)) return null;
            // Appending four spaces before taking four characters makes shorter codes come out
            // space-padded to a fixed width.
            return (modelCode + "    ").substring(0, 4);
        }
        return modelCode;
    }

    /**
     * Log text of short UUIDs such as "[ 180A,A500, ]". "A500" is written at most once; other
     * duplicates are kept. Each entry is followed by a comma. An empty or null list gives "[ null
     * ]" in the uppercased output, and non-UUID elements throw on the cast.
     */
    public static String describeUuids(List uuids) {
        StringBuffer bf = new StringBuffer();
        bf.append("[ ");
        boolean isContain = false;
        if (uuids != null && uuids.size() > 0) {
            for (Object obj : uuids) {
                String uuid = shortUuid((UUID) obj);
                if (!isContain || !"A500".equalsIgnoreCase(uuid)) bf.append(uuid + ",");
                if ("A500".equalsIgnoreCase(uuid)) isContain = true;

            }
        } else {
            bf.append("null");
        }
        bf.append(" ]");
        return bf.toString().toUpperCase();
    }

    /**
     * Distinct short service IDs and distinct short characteristic IDs, in first-seen order, as
     * "Service(A,B)-Character(X,Y)". The two lists are deduplicated separately, so the result does
     * not show which characteristic belongs to which service. Null is returned for an empty or
     * null queue.
     */
    public static String describeServicesAndCharacteristics(Queue services) {
        String desc = null;
        if (services != null && services.size() > 0) {
            StringBuffer bf = new StringBuffer();
            List<String> serviceids = new ArrayList<String>();
            List<String> characteristicIds = new ArrayList<String>();
            for (Object task : services) {
                String serviceid = BleUtils.shortUuid(((CharacteristicTask) task).getServiceUuid());
                String characterId = BleUtils.shortUuid(((CharacteristicTask) task).getCharacteristicUuid());

                if (serviceids.contains(serviceid)) {
                    if (!characteristicIds.contains(characterId)) characteristicIds.add(characterId);
                } else {
                    serviceids.add(serviceid);
                    if (!characteristicIds.contains(characterId)) characteristicIds.add(characterId);
                }
            }
            bf.append("Service(").append(joinStrings(serviceids)).append(")");
            bf.append("-");
            bf.append("Character(").append(joinStrings(characteristicIds)).append(")");
            desc = bf.toString();
        }
        return desc;
    }


    /**
     * Walks the advertisement's AD structures. Each structure has a length byte that counts the
     * type byte plus the data, then the type byte, then the data. Types 0x02 and 0x03 are the
     * incomplete and complete lists of 16-bit service UUIDs. Each UUID is read little-endian and
     * expanded into the Bluetooth base UUID. A zero length or a structure running past the end
     * stops the walk. Example: 03 03 0A 18 gives 0x0A | 0x18 << 8 = 0x180A, which becomes
     * 0000180a-0000-1000-8000-00805f9b34fb.
     */
    public static List parseServiceUuids(byte[] scanRecord) {
        List serviceUuids = new ArrayList<UUID>();
        int offset = 0;
        while (offset < scanRecord.length - 2) {
            // Parse the length of the next AD structure.
            int adStructureLength = scanRecord[offset++] & 0xFF;
            if (adStructureLength == 0 || offset + adStructureLength > scanRecord.length) {
                break;
            }

            // Parse the AD structure type ID.
            byte adStructureType = scanRecord[offset++];
            switch (adStructureType) {
                case 0x02: // 16-bit service UUIDs.
                case 0x03:
                    // Store the 16-bit UUID to the list of UUIDs bound to this
                    // scan item.
                    while (adStructureLength > 2) {
                        int uuid16 = scanRecord[offset++] & 0xFF;
                        uuid16 |= (scanRecord[offset++] & 0xFF) << 8;
                        UUID uuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
                        BleLog.log(BleLog.class, "current scan service:" + uuid, 3);
                        serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                        adStructureLength -= 2;
                    }
                    break;
                default:
                    // Skips the data bytes; the type byte was already consumed, hence the minus
                    // one.
                    offset += (adStructureLength - 1);
                    break;
            }
        }
        return serviceUuids;
    }

    /**
     * Heart-rate zone limits from the age-based maximum 220 − age, at 60%, 70% and 85% of it, then
     * the maximum itself. Zone pairs share their boundary values. For example age 30 gives a
     * maximum of 190 and {114, 133, 133, 161, 161, 190}; 85% is 161.5 and is truncated.
     */
    public static int[] calcHeartRateZones(int age) {
        int[] zones = new int[6];
        int maxHeartRate = 220 - age;
        zones[0] = (int) ((maxHeartRate * 60) / 100.0);
        zones[1] = zones[2] = (int) ((maxHeartRate * 70) / 100.0);
        zones[3] = zones[4] = (int) ((maxHeartRate * 85) / 100.0);
        zones[5] = maxHeartRate;
        return zones;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Brand code from the first two characters of the name: "LS" → 4, "SD" → 2, "BL" → 1, anything
     * else 0. A name must be longer than two characters, so exactly "LS" also gives 0.
     */
    public static int getBrandCode(String deviceName) {
        int brandCode = 0;
        if (deviceName != null && deviceName.length() > 2) {
            String prefix = deviceName.substring(0, 2);
            if ("LS".equals(prefix)) {
                return 4;
            } else if ("SD".equals(prefix)) {
                return 2;
            } else if ("BL".equals(prefix)) {
                return 1;
            }
        }
        return brandCode;
    }

    /**
     * Advertised local name from AD type 0x09, the complete local name, walked with the same
     * length and type layout as parseServiceUuids. The name bytes are copied into a buffer one
     * byte longer than the data, so its last slot stays 0. That slot and any other trailing zeros
     * are trimmed before UTF-8 decoding. If several 0x09 structures appear, the last one wins.
     * Null is returned when none is present.
     */
    @SuppressLint("NewApi")
    public static String getDeviceName(byte[] deviceRecord) {
        // The walk runs over a copy, so the caller's scan record is never changed.
        byte[] copyData = Arrays.copyOf(deviceRecord, deviceRecord.length);
        String deviceName = null;
        int offset = 0;
        byte[] matchRecord = null;
        while (offset < copyData.length - 2) {
            int len = copyData[offset++] & 0xFF;
            if (len == 0 || offset + len > copyData.length) break;
            int type = copyData[offset++];
            switch (type) {
                case 0x09:
                    matchRecord = new byte[len];
                    int i = 0;
                    while (len > 1) {
                        matchRecord[i] = copyData[offset];
                        len--;
                        offset++;
                        i++;
                    }
                    break;
                default:
                    offset += (len - 1);
                    break;

            }
        }
        if (matchRecord != null && matchRecord.length > 0) {
            copyData = trimTrailingZeros(matchRecord);
            deviceName = bytesToUtf8(copyData);
        }
        return deviceName;
    }

    /**
     * Short uppercase forms of each UUID in list order. A null or empty input gives null, not an
     * empty list.
     */
    public static List uuidsToUpperStrings(List ids) {
        List idsStr = null;
        if (ids != null && ids.size() > 0) {
            idsStr = new ArrayList();
            for (Object id : ids) {
                idsStr.add(shortUuid((UUID) id).toUpperCase());
            }
        }
        return idsStr;
    }

    /**
     * Uppercased copy, or null for null or empty input, so callers can use one null check for both
     * cases.
     */
    public static String toUpperOrNull(String value) {
        String newValue = null;
        if (value != null && value.length() > 0) {
            newValue = value.toUpperCase();
        }
        return newValue;
    }

    /**
     * With two or more services, the registry is not consulted. Both the A5 and WeChat pedometer
     * services give A5, the WeChat service alone gives WECHAT_PEDOMETER, and anything else gives
     * "00" plus a recorded warning. A single service is checked against the registry's lists in
     * the fixed order below, and the first list containing it wins. Null or empty input, or a
     * single unknown service, gives null.
     */
    public static String resolveProtocol(List services) {
        String protocolName = null;

        if (services != null && services.size() > 0) {
            if (services.size() >= 2) {
                if (services.contains(BleUuids.PEDOMETER_SERVICE_UUID_A5) && services.contains(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
                    return ProtocolType.A5.toString();
                } else {
                    if (services.contains(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
                        return ProtocolType.WECHAT_PEDOMETER.toString();
                    } else {
                        String msg = "failed to parse protocol with services:" + services;
                        ActionLogStore.getInstance().record(null, BleActionEventType.Warning_Message, true, msg, null);
                        return "00";
                    }
                }
            } else {
                for (Object serviceId : services) {
                    UUID service = (UUID) serviceId;
                    // The registry lists hold UUID strings, so the service is compared by its
                    // canonical lowercase toString form.
                    if (protocolRegistry.getServiceUuids(ProtocolType.A2).contains(service.toString())) {
                        return ProtocolType.A2.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.A3).contains(service.toString())) {
                        return ProtocolType.A3.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.GENERIC_FAT).contains(service.toString())) {
                        return ProtocolType.GENERIC_FAT.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.A4).contains(service.toString())) {
                        return ProtocolType.A4.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.KITCHEN_PROTOCOL).contains(service.toString())) {
                        return ProtocolType.KITCHEN_PROTOCOL.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL).contains(service.toString())) {
                        return ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.WECHAT_PEDOMETER).contains(service.toString())) {
                        return ProtocolType.WECHAT_PEDOMETER.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.A3_1).contains(service.toString())) {
                        return ProtocolType.A3_1.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.UPGRADE).contains(service.toString())) {
                        return ProtocolType.UPGRADE.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.APOLLO_UPGRADE).contains(service.toString())) {
                        return ProtocolType.APOLLO_UPGRADE.toString();
                    } else if (protocolRegistry.getServiceUuids(ProtocolType.A3_3).contains(service.toString())) {
                        return ProtocolType.A3_3.toString();
                    }
                }
            }
        }
        return protocolName;
    }

    /**
     * Each signed byte is cast straight to a char, so bytes 0x80–0xFF become chars U+FF80–U+FFFF
     * rather than Latin-1 letters. trim then strips leading and trailing characters at or below
     * space, which removes zero-byte padding.
     */
    public static String bytesToAscii(byte[] bytes) {
        String asciiStr = "";
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) bytes[i];
        }
        for (int i = 0; i < chars.length; i++) {
            asciiStr += chars[i];
        }
        return asciiStr.trim();
    }

    /**
     * @param serviceIds 广播中的服务UUID
     */
    public static String getDeviceTypeFromServices(List serviceIds) {
        // Looks up each advertised UUID in the registry in list order and logs and returns the
        // first answer that passes the comparison below. If the loop ends without one, the last
        // lookup result is returned; only a null or empty list gives the initial "00".
        String deviceType = "00";
        if (serviceIds != null && serviceIds.size() > 0) {
            for (Object obj : serviceIds) {
                UUID serviceId = (UUID) obj;
                deviceType = protocolRegistry.getDeviceType(serviceId.toString());
                if (deviceType != "00") {
                    // Characters 4–7 of the canonical UUID, the same short form that shortUuid
                    // produces, used only in the log line.
                    String serviceUuid = serviceId.toString().substring(4, 8);
                    BleLog.log(BleUtils.class, "set device type—?" + deviceType + " uuid—?" + serviceUuid, 3);
                    return deviceType;
                }
            }

        }
        return deviceType;
    }


    /**
     * Two uppercase hex digits per byte with no separator; for example {0x0A, (byte) 0xFF} gives
     * "0AFF". An empty array gives "". It is the inverse of hexStringToBytes for even-length
     * input.
     */
    public static String bytesToHex(byte[] bytes) {
        String hexStr = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Integer.toHexString drops leading zeros, so single-digit values get a '0' in front
            // to keep two digits per byte.
            if (hex.length() == 1) {
                hexStr += "0";
            }
            hexStr += hex;
        }
        return hexStr.toUpperCase().trim();
    }

    /**
     * Case-sensitive exact match against seven protocol names; null or empty gives false.
     */
    public static boolean isSupportedProtocol(String protocolType) {
        if (protocolType == null || protocolType.length() == 0) return false;
        return protocolType.equals(ProtocolType.A4.toString()) || protocolType.equals(ProtocolType.WECHAT_PEDOMETER.toString()) || protocolType.equals(ProtocolType.A5.toString()) || protocolType.equals(ProtocolType.WECHAT_CALL_PEDOMETER.toString()) || protocolType.equals(ProtocolType.WECHAT_WEIGHT_SCALE.toString()) || protocolType.equals(ProtocolType.APOLLO_UPGRADE.toString()) || protocolType.equals(ProtocolType.UPGRADE.toString());

    }


    /**
     * Like bytesToHex but with dashes between bytes; for example {0x0A, (byte) 0xFF} gives
     * "0A-FF". Null gives "".
     */
    public static String bytesToHexDashed(final byte[] data) {
        if (data == null) return "";
        String macStr = "";
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                macStr += "0";
            }
            macStr += hex;
            if (i < data.length - 1) macStr += "-";
        }
        return macStr.toUpperCase();
    }

    /**
     * Lenient hex decoder. Null or empty gives null, and an odd trailing character is ignored by
     * the integer division; for example "c7" is uppercased to "C7" and becomes 0xC7.
     */
    public static byte[] hexStringToBytes(String text) {
        if (text == null || text.equals("")) {
            return null;
        }
        // hexCharToByte recognises only uppercase digits, so the text is uppercased before
        // decoding.
        text = text.toUpperCase();
        int length = text.length() / 2;
        char[] hexChars = text.toCharArray();
        byte[] byteValue = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // High nibble shifted left four bits, then ORed with the low nibble.
            byteValue[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return byteValue;
    }

    /**
     * Accepts exactly 8 hex digits of either case; matches() needs the whole string to fit, so
     * longer or shorter IDs are rejected and logged.
     */
    public static boolean isValidBroadcastId(String broadcastId) {
        if (broadcastId == null || broadcastId.length() <= 0) return false;
        Pattern pattern = Pattern.compile("[0-9a-fA-F]{8}");
        if (pattern.matcher(broadcastId).matches()) {
            BleLog.log("LS-BLE", "set custom broadcast id :" + broadcastId, 3);
            return true;
        } else {
            BleLog.log(BleUtils.class, "Error , Broadcast ID is invalid...", 1);
            return false;
        }
    }

    /**
     * Scans back from the end past zero bytes and returns a copy up to the last non-zero byte; for
     * example {1, 0, 2, 0, 0} gives {1, 0, 2}, and inner zeros are kept. An all-zero or empty
     * array gives an empty array. The TargetApi annotation marks Arrays.copyOf as needing API 9.
     */
    @TargetApi(9)
    public static byte[] trimTrailingZeros(byte[] array) {
        int i = array.length;
        while (--i >= 0 && array[i] == 0) ;
        return Arrays.copyOf(array, i + 1);
    }


    /**
     * UTF-8 is a charset every Java platform must support, so the catch branch and its null result
     * are not expected to be reached.
     */
    public static String bytesToUtf8(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lenient decoding as hexStringToBytes: the text is uppercased, an odd trailing character
     * is dropped, and null or empty gives null.
     */
    public static byte[] hexStringToByteArray(String text) {
        if (text == null || text.equals("")) {
            return null;
        }
        text = text.toUpperCase();
        int length = text.length() / 2;
        char[] hexChars = text.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Hand-decodes a sports-mode packet. Byte 0 must equal SPORTS_MODE_NOTIFY's command value,
     * byte 1 is the request type and byte 2 the sport status. Any other command byte, or null or
     * empty text, gives null. Fewer than three bytes makes the index access throw.
     */
    public static SportsModeData parseSportsMode(String data) {
        if (data != null && data.length() != 0) {
            byte[] value = hexStringToBytes(data);
            int commandByte = toUnsignedInt(value[0]);
            if (PacketProfile.SPORTS_MODE_NOTIFY.getCommndValue() == commandByte) {
                int commandType = toUnsignedInt(value[1]);
                int sportsStatus = toUnsignedInt(value[2]);
                SportsModeData sportsData = new SportsModeData();
                sportsData.setRequestType(commandType);
                sportsData.setSportStatus(sportsStatus);
                return sportsData;
            }
        }
        return null;
    }

    /**
     * Four big-endian CRC bytes. Long.toHexString gives lowercase digits without leading zeros, so
     * the text is padded to 8 digits and then decoded, and hexStringToByteArray uppercases it
     * first. For example a CRC of 0x1F gives "1f", then "0000001f", then {0, 0, 0, 0x1F}.
     */
    public static byte[] crc32Bytes(byte[] input) {
        String result = Long.toHexString(crc32(input));
        result = padLeftZeros(result, 8);
        return BleUtils.hexStringToByteArray(result);
    }

    /**
     * Reads the first four bytes as a big-endian int; for example {1, 2, 3, 4} gives 16909060.
     * Fewer than four bytes raises an EOFException, which is caught, and 0 is returned.
     */
    public static int bytesToInt(byte[] input) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(input));
        int value = 0;
        try {
            value = dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * readShort sign-extends, so {0xFF, 0xFE} gives −2, not 65534. Fewer than two bytes gives 0.
     */
    public static int bytesToShort(byte[] input) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(input));
        int value = 0;
        try {
            value = dis.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Table-driven CRC over the input. The table is rebuilt on every call, the register starts at
     * 0 and no final inversion is applied, so an empty input gives 0. Right shifts keep the
     * register within 32 bits, because every table entry fits in 32 bits.
     */
    private static long crc32(byte[] input) {
        long[] crcTable = new long[256];
        buildCrcTable(crcTable);
        int len = input.length;
        long crc = 0;
        for (int i = 0; i < len; i++) {
            // The table index is the low byte of the register XORed with the input byte; the 0xff
            // mask discards the sign extension of a negative byte.
            crc = (crc >> 8) ^ crcTable[(int) ((crc ^ input[i]) & 0xff)];
        }
        return crc;
    }

}
