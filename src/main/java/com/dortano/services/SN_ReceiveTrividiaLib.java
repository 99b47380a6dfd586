/*
 * Decodes notification bytes from BLE glucose-meter characteristics. parserReceiveDatas first
 * resolves the characteristic UUID to one of these constants. Only glucose measurement
 * notifications are turned into a BloodSugarData and posted through SN_MainMsg; payloads for every
 * other characteristic are ignored.
 */
package com.dortano.services;

import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.SN_Math;

import java.util.Calendar;

public enum SN_ReceiveTrividiaLib {
    CHAR_GLUCOSE_MEASUREMENT(0, "2A18"),// 血糖测量结果通知
    CHAR_GLUCOSE_MEASUREMENT_CONTEXT(1, "2A34"),// 血糖结果
    CHAR_GLUCOSE_FEATURE(2, "2A51"),
    CHAR_GLUCOSE_RECORD_ACCESS(3, "2A52"),// 血糖记录访问命令
    CHAR_MANUFACTURER(4, "2A29"),// 血糖仪制造厂商
    CHAR_MODEL(5, "2A24"),// 血糖仪型号，一般为数字或数字加字母
    CHAR_SERIAL(6, "2A25"),// 血糖仪序列号
    CHAR_HARDWARE(7, "2A27"),// 血糖仪硬件版本
    CHAR_FIRMWARE(8, "2A26"),// 血糖仪固件版本
    CHAR_SOFTWARE(9, "2A26"),// 血糖仪软件版本
    CHAR_SYSTEM_ID(10, "2A26"),// 血糖仪的唯一ID
    CHAR_METER_CONTROL_EVENT(11, "556B"),// 血糖仪电量/同步时间事件通知
    CHAR_METER_CONTROL_COMMAND(12, "F2D8");// 血糖仪时间命令

    /**
     * Short UUID that findByUuid compares against. Three constants share "2A26", and the lookup
     * returns the first in declaration order, CHAR_FIRMWARE.
     */
    private String uuid = null;

    private SN_ReceiveTrividiaLib(int id, String uuid) {
        this.uuid = uuid;
    }

    public String getUUID() {
        return uuid;
    }

    public static void parserReceiveDatas(byte[] datas, String uuid) {

        SN_ReceiveTrividiaLib libEnum = findByCharacteristic(uuid);
        if (libEnum == null)
            return;
        switch (libEnum) {

          case CHAR_GLUCOSE_MEASUREMENT:
              {
                  if (datas == null || datas.length < 11) {
                      break;
                  }
                  SN_Math.byteArrayToHexString(datas);
                  // The year is little-endian, with byte 3 low and byte 4 high. Bytes 5 to 9 hold
                  // month (1-based), day, hour, minute and second, and byte 10 holds the value,
                  // hence the 11-byte minimum.
                  int year = (datas[4] & 0xFF) << 8;
                  year += datas[3] & 0xFF;
                  int month = datas[5] & 0xFF;
                  int day = datas[6] & 0xFF;
                  int hour = datas[7] & 0xFF;
                  int minute = datas[8] & 0xFF;
                  int second = datas[9] & 0xFF;
                  Calendar calendar = Calendar.getInstance();
                  // Calendar months are zero-based. Milliseconds keep their value from getInstance
                  // because set does not clear them.
                  calendar.set(year, month - 1, day, hour, minute, second);

                  // The value byte is unsigned mg/dL, and the int cast truncates rather than
                  // rounds: 100 / 18 is 5.555, times 10 is 55.55, the cast gives 55, and the
                  // result is 5.5. A single byte caps readings at 255, which gives 14.1.
                  BloodSugarData data = new BloodSugarData();
                  data.setCreatTime(calendar.getTime());
                  // mg/dL 转 mmol/L，保留一位小数
                  data.setBloodSugarValue(
                      ((int)(((datas[10] & 0xFF) / 18f) * 10)) / 10f);
                  data.setIsHistory("1");

                  SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND, data);
                } break;
          default:
              break;
        }
    }

    private static SN_ReceiveTrividiaLib findByCharacteristic(String uuid) {
        if (uuid == null) {
            return null;
        }
        // Takes characters 4 to 7 of the uppercased UUID, so "00002a18-0000-..." yields "2A18". An
        // input shorter than 8 characters makes substring throw.
        return findByUuid(uuid.toUpperCase().substring(4, 8));
    }

    private static SN_ReceiveTrividiaLib findByUuid(String uuid) {
        SN_ReceiveTrividiaLib[] libEnumArr = SN_ReceiveTrividiaLib.values();
        for (SN_ReceiveTrividiaLib e : libEnumArr) {
            if (e.getUUID().equals(uuid)) {
                return e;
            }
        }
        return null;
    }
}
