/*
 * parseObject picks the layout by comparing the requested class, then reads the fields in order
 * through a cursor that starts after the command byte. A payload too short for its layout makes
 * the cursor throw, and the catch turns that into null. parseObjectList handles only the
 * PedometerData list. Data that is not a String, or hex text shorter than two characters, gives
 * null before any field is read.
 */
package com.calrovia.ble.data.parser;

import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.util.BleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a device payload (hex text in a HandlerMessage) into a bean. Byte 0 is the command;
 * numbers are big-endian and times are UTC seconds. Layouts after the command byte:
 * <ul>
 * <li>PedometerData list: count, then per record utc(4) walk steps(3) run steps(3) exercise
 * minutes(2) calories in 0.1 kcal(2) distance in m(2)</li>
 * <li>PedometerInfo: battery %(1) utc(4) firmware version (ASCII, the rest)</li>
 * <li>sleep, heart rate, running calories: utc(4) minutes between samples(1), then one sample
 * each (1 byte; 2 bytes for calories)</li>
 * <li>heart-rate statistics: utc(4) min(1) max(1) average(1)</li>
 * <li>blood oxygen: utc(4) oxygen %(1) heart rate(1)</li>
 * <li>swimming: utc(4) laps(2) seconds(2) calories in 0.1 kcal(2)</li>
 * <li>A2 weight: utc(4) weight in 0.01 kg(2) resistance(2) user number(1)</li>
 * <li>running status: utc(4) steps(2) heart rate(1)</li>
 * </ul>
 * A payload too short for its layout gives null.
 */
public final class PacketParser {
    /**
     * 4 + 3 + 3 + 2 + 2 + 2 bytes: one record of the pedometer list layout.
     */
    static final int PEDOMETER_RECORD_LENGTH = 16;

    private PacketParser() {
    }

    private static final class Reader {
        final byte[] bytes;
        /**
         * Starts at 1 so byte 0, the command, is skipped; only PedometerInfo reads it, straight
         * from bytes[0].
         */
        int pos = 1;

        Reader(byte[] bytes) {
            this.bytes = bytes;
        }

        long read(int length) {
            // The length is checked before any byte is taken, so a short payload throws without
            // moving pos.
            if (pos + length > bytes.length) {
                throw new IllegalArgumentException("payload too short");
            }
            long value = 0;
            for (int i = 0; i < length; i++) {
                // Big-endian accumulation; the mask keeps bytes of 0x80 and up from sign
                // extension. Example: read(2) over 0x01 0x2C gives 0x012C = 300, and over 0xFF
                // gives 255, not -1.
                value = (value << 8) | (bytes[pos++] & 0xFF);
            }
            return value;
        }

        int[] readRest(int width) {
            // Integer division drops a trailing partial sample: 5 bytes left with width 2 give 2
            // values and the last byte is ignored; no bytes left give an empty array.
            int[] values = new int[(bytes.length - pos) / width];
            for (int i = 0; i < values.length; i++) {
                values[i] = (int) read(width);
            }
            return values;
        }
    }

    private static byte[] payload(HandlerMessage message) {
        if (message == null || !(message.getData() instanceof String)) {
            return null;
        }
        String hex = (String) message.getData();
        // Fewer than two hex characters cannot hold even the command byte.
        return hex.length() < 2 ? null : BleUtils.hexStringToBytes(hex);
    }

    private static String deviceId(HandlerMessage message) {
        // The device id is null when the message carries no LsDevice.
        return message.getLsDevice() == null ? null : message.getLsDevice().getDeviceId();
    }

