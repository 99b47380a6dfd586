/*
 * Drives a bracelet that talks over a serial-style BLE link with text commands, and converts its
 * stored step records into daily sport summaries. Binding sends a bond command, and a sport sync
 * first sets the bracelet time and then requests data packets one index at a time. Both begin with
 * service discovery: onReceive writes the pending command once the services are found, then routes
 * each notification by the current value of command. Received packet bodies are buffered until the
 * last packet arrives, then split into six-byte records, converted into per-interval maps, and
 * summed per calendar day into the SportInfo list passed to the callback.
 */
package wxga.lanroren.cn.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * FitBand是模拟串口的设备
 * FitBand原始数据中没有心跳数据
 */
@SuppressLint("NewApi")
public class FITBAND implements ISFBLEGattCallback, ISFBLEBracelet {

    private SFBLE sfble;
    private ISFBLEBraceletDataCallback dataCallback;//数据接收接口
    private Handler handler;
    /**
     * Activity-state codes stored in each record's state field; aggregateSportInfo counts idle,
     * active and effective minutes from them.
     */
    public static final int SPORT_STATE_IDLE = 1;
    public static final int SPORT_STATE_LOW = 6;
    public static final int SPORT_STATE_MED = 10;
    public static final int SPORT_STATE_HIGH = 14;
    public static final int SPORT_STATE_SUPER_HIGH = 18;
    /**
     * Exclusive upper bounds on steps per minute for each state, with separate sets for sex 1 and
     * sex 2; anything at or above the HIGH bound is SUPER_HIGH.
     */
    public static final int CONST_MALE_IDLE_UPPER = 10;
    public static final int CONST_MALE_LOW_UPPER = 100;
    public static final int CONST_MALE_MED_UPPER = 120;
    public static final int CONST_MALE_HIGH_UPPER = 140;
    public static final int CONST_FEMALE_IDLE_UPPER = 10;
    public static final int CONST_FEMALE_LOW_UPPER = 90;
    public static final int CONST_FEMALE_MED_UPPER = 110;
    public static final int CONST_FEMALE_HIGH_UPPER = 130;
    private SFBLEBraceletEntity.BraceletParam braceletParam;
    /**
     * Holds the last command sent and doubles as the protocol state: onReceive compares it with
     * the expected command text to decide how to read each notification.
     */
    private String command;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Index of the packet being requested; parseResponse overwrites it with the index the bracelet
     * reports in each header line.
     */
    private int packetIndex = 0;//包的下标
    private int packetCount = 0;//包的总个数
    /**
     * Taken from the first header field; a packet body is kept only when this is 0.
     */
    private int dataStartFlag = 0;//判断数据是否开始起始标识
    private List<SFBLEBraceletEntity.SportInfo> sportInfos;
    private SFBLEBraceletEntity.SportInfo currentSport;//最新的数据
    /**
     * Collects notification fragments until either a CRLF-terminated header containing AT+DATA or
     * exactly 120 body bytes have arrived.
     */
    private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();//接收到的数据的缓存
    private ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();//每个包数据缓存
    private byte[] allData = null;//解析后所有原始数据
    private List<HashMap<String, String>> rawRecords = new ArrayList<>();//原始数据的解析
    private int stepCounter = 0;//计步器的步数
    private float strideFactor;//步幅，用于计算距离
    private float bmr;//基础代谢,用于计算热量消耗

    /**
     * Init must run here so that sfble is set before any command method calls service discovery.
     */
    public FITBAND(SFBLE sfble, ISFBLEBraceletDataCallback dataCallback, Handler handler) {
        this.dataCallback = dataCallback;
        this.handler = handler;
        Init(sfble);
    }

    /**
     * These four requests are left empty here, so calling them sends nothing and no callback
     * fires.
     */
    @Override
    public void GetBraceletInfo() {
    }

    @Override
    public void GetStepData() {
    }

    @Override
    public void GetHeartRateData() {
    }

    @Override
    public void GetSleepData() {
    }

    @Override
    public void GetAllData() {
    }

