/*
 * Reads a BLE pedometer through LsBleManager and turns its readings into per-interval and per-day
 * sport records for the ISFBLEBracelet interface. GetSportData searches for one MAC address,
 * registers the matching device with a profile built from shared preferences, and starts a receive
 * service whose callback appends daily and hourly readings to pedometerDataList. A successful
 * connection schedules, on one Handler, a single delayed pass that removes duplicates, reorders
 * the readings and then runs buildSportInfos, buildSportMaps (which ends in buildSportInfoList)
 * and applyBaseValues in that order. The last reading is stored in preferences as a six-field
 * comma string, and the constructor reads it back so the next sync can measure its first interval
 * against it. The finished per-day list goes to onGetSportData, and most other interface methods
 * have empty bodies.
 */
package wxga.lanroren.cn.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.SexType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.modules.walk.WalkSyncActivity;
import wxga.lanroren.cn.util.ShareUtil;

/**
 * All sync state lives in fields shared by the BLE callbacks and the Handler tasks. Processing is
 * scheduled at most once per instance, because readyToSync is only ever cleared, never set back to
 * true.
 */
public class MyMambo implements ISFBLEBracelet {
    /**
     * Holds the LsBleManager singleton from getInstance(), which the constructor initialises with
     * the context.
     */
    private LsBleManager bleManager;// 对应的管理类
    /**
     * Raw readings in the order they arrive, with daily and hourly packets mixed together.
     * scheduleDataProcessing removes adjacent entries that share a utc and moves the first entry
     * to the end before any building starts. After that, every builder indexes this list directly,
     * and its last element is the one written to preferences.
     */
    private List<PedometerData> pedometerDataList = new ArrayList<PedometerData>();
    /**
     * Holds the most recently copied reading. The daily branch reuses it when it adds to the list
     * again.
     */
    private PedometerData currentData;// 计步数据
    private PedometerUserInfo userInfo;
    /**
     * Holds one map per processed reading, all values as strings under the keys "kssj", "jssj",
     * "sjbs", "bxjl", "hdzt", "rlxh" and "ydsj". buildSportMaps fills it and buildSportInfoList
     * groups it by day.
     */
    private List<HashMap<String, String>> sportMaps = new ArrayList<HashMap<String, String>>();
    private Handler handler = new Handler();
    /**
     * Holds one SportInfo per calendar date taken from the maps' "kssj" values, in map order. This
     * is the list handed to onGetSportData.
     */
    private List<SFBLEBraceletEntity.SportInfo> sportInfoList = new ArrayList<SFBLEBraceletEntity.SportInfo>();
    /**
     * The day entry being filled. It is a field that is never reset, so each map is merged into
     * whichever day was open when the previous map was handled.
     */
    private SFBLEBraceletEntity.SportInfo currentSportInfo;// 当前使用的运动数据
    private SFBLEBraceletEntity.SportInfo tempSportInfo;// 临时运动数据
    /**
     * Holds one entry per run of readings that share a date, taken from the last reading of that
     * run. applyBaseValues copies these onto sportInfoList by position.
     */
    private List<SFBLEBraceletEntity.SportInfo> baseSportInfos = new ArrayList<SFBLEBraceletEntity.SportInfo>();// 基础数据
    /**
     * Computed in buildSportInfos from the stored gender, height, weight and birthday, then copied
     * onto each base entry.
     */
    private float bmr;// 基础代谢
    /**
     * Search filter passed to searchLsDevice. The constructor puts only PEDOMETER in it.
     */
    private List<DeviceType> deviceTypes = new ArrayList<DeviceType>();
    private ISFBLEBraceletDataCallback dataCallback;
    /**
     * Only the daily branch reads this, and it moves from 0 to 1 once. Only the first daily packet
     * therefore copies data out of mData.
     */
    private int measureCount = 0;// 计量次数
    /**
     * Selects the male (1) or female (2) threshold table in getIntensityLevel. Any other value
     * leaves every interval at SPORT_STATE_IDLE. The constructor loads it from "khxb" with 1 as
     * the default.
     */
    private int gender = 0;// 1男2女
    /**
     * Stays null when no sync has been saved. Otherwise, in the order scheduleDataProcessing
     * writes them, the fields are: walk steps, run steps, exercise time, calories, distance and
     * utc seconds. buildSportMaps parses indexes 0, 2, 3, 4 and 5.
     */
    private String[] savedValues;// 上次保存的计步数据
    private ShareUtil shareUtil;
    private String lastSavedValue;// 本次算完存入sp中的字符串
    // 判断是否存在相邻两天，比如敲昨天几分钟今天几分钟
    private boolean nextDayDiffers;
    /**
     * Besides the BLE setup, this context is cast to WalkSyncActivity when a sync yields no
     * readings. It must therefore be that activity for the empty case to work.
     */
    private Context context;
    // 点开界面只执行一次处理方法
    private boolean readyToSync = true;
    /**
     * These level values are written into each map's "hdzt" as strings and matched again in
     * buildSportInfoList. A map whose level is not one of these five adds neither time nor
     * calories to its day.
     */
    public static final int SPORT_STATE_IDLE = 1;// 静止状态
    public static final int SPORT_STATE_LOW = 6;// 低强度
    public static final int SPORT_STATE_MED = 10;// 中等强度
    public static final int SPORT_STATE_HIGH = 14;// 高强度
    public static final int SPORT_STATE_SUPER_HIGH = 18;// 超高强度