    public static Object parseObject(Class<?> type, HandlerMessage message) {
        byte[] bytes = payload(message);
        if (bytes == null) {
            return null;
        }
        String deviceId = deviceId(message);
        Reader r = new Reader(bytes);
        try {
            // Classes are compared by identity, so a subclass of a listed bean matches no branch
            // and ends at the "no parser" log.
            if (type == PedometerInfo.class) {
                PedometerInfo info = new PedometerInfo();
                info.setDeviceId(deviceId);
                info.setCommand(bytes[0] & 0xFF);
                info.setBattery((int) r.read(1));
                info.setUtc(r.read(4));
                // r.pos is 6 here (command, battery, four utc bytes), so the version is every byte
                // after the utc.
                info.setFirmwareVersion(BleUtils.bytesToAscii(java.util.Arrays.copyOfRange(bytes, r.pos, bytes.length)));
                return info;
            } else if (type == PedometerSleepData.class) {
                PedometerSleepData sleep = new PedometerSleepData();
                sleep.setDeviceId(deviceId);
                sleep.setUtc(r.read(4));
                sleep.setInterval((int) r.read(1));
                // Example: 01 00000064 05 03 02 gives utc 100, interval 5 and statuses [3, 2].
                sleep.setSleepStatus(r.readRest(1));
                return sleep;
            } else if (type == PedometerHeartRateData.class) {
                PedometerHeartRateData heart = new PedometerHeartRateData();
                heart.setDeviceId(deviceId);
                heart.setUtc(r.read(4));
                heart.setInterval((int) r.read(1));
                heart.setHeartRates(r.readRest(1));
                return heart;
            } else if (type == PedometerRunningCalorieData.class) {
                PedometerRunningCalorieData calorie = new PedometerRunningCalorieData();
                calorie.setDeviceId(deviceId);
                calorie.setUtc(r.read(4));
                calorie.setInterval((int) r.read(1));
                // Calorie samples are kept as raw 2-byte values, not divided by 10 as in the
                // swimming and pedometer layouts.
                calorie.setCalories(r.readRest(2));
                return calorie;
            } else if (type == PedometerHeartRateStatisticsData.class) {
                PedometerHeartRateStatisticsData stats = new PedometerHeartRateStatisticsData();
                stats.setDeviceId(deviceId);
                stats.setUtc(r.read(4));
                stats.setMinHeartRate((int) r.read(1));
                stats.setMaxHeartRate((int) r.read(1));
                stats.setAvgHeartRate((int) r.read(1));
                return stats;
            } else if (type == PedometerOxygen.class) {
                PedometerOxygen oxygen = new PedometerOxygen();
                oxygen.setDeviceId(deviceId);
                oxygen.setUtc(r.read(4));
                oxygen.setOxygen((int) r.read(1));
                oxygen.setHeartRate((int) r.read(1));
                return oxygen;
            } else if (type == SwimmingData.class) {
                SwimmingData swim = new SwimmingData();
                swim.setDeviceId(deviceId);
                swim.setUtc(r.read(4));
                swim.setLaps((int) r.read(2));
                swim.setDuration((int) r.read(2));
                // Raw 0x04D2 = 1234 becomes 123.4 kcal.
                swim.setCalories(r.read(2) / 10.0);
                return swim;
            } else if (type == WeightData_A2.class) {
                WeightData_A2 weight = new WeightData_A2();
                weight.setDeviceId(deviceId);
                weight.setUtc(r.read(4));
                // Raw 0x1AC2 = 6850 becomes 68.50 kg.
                weight.setWeight(r.read(2) / 100.0);
                weight.setResistance(r.read(2));
                weight.setUserNumber((int) r.read(1));
                return weight;
            } else if (type == PedometerRunningStatus.class) {
                PedometerRunningStatus status = new PedometerRunningStatus();
                status.setDeviceId(deviceId);
                status.setUtc(r.read(4));
                status.setSteps((int) r.read(2));
                status.setHeartRate((int) r.read(1));
                return status;
            }
        } catch (IllegalArgumentException e) {
            // message is non-null here, since payload returned bytes.
            BleLog.log(PacketParser.class, "failed to parse " + type.getSimpleName() + " >> " + message.getData(), 1);
            return null;
        }
        // Reached only when the type matches none of the branches.
        BleLog.log(PacketParser.class, "no parser for " + type.getSimpleName(), 1);
        return null;
    }

    public static List parseObjectList(Class<?> type, HandlerMessage message) {
        byte[] bytes = payload(message);
        // Any other type gives null without a log.
        if (bytes == null || type != PedometerData.class) {
            return null;
        }
        Reader r = new Reader(bytes);
        try {
            // A count of 0 gives an empty list; bytes after the last record are ignored. Example:
            // a count of 1 needs 1 + 1 + 16 = 18 bytes.
            int count = (int) r.read(1);
            List<PedometerData> list = new ArrayList<PedometerData>();
            for (int i = 0; i < count; i++) {
                PedometerData data = new PedometerData();
                data.setDeviceId(deviceId(message));
                data.setUtc(r.read(4));
                data.setWalkSteps((int) r.read(3));
                data.setRunSteps((int) r.read(3));
                data.setExerciseTime((int) r.read(2));
                data.setCalories(r.read(2) / 10.0);
                data.setDistance((int) r.read(2));
                list.add(data);
            }
            // If the count promises more records than the payload holds, the throw discards the
            // whole list rather than returning a partial one.
            return list;
        } catch (IllegalArgumentException e) {
            BleLog.log(PacketParser.class, "failed to parse pedometer data >> " + message.getData(), 1);
            return null;
        }
    }
}