    /**
     * Resets all sync state so a second sync does not append to the previous result, then stores
     * the time command; it is only written after services are discovered in onReceive.
     * braceletParam must already be set, or building the command fails.
     */
    @Override
    public void GetSportData(String param) {
        sportInfos = new ArrayList<>();
        currentSport = null;
        packetIndex = 0;
        packetBuffer.reset();
        rawRecords.clear();
        command = "AT+DT=" + braceletParam.getsBraceletTime() + "\r\n";
        sfble.SFBLE_DiscoverServices();
    }

    /**
     * Derives the stride and BMR once, so later records use these values; SetBraceletParam must
     * precede GetSportData for distance and calorie figures to reflect the user.
     */
    @Override
    public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam braceletParam) {
        this.braceletParam = braceletParam;
        strideFactor = computeStrideFactor();
        bmr = calculateBmr(braceletParam.getiSex(), braceletParam.getiHeight(), (float) braceletParam.getdWeight(), braceletParam.getiAge());
        dataCallback.onSetBraceletParam(true);
    }

    /**
     * Like GetSportData, this only queues the command; the write happens when service discovery
     * completes.
     */
    @Override
    public void BindBracelet() {
        command = "AT+BOND\r\n";
        sfble.SFBLE_DiscoverServices();
    }

    /**
     * Each command method starts with service discovery, so the discovered branch locates the UART
     * characteristics, enables notifications, and sends whatever command was queued.
     */
    @Override
    public void onReceive(int nMsgType, BluetoothGattCharacteristic characteristic) {
        if (nMsgType == SFBLETools.SFBLE_GATT_SERVICES_DISCOVERED) {
            Log.i("FITBAND", "发现服务");
            BluetoothGattService gattService = sfble.SFBLE_GetSupportedGattService(UUID.fromString(GattAttributes.FITBAND_UART_SERVICE));
            writeCharacteristic = sfble.SFBLE_GetCharacteristic(gattService,
                    UUID.fromString(GattAttributes.FITBAND_WRITE_character));
            BluetoothGattCharacteristic characteristicR = sfble.SFBLE_GetCharacteristic(
                    gattService, UUID.fromString(GattAttributes.FITBAND_NOTIFY_character));
            if (characteristicR != null)
                sfble.SFBLE_SetCharacteristicNotification(characteristicR, true,
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            sendCommand();
            dataCallback.onDiscoverServices(true);
        } else if (nMsgType == SFBLETools.SFBLE_DATA_AVAILABLE) {
            // Turns the raw notification bytes into text by way of a hex string, so the text
            // responses can be compared directly.
            String content = SFStringUtil.hexStr2Str(SFStringUtil.toHexString(characteristic.getValue()));
            if (command.equals("AT+BOND\r\n")) {
                if (content.equals("AT+BOND:OK\r\n")) {
                    Log.i("FITBAND", "绑定成功");
                    dataCallback.onBindBracelet(true);
                } else if (content.equals("AT+BOND:ERR\r\n")) {
                    Log.i("FITBAND", "绑定失败");
                    dataCallback.onBindBracelet(false);
                    sfble.SFBLE_Disconnect();
                }
            } else if (command.equals("AT+DT=" + braceletParam.getsBraceletTime() + "\r\n")) {
                if (content.equals("AT+DT:" + braceletParam.getsBraceletTime() + "\r\n")) {
                    Log.i("FITBAND", "设置时间成功");
                    command = "AT+DATA=" + packetIndex + "\r\n";
                    sendCommand();
                } else {
                    Log.i("FITBAND", "设置时间失败");
                }
            } else if (command.equals("AT+DATA=" + packetIndex + "\r\n")) {
                parseResponse(characteristic.getValue());
            }
        }
    }

    @Override
    public void Init(SFBLE sfble) {
        this.sfble = sfble;
    }

    @Override
    public void UnInit() {
        this.sfble = null;
    }

    /**
     * Does nothing until a write characteristic has been found in service discovery.
     */
    private void sendCommand() {
        if (writeCharacteristic == null) {
            return;
        }
        writeCharacteristic.setValue(command.getBytes());
        // The write runs 200 ms later on the handler; the command is read again when the log line
        // runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sfble.SFBLE_WriteCharacteristic(writeCharacteristic);
                Log.i("FITBAND", "命令：" + command.replace("\r\n", ""));
            }
        }, 200);
    }

    /**
     * Handles two frame kinds: a text header, for example AT+DATA:flag,a,b,index,count followed by
     * CRLF, and a 120-byte body for the packet named in the header.
     */
    private void parseResponse(byte[] value) {
        try {
            responseBuffer.write(value);
            if (responseBuffer.toString().contains("\r\n") && responseBuffer.toString().contains("AT+DATA")) {
                Log.i("FITBAND", "接收：" + responseBuffer.toString().replace("\r\n", ""));
                // The fields after the colon are split on commas; field 0 is the start flag, field
                // 3 the packet index and field 4 the packet count.
                dataStartFlag = Integer.parseInt(responseBuffer.toString().split(":")[1].split(",")[0]);
                packetIndex = Integer.parseInt(responseBuffer.toString().split(":")[1].split(",")[3]);
                packetCount = Integer.parseInt(responseBuffer.toString().split(":")[1].split(",")[4]);
                responseBuffer.reset();
                // With zero packets the empty list reset by GetSportData is returned at once and
                // no body is requested.
                if (packetCount == 0) {//手环没有运动数据
                    dataCallback.onGetSportData(sportInfos);
                }
            } else if (responseBuffer.size() == 120) {
                if (dataStartFlag == 0) {
                    packetBuffer.write(responseBuffer.toByteArray());//把每个数据包缓存
                }
                responseBuffer.reset();
                // With a count of 3, bodies 0, 1 and 2 are buffered and decoding runs once index 2
                // has been received.
                if (packetIndex == packetCount - 1) {// 判断包的全部数据接收完毕
                    Log.i("FITBAND", "包全部接收结束");
                    allData = packetBuffer.toByteArray();
                    decodeRecords();
                    aggregateSportInfo();
                }
                // After each body the next index is requested, so the sync walks through the
                // packets one request at a time.
                if (packetIndex < packetCount) {
                    packetIndex++;
                    command = "AT+DATA=" + packetIndex + "\r\n";
                    sendCommand();
                    Log.i("FITBAND", "包体接收结束,继续下一个包" + packetIndex);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析每个记录的各个值
     */
    private void decodeRecords() {
        // Each chunk is read as six bytes: two flag bits, a 30-bit time, then a two-byte value.
        Object[] records = SFStringUtil.splitAry(allData, 6);
        for (Object o_tag : records) {
            byte[] b_record = (byte[]) o_tag;
            // The top two bits of the first byte are the flag, so a first byte of 0xC0 gives flag
            // 3.
            int iFlag = (b_record[0] >> 6) & 0x3;
            // Masking with 0x3F removes the flag bits, leaving the time in seconds that formatTime
            // adds to its base date.
            int iTime = SFBLETools.byteArrayToInt(new byte[]{(byte) (b_record[0] & 0x3F), b_record[1], b_record[2], b_record[3]});
            int iValue = SFBLETools.byteArrayToInt(new byte[]{b_record[4], b_record[5]});
            Log.i("FITBAND", "Flag:" + iFlag + "; Time:" + formatTime(iTime) + "; Value:" + iValue);
            // Records with flag 3 are kept only when their value is 0; every other flag is always
            // kept.
            if ((iFlag != 3) || (iValue == 0)) {
                addRecord(iTime, iValue);
            }
        }
    }

    /**
     * 格式化将十进制转化为年月日时分秒格式
     */
    private String formatTime(int iTime) {
        Date date = null;
        try {
            // The record time counts seconds from midnight 2010-01-01 in the device's default time
            // zone, so 86400 formats as 2010-01-02 00:00:00.
            String dateStr = "2010-01-01";
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            Date start = sdfDate.parse(dateStr);
            long lCurrentTime = start.getTime() + iTime * 1000l;
            date = new Date(lCurrentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * 格式化将时间与值添加到每条记录集合中
     *
     * @param iTime
     * @param iValue
     */
    private void addRecord(int iTime, int iValue) {
        HashMap<String, String> record = new HashMap<>();
        // Each record covers the five minutes ending at its timestamp, which is why the start is
        // 300 seconds earlier.
        record.put("kssj", formatTime(iTime - 60 * 5));
        record.put("jssj", formatTime(iTime));
        record.put("sjbs", String.valueOf(iValue));
        // Distance is steps times the stride factor: 1000 steps at height 170 give 1000 × 0.71 =
        // 710.
        record.put("bxjl", String.valueOf(iValue * strideFactor));
        // The weight 5 turns five-minute steps into steps per minute for the state thresholds.
        record.put("hdzt", String.valueOf(getActivityState(iValue, 5)));
        record.put("rlxh", String.valueOf(iValue * computeCalories()));
        rawRecords.add(record);
    }

    /**
     * 聚合所有数据，不同天的数据分开存放
     */
    private void aggregateSportInfo() {
        // Records are walked in the order they were decoded and summed into the current day entry.
        for (int i = 0; i < rawRecords.size(); i++) {
            HashMap<String, String> record = rawRecords.get(i);
            // The first record always opens a new day entry, since GetSportData resets
            // currentSport.
            if (currentSport == null) {
                currentSport = SFBLEBraceletEntity.getInstance().new SportInfo();
                sportInfos.add(currentSport);
            } else {
                // Compares whole dates only: the stored day against the date part of the record's
                // start time.
                Date sportDate = parseDate(currentSport.getDtCLSJ(), "yyyy-MM-dd");
                Date recordDate = parseDate(record.get("kssj").substring(0, 10), "yyyy-MM-dd");
                // A new day entry starts only when a record's start date is after the current one,
                // so records are expected in time order. currentSport is reset for each sync.
                if (sportDate.before(recordDate)) {
                    currentSport = SFBLEBraceletEntity.getInstance().new SportInfo();
                    sportInfos.add(currentSport);
                }
            }
            Log.i("FITBAND", "开始:" + record.get("kssj")
                    + ";结束:" + record.get("jssj")
                    + ";步数:" + record.get("sjbs")
                    + ";距离:" + Math.round(Float.parseFloat(record.get("bxjl")))
                    + ";状态:" + record.get("hdzt")
                    + ";消耗:" + record.get("rlxh"));
            //距离
            currentSport.setiBXJL(currentSport.getiBXJL() + Math.round(Float.parseFloat(record.get("bxjl"))));
            currentSport.setiSJBS(currentSport.getiSJBS() + Integer.valueOf(record.get("sjbs")));
            // BMR is the same for every day entry, set from SetBraceletParam.
            currentSport.setDblBMR(bmr);
            currentSport.setDblRLXH(currentSport.getDblRLXH() + Double.valueOf(record.get("rlxh")));
            // The per-interval lists are comma-joined strings, with a trailing comma after each
            // value; times are stored as minutes of the day.
            currentSport.setAiKSSJ((currentSport.getAiKSSJ() == null ? "" : currentSport.getAiKSSJ()) + String.valueOf(toMinuteOfDay(record.get("kssj"))) + ",");
            currentSport.setAiJSSJ((currentSport.getAiJSSJ() == null ? "" : currentSport.getAiJSSJ()) + String.valueOf(toMinuteOfDay(record.get("jssj"))) + ",");
            currentSport.setAiSJBS((currentSport.getAiSJBS() == null ? "" : currentSport.getAiSJBS()) + record.get("sjbs") + ",");
            currentSport.setAiBXJL((currentSport.getAiBXJL() == null ? "" : currentSport.getAiBXJL()) + String.valueOf(Math.round(Float.parseFloat(record.get("bxjl")))) + ",");
            currentSport.setAiHDZT((currentSport.getAiHDZT() == null ? "" : currentSport.getAiHDZT()) + record.get("hdzt") + ",");
            currentSport.setAdblRLXH((currentSport.getAdblRLXH() == null ? "" : currentSport.getAdblRLXH()) + record.get("rlxh") + ",");
            // Stores the record's start date as the entry's day, which the next record is compared
            // against.
            currentSport.setDtCLSJ(record.get("kssj").substring(0, 10));
            // Each record adds five minutes: idle to idle time, every other state to activity
            // time, and MED and above also to effective time.
            if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_IDLE) {
                currentSport.setiKXSJ(currentSport.getiKXSJ() + 5);
                currentSport.setDblKXXH(currentSport.getDblKXXH() + Double.valueOf(record.get("rlxh")));
            } else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_LOW) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(record.get("rlxh")));
            } else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_MED) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
                currentSport.setiYXSJ(currentSport.getiYXSJ() + 5);
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(record.get("rlxh")));
            } else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_HIGH) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
                currentSport.setiYXSJ(currentSport.getiYXSJ() + 5);
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(record.get("rlxh")));
            } else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_SUPER_HIGH) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
                currentSport.setiYXSJ(currentSport.getiYXSJ() + 5);
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(record.get("rlxh")));
            }
            // Rewrites the last list slot with currentSport, which is already that same object
            // after each add.
            sportInfos.set(sportInfos.size() - 1, currentSport);//覆盖修改过的数据
        }
    }

    /**
     * 将时间转换成当天的分钟数
     */
    private int toMinuteOfDay(String strDate) {
        // For 2015-03-01 08:25:00 this returns 8 × 60 + 25 = 505; seconds are dropped.
        Date date = parseDate(strDate, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * 根据适当的格式转化成日期
     *
     * @param strDate
     * @param format
     * @return
     */
    private Date parseDate(String strDate, String format) {
        // Returns null if the text does not match the format, after printing the stack trace.
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 辅助方法，通过权重计算活动状态
     *
     * @param iWeight 权重
     * @param iValue  原始值
     * @return
     */
    private int getActivityState(int iValue, int iWeight) {
        // Any sex other than 1 or 2 leaves the state as idle whatever the value.
        int iSportState = SPORT_STATE_IDLE;
        int iSex = braceletParam.getiSex();
        // Male example: a value of 600 gives 120 per minute, which is not below 120, so the state
        // is HIGH (14).
        float fValue = (float) iValue / iWeight;
        if (iSex == 1) {
            if (fValue < CONST_MALE_IDLE_UPPER) {
                iSportState = SPORT_STATE_IDLE;
            } else if (fValue < CONST_MALE_LOW_UPPER) {
                iSportState = SPORT_STATE_LOW;
            } else if (fValue < CONST_MALE_MED_UPPER) {
                iSportState = SPORT_STATE_MED;
            } else if (fValue < CONST_MALE_HIGH_UPPER) {
                iSportState = SPORT_STATE_HIGH;
            } else {
                iSportState = SPORT_STATE_SUPER_HIGH;
            }
        } else if (iSex == 2) {
            if (fValue < CONST_FEMALE_IDLE_UPPER) {
                iSportState = SPORT_STATE_IDLE;
            } else if (fValue < CONST_FEMALE_LOW_UPPER) {
                iSportState = SPORT_STATE_LOW;
            } else if (fValue < CONST_FEMALE_MED_UPPER) {
                iSportState = SPORT_STATE_MED;
            } else if (fValue < CONST_FEMALE_HIGH_UPPER) {
                iSportState = SPORT_STATE_HIGH;
            } else {
                iSportState = SPORT_STATE_SUPER_HIGH;
            }
        }
        return iSportState;
    }

    /**
     * 辅助方法，根据身高(cm)计算步幅
     *
     * @return
     */
    private float computeStrideFactor() {
        // Height is in centimetres and each band's lower bound is inclusive: 150 gives 0.64 and
        // 195 gives 0.83.
        double dHeight = braceletParam.getiHeight();
        if (dHeight < 150) {
            return 0.59f;
        } else if (dHeight < 165) {
            return 0.64f;
        } else if (dHeight < 180) {
            return 0.71f;
        } else if (dHeight < 195) {
            return 0.77f;
        } else if (dHeight >= 195) {
            return 0.83f;
        }
        return 0.7f;
    }

    /**
     * 辅助方法，计算卡路里
     *
     * @return
     */
    private double computeCalories() {
        //卡路里计算公式：步幅换算成mile，mile*0.53*体重（公斤）*2.204622507095337
        return strideFactor * 0.53F * 0.0006213712F * braceletParam.getdWeight() * 2.204622507095337;
    }

    /**
     * Sex 1 and sex 2 use separate weight, height and age coefficients; any other sex gives 0.
     * Example: sex 1, 70 kg, 170 cm, 30 years gives 959 + 850 − 204 + 66 = 1671.
     */
    private static float calculateBmr(int sex, float height, float weight, int age) {
        float bmr = 0.0f;
        if (sex == 1) {
            bmr = weight * 13.7f + height * 5.0f - age * 6.8f + 66.0f;
        } else if (sex == 2) {
            bmr = weight * 9.6f + height * 1.8f - age * 4.7f + 655.0f;
        }
        return bmr;
    }
}