    // 男个人特征参数上限{ 静止, 低强度,中强度,高强度}
    public static final int CONST_MALE_IDLE_UPPER = 10;
    /**
     * The thresholds are steps per minute and act as exclusive upper bounds, so a rate equal to a
     * bound falls into the next level. For a male, exactly 100 steps per minute is medium (10),
     * not low.
     */
    public static final int CONST_MALE_LOW_UPPER = 100;
    public static final int CONST_MALE_MED_UPPER = 120;
    public static final int CONST_MALE_HIGH_UPPER = 140;

    // 女个人特征参数上限{ 静止, 低强度,中强度,高强度}
    public static final int CONST_FEMALE_IDLE_UPPER = 10;
    /**
     * The female low, medium and high bounds sit 10 below the male ones. For example, 95 steps per
     * minute is low (6) for a male but medium (10) for a female.
     */
    public static final int CONST_FEMALE_LOW_UPPER = 90;
    public static final int CONST_FEMALE_MED_UPPER = 110;
    public static final int CONST_FEMALE_HIGH_UPPER = 130;

    /**
     * Initialises the manager, fixes the device filter and loads the gender and last saved
     * reading. No BLE search or connection starts until GetSportData is called.
     */
    public MyMambo(Context context, ISFBLEBraceletDataCallback dataCallback) {
        this.dataCallback = dataCallback;
        this.context = context;
        bleManager = LsBleManager.getInstance();
        bleManager.initialize(context);
        // 添加计步设备类型
        deviceTypes.add(DeviceType.PEDOMETER);
        // The preference file "WXGAhealth" supplies every profile value this class uses ("khxb",
        // "weight", "height", "birthDay", "EverydayStep"). It also keeps the "myMamboData" string
        // that carries one sync's last reading over to the next.
        shareUtil = new ShareUtil(context, "WXGAhealth");
        gender = shareUtil.getIntValue("khxb", 1);
        // 获取上次保存的计步数据
        String savedString = shareUtil.getStringValue("myMamboData", "");
        // An empty or missing string leaves savedValues null, which sends buildSportMaps down its
        // no-baseline branch.
        if (!TextUtils.isEmpty(savedString)) {
            savedValues = savedString.split(",");
        }
        gender = shareUtil.getIntValue("khxb", 1);
    }

    /**
     * Nothing is done here, because the constructor already initialises the manager.
     */
    @Override
    public void Init(SFBLE sfble) {
    }

    /**
     * Stops searching and receiving, and drops any delayed tasks still waiting to run.
     */
    @Override
    public void UnInit() {
        bleManager.stopSearch();
        // This also discards a processing task that is still waiting. If UnInit runs before that
        // task fires, nothing is saved and onGetSportData is not called.
        handler.removeCallbacksAndMessages(null);
        // 结束数据接收服务
        bleManager.stopDataReceiveService();
    }

    /**
     * Binding is not needed here, because GetSportData registers the device when the search finds
     * it.
     */
    @Override
    public void BindBracelet() {
    }

    /**
     * Results are not returned from here. They arrive later through receiveCallback and the
     * delayed processing pass.
     */
    @Override
    public void GetSportData(final String macAddress) {
        // 搜索设备
        BroadcastType broadcastType = BroadcastType.ALL;
        // The search accepts every broadcast type but is limited to the PEDOMETER device type. The
        // callback then handles each result it is given.
        bleManager.searchLsDevice(new SearchCallback() {
            @Override
            public void onSearchResults(LsDeviceInfo deviceInfo) {
                // Matching ignores case, so a MAC address stored in either case is found. Results
                // with other addresses are ignored and the search keeps running.
                if (deviceInfo.getMacAddress().equalsIgnoreCase(macAddress)) {
                    // 停止搜索
                    bleManager.stopSearch();

                    // 设置用户信息
                    userInfo = new PedometerUserInfo();
                    // Each profile field has a fallback for when the preference is absent: 70 kg
                    // weight, 170 cm height (divided by 100 to give metres), a "1985-01-01"
                    // birthday for the age, and 10000 steps as the target.
                    userInfo.setDeviceId("");
                    // 设置设备的macAddress
                    userInfo.setMacAddress(macAddress);
                    // 体重(以公斤(KG)为单位)
                    userInfo.setWeight(shareUtil.getFloatValue("weight", 70));
                    // 身高(以米(M)为单位)
                    userInfo.setHeight(shareUtil.getFloatValue("height", 170) / 100);
                    // 年龄
                    userInfo.setAge(SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "1985-01-01")));
                    // 计步目标状态（步数）
                    userInfo.setTargetState(PedometerTargetState.STEP);
                    // 计步目标值
                    userInfo.setWeekTargetSteps(shareUtil.getIntValue("EverydayStep",10000));
                    // 性别
                    int gender1 = gender == 2 ? 0 : 1;
                    // A stored gender of 2 maps to female. Every other value, including ones that
                    // are neither 1 nor 2, maps to male.
                    if (gender1 == 1) {
                        userInfo.setUserGender(SexType.MALE);
                    } else {
                        userInfo.setUserGender(SexType.FEMALE);
                    }

                    // 把设备加入管理器，准备连接该设备
                    bleManager.addMeasureDevice(deviceInfo);
                    // 设置到计步管理器
                    bleManager.setPedometerUserInfo(userInfo);
                    // 如果是同步数据，需要调用startDataReceiveService 接口；
                    bleManager.startDataReceiveService(receiveCallback);
                }
            }
        }, deviceTypes, broadcastType);
    }

    /**
     * GetStepData and the other getters below have empty bodies. Every reading reaches this class
     * through GetSportData's receiveCallback.
     */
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

    @Override
    public void GetBraceletInfo() {

    }

    @Override
    public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam params) {

    }

    /**
     * Collects readings into pedometerDataList and turns connection changes into timed calls on
     * dataCallback. All timed work is posted to the shared handler, so UnInit can cancel it.
     */
    private ReceiveDataCallback receiveCallback = new ReceiveDataCallback() {
        @Override
        public void onReceivePedometerMeasureData(Object mData, PacketProfile profile, String macAddress) {// 接收计步设备测量数据回调
            // Daily packets are cast to a list, and only element 0 is read. On the first daily
            // packet its fields are copied into a new object and added; every daily packet then
            // adds currentData once more. When these repeats end up next to each other with the
            // same utc, scheduleDataProcessing collapses them into one.
            if (profile == PacketProfile.DAILY_MEASUREMENT_DATA) {// 当天体测量数据
                if (measureCount == 0) {
                    currentData = new PedometerData();
                    currentData.setWalkSteps(((List<PedometerData>) mData).get(0).getWalkSteps());
                    currentData.setRunSteps(((List<PedometerData>) mData).get(0).getRunSteps());
                    currentData.setExerciseTime(((List<PedometerData>) mData).get(0).getExerciseTime());
                    currentData.setCalories(((List<PedometerData>) mData).get(0).getCalories());
                    currentData.setDistance(((List<PedometerData>) mData).get(0).getDistance());
                    currentData.setUtc(((List<PedometerData>) mData).get(0).getUtc());
                    pedometerDataList.add(currentData);
                    measureCount++;
                }
                pedometerDataList.add(currentData);
            } else if (profile == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {// 每小时测量数据
                for (int i = 0; i < ((List<PedometerData>) mData).size(); i++) {
                    currentData = new PedometerData();
                    currentData.setWalkSteps(((List<PedometerData>) mData).get(i).getWalkSteps());
                    currentData.setRunSteps(((List<PedometerData>) mData).get(i).getRunSteps());
                    currentData.setExerciseTime(((List<PedometerData>) mData).get(i).getExerciseTime());
                    currentData.setCalories(((List<PedometerData>) mData).get(i).getCalories());
                    currentData.setDistance(((List<PedometerData>) mData).get(i).getDistance());
                    currentData.setUtc(((List<PedometerData>) mData).get(i).getUtc());
                    pedometerDataList.add(currentData);
                }
            }
        }

        @Override
        public void onDeviceConnectStateChange(DeviceConnectState state, final String macAddress) {
            if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                // A successful connection posts two tasks: onConnectSuccess at 100 ms, then at
                // 1200 ms the parameter callback plus scheduleDataProcessing. That adds 4500 ms
                // more, so processing begins about 5.7 s after this event. Readings that arrive
                // after that pass starts are not included.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dataCallback.onConnectSuccess();
                    }
                }, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onSetBraceletParam(true);
                        // On the first success this schedules processing, and later successes are
                        // ignored through readyToSync.
                        scheduleDataProcessing();
                    }
                }, 1200);
            } else if (state == DeviceConnectState.CONNECTED_FAILED || state == DeviceConnectState.DISCONNECTED) {
                // Failure or disconnection reports to the callback and stops the receive service
                // after 500 ms. Any processing task already queued is left in place, so a
                // disconnect after a successful connection still lets that task run.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onDisconnected();
                        bleManager.stopDataReceiveService();
                    }
                }, 500);
            }
        }
    };

    /**
     * The device time is in seconds and is multiplied by 1000 for Date. The result is formatted in
     * the default time zone, and its first 10 characters, the yyyy-MM-dd part, are what every day
     * comparison in this class uses.
     */
    private String formatTime(long time) {
        Date date = new Date(time * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = simpleDateFormat.format(date);
        return result;
    }

    /**
     * Builds baseSportInfos, one entry per run of same-date readings. Each entry holds that run's
     * last reading's steps, distance, exercise time and calories, plus the computed bmr. Both
     * iHDSJ and iYXSJ receive the exercise time, but applyBaseValues later copies only iHDSJ
     * across.
     */
    private void buildSportInfos() {
        // bmr = 66 + (13.7 * body weight in kg) + (5 * body height in
        // cm) - (6.8 * age in years)
        // Female:BMR = 655 + (9.6 * weight in kg) + (1.8 * height in cm) -
        // (4.7 * age in years)
        bmr = calculateBmr(shareUtil.getIntValue("khxb", 1),
                shareUtil.getFloatValue("height", 170), shareUtil.getFloatValue(
                        "weight", 70), SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "1985-01-01")));
        // 构建sport_info_list
        if (pedometerDataList.size() == 1) {
            // 基本算式
            tempSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
            // With a single reading, that reading alone becomes the only day entry.
            tempSportInfo.setDtCLSJ(formatTime(pedometerDataList.get(0).getUtc()).substring(0, 10));
            tempSportInfo.setiSJBS(pedometerDataList.get(0).getWalkSteps());
            tempSportInfo.setiBXJL(pedometerDataList.get(0).getDistance());
            tempSportInfo.setDblBMR(bmr);
            tempSportInfo.setiHDSJ(pedometerDataList.get(0).getExerciseTime());
            tempSportInfo.setiYXSJ(pedometerDataList.get(0).getExerciseTime());
            tempSportInfo.setDblRLXH(pedometerDataList.get(0).getCalories());
            baseSportInfos.add(tempSportInfo);
        } else {
            // A reading is kept only when the next reading falls on a later date, or when it is
            // the last reading. For readings on dates A, A, B, B, B, entries come from index 1
            // (day A) and index 4 (day B).
            for (int i = 0; i < pedometerDataList.size(); i++) {
                if (i == pedometerDataList.size() - 1) {
                    tempSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                    tempSportInfo.setDtCLSJ(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10));
                    tempSportInfo.setiSJBS(pedometerDataList.get(i).getWalkSteps());
                    tempSportInfo.setiBXJL(pedometerDataList.get(i).getDistance());
                    tempSportInfo.setDblBMR(bmr);
                    tempSportInfo.setiHDSJ(pedometerDataList.get(i).getExerciseTime());
                    tempSportInfo.setiYXSJ(pedometerDataList.get(i).getExerciseTime());
                    tempSportInfo.setDblRLXH(pedometerDataList.get(i).getCalories());
                    baseSportInfos.add(tempSportInfo);
                } else {
                    // Comparing formatted day strings rather than raw utc values means two
                    // readings on the same day never split a run, whatever their times.
                    if ((parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(
                            parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10),
                                    "yyyy-MM-dd")))) {
                        tempSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                        tempSportInfo.setDtCLSJ(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10));
                        tempSportInfo.setiSJBS(pedometerDataList.get(i).getWalkSteps());
                        tempSportInfo.setiBXJL(pedometerDataList.get(i).getDistance());
                        tempSportInfo.setDblBMR(bmr);
                        tempSportInfo.setiHDSJ(pedometerDataList.get(i).getExerciseTime());
                        tempSportInfo.setiYXSJ(pedometerDataList.get(i).getExerciseTime());
                        tempSportInfo.setDblRLXH(pedometerDataList.get(i).getCalories());
                        baseSportInfos.add(tempSportInfo);
                    }
                }
            }
        }
    }

    /**
     * Turns the cumulative readings into intervals, one map per reading. Each map either uses the
     * reading's totals as they stand, or subtracts a baseline: the saved values for the first
     * reading of the same day, or the previous reading otherwise. It finishes by grouping the maps
     * into days.
     */
    private void buildSportMaps() {
        // 构建sportmaps
        if (savedValues != null) {
            if (pedometerDataList.size() == 1) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // If the first reading is on a later date than the saved utc, the saved totals
                // belong to an earlier day. The whole reading is then taken as one interval, with
                // no subtraction.
                if (parseDate(formatTime(pedometerDataList.get(0).getUtc()).substring(0, 10),
                        "yyyy-MM-dd").after(
                        parseDate(formatTime(Long.parseLong(savedValues[5])).substring(0, 10),
                                "yyyy-MM-dd"))) {
                    // The start time is the reading's time minus its exercise minutes. For
                    // example, 25 minutes at time T gives a start of T − 1500 s and an end of T.
                    hashMap.put("kssj", formatTime(pedometerDataList.get(0).getUtc()
                            - pedometerDataList.get(0).getExerciseTime() * 60));
                    hashMap.put("jssj", formatTime(pedometerDataList.get(0).getUtc()));
                    hashMap.put("sjbs", String.valueOf(pedometerDataList.get(0).getWalkSteps()));
                    hashMap.put("bxjl", String.valueOf(pedometerDataList.get(0).getDistance()));
                    hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                            pedometerDataList.get(0).getWalkSteps(),
                            pedometerDataList.get(0).getExerciseTime())));
                    hashMap.put("rlxh", String.valueOf(pedometerDataList.get(0).getCalories()));
                    hashMap.put("ydsj", String.valueOf(pedometerDataList.get(0).getExerciseTime()));
                } else {
                    // On the same day as the saved reading, only the growth since then counts.
                    // With 3000 saved steps and 20 saved minutes, and a new reading of 3500 steps
                    // and 25 minutes at T, the interval is 500 steps over 5 minutes, starting at T
                    // − 300 s. That is 100 steps per minute for the level.
                    if (pedometerDataList.get(0).getExerciseTime() - Integer.parseInt(savedValues[2]) != 0) {
                        hashMap.put("kssj", formatTime(pedometerDataList.get(0).getUtc()
                                - (pedometerDataList.get(0).getExerciseTime() - Integer
                                .parseInt(savedValues[2])) * 60));
                    } else {
                        // When the exercise minutes did not change, the interval is given a
                        // one-minute span ending at the reading, so the start still comes before
                        // the end.
                        hashMap.put("kssj", formatTime(pedometerDataList.get(0).getUtc() - 1 * 60));
                    }
                    hashMap.put("jssj", formatTime(pedometerDataList.get(0).getUtc()));
                    hashMap.put("sjbs", String.valueOf(pedometerDataList.get(0).getWalkSteps()
                            - Integer.parseInt(savedValues[0])));
                    hashMap.put("bxjl", String.valueOf(pedometerDataList.get(0).getDistance()
                            - Integer.parseInt(savedValues[4])));
                    hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                            (pedometerDataList.get(0).getWalkSteps() - Integer
                                    .parseInt(savedValues[0])),
                            (pedometerDataList.get(0).getExerciseTime() - Integer
                                    .parseInt(savedValues[2])))));
                    // Calories are parsed as a double, while steps, time and distance use
                    // Integer.parseInt. The saved fields at indexes 0, 2 and 4 must therefore be
                    // integer text for these lines not to throw.
                    hashMap.put("rlxh", String.valueOf(pedometerDataList.get(0).getCalories()
                            - Double.parseDouble(savedValues[3])));
                    hashMap.put("ydsj", String.valueOf(pedometerDataList.get(0).getExerciseTime()
                            - Integer.parseInt(savedValues[2])));
                }
                sportMaps.add(hashMap);
            } else {
                // With several readings, index 0 is compared with the saved values as above. Each
                // later index is then chosen by nextDayDiffers, which the previous index sets by
                // comparing its own date with the next reading's date.
                for (int i = 0; i < pedometerDataList.size(); i++) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // 第一条数据
                    if (i == 0) {
                        if (parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10),
                                "yyyy-MM-dd").after(
                                parseDate(formatTime(Long.parseLong(savedValues[5])).substring(0, 10),
                                        "yyyy-MM-dd"))) {
                            hashMap.put("kssj", formatTime(pedometerDataList.get(i).getUtc()
                                    - pedometerDataList.get(i).getExerciseTime() * 60));
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                    .getWalkSteps()));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    pedometerDataList.get(i).getWalkSteps(),
                                    pedometerDataList.get(i).getExerciseTime())));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()));
                        } else {
                            if (pedometerDataList.get(i).getExerciseTime()
                                    - Integer.parseInt(savedValues[2]) != 0) {
                                hashMap.put("kssj", formatTime(pedometerDataList.get(i).getUtc()
                                        - (pedometerDataList.get(i).getExerciseTime() - Integer
                                        .parseInt(savedValues[2])) * 60));
                            } else {
                                hashMap.put("kssj",
                                        formatTime(pedometerDataList.get(i).getUtc() - 1 * 60));
                            }
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                    .getWalkSteps()
                                    - Integer.parseInt(savedValues[0])));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()
                                    - Integer.parseInt(savedValues[4])));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    (pedometerDataList.get(i).getWalkSteps() - Integer
                                            .parseInt(savedValues[0])),
                                    (pedometerDataList.get(i).getExerciseTime() - Integer
                                            .parseInt(savedValues[2])))));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()
                                    - Double.parseDouble(savedValues[3])));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()
                                    - Integer.parseInt(savedValues[2])));
                        }
                        // This looks one reading ahead. A day change between index 0 and index 1
                        // makes index 1 use its totals unchanged instead of subtracting index 0.
                        if (parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10),
                                "yyyy-MM-dd")
                                .before(parseDate(
                                        formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10),
                                        "yyyy-MM-dd"))) {
                            nextDayDiffers = true;
                        } else {
                            nextDayDiffers = false;
                        }
                    } else if (i == pedometerDataList.size() - 1) {
                        // The last reading has no successor to look at, so only the flag left by
                        // the reading before it decides how it is handled.
                        if (nextDayDiffers) {
                            hashMap.put("kssj", formatTime(pedometerDataList.get(i).getUtc()
                                    - pedometerDataList.get(i).getExerciseTime() * 60));
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                    .getWalkSteps()));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    pedometerDataList.get(i).getWalkSteps(),
                                    pedometerDataList.get(i).getExerciseTime())));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()));
                        } else {

                            // On the same day, the interval is this reading minus the previous
                            // one. For example, 4200 steps and 32 minutes after 3500 steps and 25
                            // minutes gives 700 steps over 7 minutes, starting at utc − 420 s.
                            if (pedometerDataList.get(i).getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                hashMap.put(
                                        "kssj",
                                        formatTime(pedometerDataList.get(i).getUtc()
                                                - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                                .get(i - 1).getExerciseTime()) * 60));
                            } else {
                                hashMap.put("kssj",
                                        formatTime(pedometerDataList.get(i).getUtc() - 1 * 60));
                            }
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                            .getWalkSteps()
                                            - pedometerDataList.get(i - 1).getWalkSteps()
                            ));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()
                                    - pedometerDataList.get(i - 1).getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    (pedometerDataList.get(i).getWalkSteps() - pedometerDataList
                                            .get(i - 1).getWalkSteps()),
                                    (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                            .get(i - 1).getExerciseTime()))));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()
                                    - pedometerDataList.get(i - 1).getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime()));
                        }
                    } else {
                        // Middle readings follow the same rule as the last one and then set the
                        // flag for the reading after them.
                        if (nextDayDiffers) {
                            hashMap.put("kssj",
                                    formatTime(pedometerDataList.get(i).getUtc()
                                            - pedometerDataList.get(i).getExerciseTime() * 60));
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                    .getWalkSteps()));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    pedometerDataList.get(i).getWalkSteps(),
                                    pedometerDataList.get(i).getExerciseTime())));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()));
                        } else {
                            if (pedometerDataList.get(i).getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                hashMap.put(
                                        "kssj",
                                        formatTime(pedometerDataList.get(i).getUtc()
                                                - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                                .get(i - 1).getExerciseTime()) * 60));
                            } else {
                                hashMap.put("kssj",
                                        formatTime(pedometerDataList.get(i).getUtc() - 1 * 60));
                            }
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                            .getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps()
                            ));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance() - pedometerDataList.get(i - 1).getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    (pedometerDataList.get(i).getWalkSteps() - pedometerDataList
                                            .get(i - 1).getWalkSteps()),
                                    (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                            .get(i - 1).getExerciseTime()))));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()
                                    - pedometerDataList.get(i - 1).getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime()));
                        }
                        // Index i+1 always exists here, because this branch only handles indexes
                        // below the last one.
                        if (parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0,
                                10),
                                "yyyy-MM-dd").before(
                                parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(
                                        0, 10),
                                        "yyyy-MM-dd"))) {
                            nextDayDiffers = true;
                        } else {
                            nextDayDiffers = false;
                        }
                    }
                    sportMaps.add(hashMap);
                }
            }
        } else {
            // With no saved baseline, the first reading's totals are used unchanged. This is the
            // only difference from the branch above.
            if (pedometerDataList.size() == 1) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("kssj", formatTime(pedometerDataList.get(0).getUtc()
                        - pedometerDataList.get(0).getExerciseTime() * 60));
                hashMap.put("jssj", formatTime(pedometerDataList.get(0).getUtc()));
                hashMap.put("sjbs", String.valueOf(pedometerDataList.get(0).getWalkSteps()));
                hashMap.put("bxjl", String.valueOf(pedometerDataList.get(0).getDistance()));
                hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                        pedometerDataList.get(0).getWalkSteps(),
                        pedometerDataList.get(0).getExerciseTime())));
                hashMap.put("rlxh", String.valueOf(pedometerDataList.get(0).getCalories()));
                hashMap.put("ydsj", String.valueOf(pedometerDataList.get(0).getExerciseTime()));
                sportMaps.add(hashMap);
            } else {
                // Same per-index rules as the saved-baseline loop, except that index 0 is never
                // compared with anything.
                for (int i = 0; i < pedometerDataList.size(); i++) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // 第一条数据
                    if (i == 0) {
                        hashMap.put("kssj", formatTime(pedometerDataList.get(i).getUtc()
                                - pedometerDataList.get(i).getExerciseTime() * 60));
                        hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                        hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps()));
                        hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance()));
                        hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                pedometerDataList.get(i).getWalkSteps(),
                                pedometerDataList.get(i).getExerciseTime())));
                        hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories()));
                        hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                .getExerciseTime()));
                        // The lookahead at index 0 needs a second reading, which this branch
                        // guarantees because the list has more than one element here.
                        if (parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10),
                                "yyyy-MM-dd")
                                .before(parseDate(
                                        formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10),
                                        "yyyy-MM-dd"))) {
                            nextDayDiffers = true;
                        } else {
                            nextDayDiffers = false;
                        }
                    } else if (i == pedometerDataList.size() - 1) {
                        if (nextDayDiffers) {
                            hashMap.put("kssj", formatTime(pedometerDataList.get(i).getUtc()
                                    - pedometerDataList.get(i).getExerciseTime() * 60));
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                    .getWalkSteps()));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    pedometerDataList.get(i).getWalkSteps(),
                                    pedometerDataList.get(i).getExerciseTime())));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()));
                        } else {

                            if (pedometerDataList.get(i).getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                hashMap.put(
                                        "kssj",
                                        formatTime(pedometerDataList.get(i).getUtc()
                                                - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                                .get(i - 1).getExerciseTime()) * 60));
                            } else {
                                hashMap.put("kssj",
                                        formatTime(pedometerDataList.get(i).getUtc() - 1 * 60));
                            }
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                            .getWalkSteps()
                                            - pedometerDataList.get(i - 1).getWalkSteps()
                            ));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()
                                    - pedometerDataList.get(i - 1).getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    (pedometerDataList.get(i).getWalkSteps() - pedometerDataList
                                            .get(i - 1).getWalkSteps()),
                                    (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                            .get(i - 1).getExerciseTime()))));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()
                                    - pedometerDataList.get(i - 1).getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime()));
                        }
                    } else {
                        if (nextDayDiffers) {
                            hashMap.put("kssj",
                                    formatTime(pedometerDataList.get(i).getUtc()
                                            - pedometerDataList.get(i).getExerciseTime() * 60));
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                    .getWalkSteps()));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    pedometerDataList.get(i).getWalkSteps(),
                                    pedometerDataList.get(i).getExerciseTime())));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()));
                        } else {
                            if (pedometerDataList.get(i).getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                hashMap.put(
                                        "kssj",
                                        formatTime(pedometerDataList.get(i).getUtc()
                                                - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                                .get(i - 1).getExerciseTime()) * 60));
                            } else {
                                hashMap.put("kssj",
                                        formatTime(pedometerDataList.get(i).getUtc() - 1 * 60));
                            }
                            hashMap.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                            hashMap.put("sjbs", String.valueOf(pedometerDataList.get(i)
                                            .getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps()
                            ));
                            hashMap.put("bxjl", String.valueOf(pedometerDataList.get(i)
                                    .getDistance() - pedometerDataList.get(i - 1).getDistance()));
                            hashMap.put("hdzt", String.valueOf(getIntensityLevel(
                                    (pedometerDataList.get(i).getWalkSteps() - pedometerDataList
                                            .get(i - 1).getWalkSteps()),
                                    (pedometerDataList.get(i).getExerciseTime() - pedometerDataList
                                            .get(i - 1).getExerciseTime()))));
                            hashMap.put("rlxh", String.valueOf(pedometerDataList.get(i)
                                    .getCalories()
                                    - pedometerDataList.get(i - 1).getCalories()));
                            hashMap.put("ydsj", String.valueOf(pedometerDataList.get(i)
                                    .getExerciseTime()
                                    - pedometerDataList.get(i - 1).getExerciseTime()));
                        }
                        if (parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0,
                                10),
                                "yyyy-MM-dd").before(
                                parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(
                                        0, 10),
                                        "yyyy-MM-dd"))) {
                            nextDayDiffers = true;
                        } else {
                            nextDayDiffers = false;
                        }
                    }
                    sportMaps.add(hashMap);
                }
            }
        }
        // Grouping runs as the last step of building the maps, so sportInfoList is complete before
        // applyBaseValues overwrites its totals.
        buildSportInfoList();
    }

    /**
     * Returns null after printing the stack trace when the text does not match the format. The
     * formats passed in here match the strings that formatTime produces.
     */
    private Date parseDate(String dateTime, String format) {
        Date date = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Classifies an interval by its average steps per minute against the gender's thresholds. For
     * example, 1200 steps in 10 minutes is 120 per minute, which is high (14) for both tables.
     */
    private int getIntensityLevel(int steps, int minutes) {
        int level = 1;
        // Zero minutes is treated as one, so a zero-minute interval with 50 steps rates as 50 per
        // minute instead of dividing by zero.
        float stepsPerMinute = (float) steps / (minutes == 0 ? 1 : minutes);
        if (gender == 1) {
            if (stepsPerMinute < CONST_MALE_IDLE_UPPER) {
                level = SPORT_STATE_IDLE;
            } else if (stepsPerMinute < CONST_MALE_LOW_UPPER) {
                level = SPORT_STATE_LOW;
            } else if (stepsPerMinute < CONST_MALE_MED_UPPER) {
                level = SPORT_STATE_MED;
            } else if (stepsPerMinute < CONST_MALE_HIGH_UPPER) {
                level = SPORT_STATE_HIGH;
            } else {
                level = SPORT_STATE_SUPER_HIGH;
            }
        } else if (gender == 2) {
            if (stepsPerMinute < CONST_FEMALE_IDLE_UPPER) {
                level = SPORT_STATE_IDLE;
            } else if (stepsPerMinute < CONST_FEMALE_LOW_UPPER) {
                level = SPORT_STATE_LOW;
            } else if (stepsPerMinute < CONST_FEMALE_MED_UPPER) {
                level = SPORT_STATE_MED;
            } else if (stepsPerMinute < CONST_FEMALE_HIGH_UPPER) {
                level = SPORT_STATE_HIGH;
            } else {
                level = SPORT_STATE_SUPER_HIGH;
            }
        }
        return level;
    }

    // 把SportMaps组织成一天一个SportInfo的形式
    private void buildSportInfoList() {
        // Walks the maps in order, starting a new day entry when a map's start date is later than
        // the open entry's date. Each map's values are appended to that day's comma lists, and its
        // minutes and calories are added to the totals that its level selects.
        for (int i = 0; i < sportMaps.size(); i++) {
            HashMap<String, String> map = sportMaps.get(i);
            // The very first map creates the first entry. Its date is filled in below, before the
            // next map is compared against it.
            if (currentSportInfo == null) {
                currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                sportInfoList.add(currentSportInfo);
            } else {
                // The day is compared using "kssj", not "jssj". An interval that starts before
                // midnight and ends after it is therefore counted on the earlier day.
                if (parseDate(currentSportInfo.getDtCLSJ(), "yyyy-MM-dd").before(
                        parseDate(map.get("kssj").substring(0, 10), "yyyy-MM-dd"))) {
                    currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                    sportInfoList.add(currentSportInfo);
                }
            }
            // Each list keeps a trailing comma. Two maps starting at 08:00 and 09:30 give
            // "480,570,", because times are stored as minutes since midnight.
            currentSportInfo.setAiKSSJ((currentSportInfo.getAiKSSJ() == null ? ""
                    : currentSportInfo.getAiKSSJ())
                    + String.valueOf(toMinuteOfDay(map.get("kssj"))) + ",");
            currentSportInfo.setAiJSSJ((currentSportInfo.getAiJSSJ() == null ? ""
                    : currentSportInfo.getAiJSSJ())
                    + String.valueOf(toMinuteOfDay(map.get("jssj"))) + ",");
            currentSportInfo.setAiSJBS((currentSportInfo.getAiSJBS() == null ? ""
                    : currentSportInfo.getAiSJBS())
                    + map.get("sjbs") + ",");
            // Distance is parsed as a float and rounded, so "12.6" is stored as 13.
            currentSportInfo.setAiBXJL((currentSportInfo.getAiBXJL() == null ? ""
                    : currentSportInfo.getAiBXJL())
                    + String.valueOf(Math.round(Float.parseFloat(map.get("bxjl")))) + ",");
            currentSportInfo.setAiHDZT((currentSportInfo.getAiHDZT() == null ? ""
                    : currentSportInfo.getAiHDZT())
                    + map.get("hdzt") + ",");
            currentSportInfo.setAdblRLXH((currentSportInfo.getAdblRLXH() == null ? ""
                    : currentSportInfo.getAdblRLXH())
                    + map.get("rlxh") + ",");
            // The entry's date follows its latest map, so the next comparison uses the most recent
            // start date.
            currentSportInfo.setDtCLSJ(map.get("kssj").substring(0, 10));
            // Idle adds minutes to iKXSJ and calories to dblKXXH. Low adds only calories to dblHDXH.
            // Medium and above add minutes to iYXSJ and calories to dblHDXH.
            if (Integer.valueOf(map.get("hdzt")) == SPORT_STATE_IDLE) {// 静止状态
                currentSportInfo.setiKXSJ(currentSportInfo.getiKXSJ() + Integer.parseInt(map.get("ydsj")));
                currentSportInfo.setDblKXXH(currentSportInfo.getDblKXXH() + Double.valueOf(map.get("rlxh")));
            } else if (Integer.valueOf(map.get("hdzt")) == SPORT_STATE_LOW) {
                currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH() + Double.valueOf(map.get("rlxh")));
            } else if (Integer.valueOf(map.get("hdzt")) == SPORT_STATE_MED) {
                currentSportInfo.setiYXSJ(currentSportInfo.getiYXSJ() + Integer.parseInt(map.get("ydsj")));
                currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH() + Double.valueOf(map.get("rlxh")));
            } else if (Integer.valueOf(map.get("hdzt")) == SPORT_STATE_HIGH) {
                currentSportInfo.setiYXSJ(currentSportInfo.getiYXSJ() + Integer.parseInt(map.get("ydsj")));
                currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH() + Double.valueOf(map.get("rlxh")));
            } else if (Integer.valueOf(map.get("hdzt")) == SPORT_STATE_SUPER_HIGH) {
                currentSportInfo.setiYXSJ(currentSportInfo.getiYXSJ() + Integer.parseInt(map.get("ydsj")));
                currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH() + Double.valueOf(map.get("rlxh")));
            }
            // Writes the open entry back into the last slot of the list, which is where it was
            // added.
            sportInfoList.set(sportInfoList.size() - 1, currentSportInfo);
        }
    }

    /**
     * Overwrites distance, steps, bmr, calories and activity time on each day with the cumulative
     * totals from the base entry at the same index. This relies on both lists having the same day
     * order, and on baseSportInfos having at least as many entries as sportInfoList.
     */
    private void applyBaseValues() {
        for (int i = 0; i < sportInfoList.size(); i++) {
            sportInfoList.get(i).setiBXJL(baseSportInfos.get(i).getiBXJL());
            sportInfoList.get(i).setiSJBS(baseSportInfos.get(i).getiSJBS());
            sportInfoList.get(i).setDblBMR(baseSportInfos.get(i).getDblBMR());
            sportInfoList.get(i).setDblRLXH(baseSportInfos.get(i).getDblRLXH());
            sportInfoList.get(i).setiHDSJ(baseSportInfos.get(i).getiHDSJ());
        }
    }

    // 时间转换成自午夜以来的分钟
    private int toMinuteOfDay(String time) {
        // Only the hour and minute are used, and seconds are dropped. For example, "… 08:30:45"
        // gives 8 × 60 + 30 = 510.
        Date date = parseDate(time, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    // Female:BMR = 655 + (9.6 * weight in kg) + (1.8 * height in cm) -
    // (4.7 * age in years)
    private static float calculateBmr(int gender, float height, float weight, int age) {
        // Height is in centimetres here. A male at 70 kg, 170 cm and age 30 gives 959 + 850 − 204
        // + 66 = 1671. A female with the same figures gives 672 + 306 − 141 + 655 = 1492. Any
        // other gender value gives 0.
        if (gender == 1) {
            return weight * 13.7F + height * 5.0F - age * 6.8F + 66.0F;
        } else if (gender == 2) {
            return weight * 9.6F + height * 1.8F - age * 4.7F + 655.0F;
        }
        return 0;
    }

    private void scheduleDataProcessing() {
        // Clearing the flag before posting means later connection successes cannot queue a second
        // pass.
        if (readyToSync) {
            readyToSync = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no readings at all, the activity is closed, and nothing is saved or
                    // reported.
                    if (!pedometerDataList.isEmpty()) {
                        if (pedometerDataList.size() > 1) {
                            for (int i = 0; i < pedometerDataList.size(); i++) {
                                if (i != 0) {
                                    // Removes a reading whose utc equals the one just before it.
                                    // The i-- then re-examines the element that moved into slot i.
                                    // For utc values 5, 5, 5, 7 this leaves 5, 7.
                                    if (pedometerDataList.get(i).getUtc() == pedometerDataList
                                            .get(i - 1).getUtc()) {
                                        pedometerDataList.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                        // The index is evaluated before remove(0) runs, so it equals the original
                        // last index, and after the removal that is the end of the list. The first
                        // reading therefore moves to the back: [D, H1, H2] becomes [H1, H2, D]. A
                        // one-element list stays unchanged.
                        pedometerDataList.add(pedometerDataList.size() - 1,
                                pedometerDataList.remove(0));
                        // The order matters: the base entries and maps must both exist before
                        // applyBaseValues pairs them by position.
                        buildSportInfos();
                        buildSportMaps();
                        applyBaseValues();
                        // The six fields are written in the order the constructor's split and
                        // buildSportMaps index them: walk steps, run steps, exercise time,
                        // calories, distance, utc.
                        lastSavedValue = pedometerDataList.get(pedometerDataList.size() - 1)
                                .getWalkSteps()
                                + ","
                                + pedometerDataList.get(pedometerDataList.size() - 1)
                                .getRunSteps()
                                + ","
                                + pedometerDataList.get(pedometerDataList.size() - 1)
                                .getExerciseTime()
                                + ","
                                + pedometerDataList.get(pedometerDataList.size() - 1)
                                .getCalories()
                                + ","
                                + pedometerDataList.get(pedometerDataList.size() - 1)
                                .getDistance()
                                + "," + pedometerDataList.get(pedometerDataList.size() - 1).getUtc();
                        // The next instance's constructor reads this string as its baseline, so
                        // the next sync measures its first same-day interval from this reading.
                        shareUtil.setStringValue("myMamboData", lastSavedValue);
                        // The list is passed only after every builder has run. It is the same list
                        // object that the builders filled.
                        dataCallback.onGetSportData(sportInfoList);
                    } else {
                        ((WalkSyncActivity) context).finish();
                    }
                }
            }, 4500);
        }
    }
}
