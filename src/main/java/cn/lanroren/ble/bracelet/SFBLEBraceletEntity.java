/*
 * Plain data holders for a bracelet: sleep and sport records, device info read from the bracelet,
 * and the user parameters sent to it. The holders are non-static inner classes of one eagerly
 * built singleton, so callers create them through it, as in getInstance().new SportInfo(). Fields
 * only store what they are given. Nothing parses the time strings, checks ranges or enforces the
 * fields marked required, so an unset int reads 0 and an unset String reads null. Some sport
 * values exist both as a number and as a String, in separate fields.
 */
package cn.lanroren.ble.bracelet;

public class SFBLEBraceletEntity {

    /**
     * Built once when the class loads; getInstance hands out this same object, which also serves
     * as the enclosing instance for the inner holders.
     */
    private static SFBLEBraceletEntity instance = new SFBLEBraceletEntity();

    /**
     * 获取单例对象
     *
     */
    public static SFBLEBraceletEntity getInstance() {

        return instance;
    }

    /**
     * One sleep record whose durations are independent ints; nothing checks that the light, deep,
     * REM, awake and restless minutes add up to sleepDuration.
     */
    public class SleepInfo {

        /**
         * 数据产生时间(年-月-日T时:分:秒)(必需)String
         */
        private String measureTime;

        /**
         * 睡眠时长(分钟)(必需)int
         */
        private int sleepDuration;

        /**
         * 浅度睡眠时长(分钟)(必需)int
         */
        private int lightSleepDuration;

        /**
         * 深度睡眠时长(分钟)(必需)int
         */
        private int deepSleepDuration;

        /**
         * 心率次数(必需)int
         */
        private int heartRateCount;

        /**
         * 清醒时长(分钟)(可选)int
         */
        private int awakeDuration;

        /**
         * REM时长(分钟)(可选)int
         */
        private int remSleepDuration;

        /**
         * 躁动时长(分钟)(可选)int
         */
        private int restlessDuration;

        /**
         * 睡眠开始时间戳(年-月-日T时:分:秒)(可选)String
         */
        private String startTime;

        /**
         * 睡眠结束时间戳(年-月-日T时:分:秒)(可选)String
         */
        private String endTime;

        /**
         * 睡眠状态(倒序,0:睡眠，1:清醒，2:起床)(可选)String
         */
        private String sleepStatus;


        /**
         * Accessor names differ from field names, so JavaBeans-style introspection derives
         * property names from these getters, not from measureTime or sleepDuration.
         */
        public String getDtCLSJ() {
            return measureTime;
        }

        /**
         * The parameter shadows the field, so the this. prefix is what makes the value reach the
         * field; without it the parameter would be assigned to itself and the field left
         * unchanged.
         */
        public void setDtCLSJ(String measureTime) {
            this.measureTime = measureTime;
        }

        public int getiSJSC() {
            return sleepDuration;
        }

        public void setiSJSC(int sleepDuration) {
            this.sleepDuration = sleepDuration;
        }


        public int getiSSSC() {
            return lightSleepDuration;
        }

        public void setiSSSC(int lightSleepDuration) {
            this.lightSleepDuration = lightSleepDuration;
        }


        public int getiQSSC() {
            return deepSleepDuration;
        }

        public void setiQSSC(int deepSleepDuration) {
            this.deepSleepDuration = deepSleepDuration;
        }


        /**
         * heartRateCount is a count, not a number of minutes like the neighbouring int fields.
         */
        public int getiXLCS() {
            return heartRateCount;
        }

        public void setiXLCS(int heartRateCount) {
            this.heartRateCount = heartRateCount;
        }


        /**
         * awakeDuration, remSleepDuration and restlessDuration are optional, but an unset one
         * reads 0, the same as a real zero.
         */
        public int getiQXSC() {
            return awakeDuration;
        }

        public void setiQXSC(int awakeDuration) {
            this.awakeDuration = awakeDuration;
        }


        public int getiRSSC() {
            return remSleepDuration;
        }

        public void setiRSSC(int remSleepDuration) {
            this.remSleepDuration = remSleepDuration;
        }


        public int getiMBSC() {
            return restlessDuration;
        }

        public void setiMBSC(int restlessDuration) {
            this.restlessDuration = restlessDuration;
        }


        /**
         * startTime and endTime are kept as text; nothing checks their format or that the end
         * comes after the start.
         */
        public String getAiKSSJ() {
            return startTime;
        }

        public void setAiKSSJ(String startTime) {
            this.startTime = startTime;
        }


        public String getAiJSSJ() {
            return endTime;
        }

        public void setAiJSSJ(String endTime) {
            this.endTime = endTime;
        }


        /**
         * sleepStatus is a plain String holding whatever codes and order the caller stored, with
         * no parsing here.
         */
        public String getAiSMZT() {
            return sleepStatus;
        }

        public void setAiSMZT(String sleepStatus) {
            this.sleepStatus = sleepStatus;
        }
    }

    /**
     * One sport record in which timeMarker and timeFlag, walkDistance and walkDistanceText, and
     * calories and calorieText are separate fields, so setting one never updates its twin.
     */
    public class SportInfo {
        /**
         * 数据产生时间(年-月-日T时:分:秒)(必需)String
         */
        private String measureTime;


        /**
         *时间标识 int
         */
        private int timeMarker;

        /**
         * 步行距离(米)(必需)int
         */
        private int walkDistance;

        /**
         * 活动时间(分钟)(必需)int
         */
        private int activeTime;

        /**
         * 空闲时间(分钟)(必需)int
         */
        private int idleTime;

        /**
         * 运动时间(分钟)(必需)int
         */
        private int runningTime;

        /**
         * 中等强度活动时间(分钟)可选
         */
        private int moderateActiveTime;

        /**
         * 中等强度空闲时间(分钟)可选
         */
        private int moderateIdleTime;

        /**
         * 中等强度运动时间(分钟)可选
         */
        private int moderateRunningTime;

        /**
         * 燃烧热量(千卡)(可选)double
         */
        private double calories;

        /**
         * 基础代谢(千卡)(可选)double
         */
        private double bmr;

        /**
         * 活动消耗热量(千卡)(可选)double
         */
        private double activeCalories;

        /**
         * 非活动消耗热量(千卡)(可选)double
         */
        private double idleCalories;

        /**
         * 开始时间戳(年-月-日T时:分:秒)(可选)String
         */
        private String startTime;

        /**
         * 结束时间戳(年-月-日T时:分:秒)(可选)String
         */
        private String endTime;

        /**
         * 活动状态(可选)String
         */
        private String activityStatus;

        /**
         * 时间标识(可选)String
         */
        private String timeFlag;

        /**
         * 步行距离(米)(可选)String
         */
        private String walkDistanceText;

        /**
         * 燃烧热量(千卡)(可选)String
         */
        private String calorieText;
        public String getDtCLSJ() {
            return measureTime;
        }

        public void setDtCLSJ(String measureTime) {
            this.measureTime = measureTime;
        }


        /**
         * Reads the int timeMarker, while getAiSJBS further down reads the separate String
         * timeFlag, so the two can disagree.
         */
        public int getiSJBS() {
            return timeMarker;
        }

        public void setiSJBS(int timeMarker) {
            this.timeMarker = timeMarker;
        }


        /**
         * The int distance has an independent text form: setiBXJL(1200) leaves getAiBXJL returning
         * null if setAiBXJL was never called.
         */
        public int getiBXJL() {
            return walkDistance;
        }

        public void setiBXJL(int walkDistance) {
            this.walkDistance = walkDistance;
        }


        /**
         * activeTime, idleTime and runningTime are independent minute counts, and nothing ties
         * their sum to any total.
         */
        public int getiHDSJ() {
            return activeTime;
        }

        public void setiHDSJ(int activeTime) {
            this.activeTime = activeTime;
        }


        public int getiKXSJ() {
            return idleTime;
        }

        public void setiKXSJ(int idleTime) {
            this.idleTime = idleTime;
        }


        public int getiYXSJ() {
            return runningTime;
        }

        public void setiYXSJ(int runningTime) {
            this.runningTime = runningTime;
        }


        /**
         * The moderate-intensity minutes are optional, and unset they read 0.
         */
        public int getiZCHD() {
            return moderateActiveTime;
        }

        public void setiZCHD(int moderateActiveTime) {
            this.moderateActiveTime = moderateActiveTime;
        }


        public int getiZCKX() {
            return moderateIdleTime;
        }

        public void setiZCKX(int moderateIdleTime) {
            this.moderateIdleTime = moderateIdleTime;
        }

        public int getiZCYX() {
            return moderateRunningTime;
        }

        public void setiZCYX(int moderateRunningTime) {
            this.moderateRunningTime = moderateRunningTime;
        }

        /**
         * calories is a double, and getAdblRLXH returns the separate String calorieText, which
         * setDblRLXH(12.5) does not touch.
         */
        public double getDblRLXH() {
            return calories;
        }

        public void setDblRLXH(double calories) {
            this.calories = calories;
        }


        /**
         * bmr, activeCalories and idleCalories are not derived from calories; each holds only what
         * its own setter was given.
         */
        public double getDblBMR() {
            return bmr;
        }

        public void setDblBMR(double bmr) {
            this.bmr = bmr;
        }


        public double getDblHDXH() {
            return activeCalories;
        }

        public void setDblHDXH(double activeCalories) {
            this.activeCalories = activeCalories;
        }


        public double getDblKXXH() {
            return idleCalories;
        }

        public void setDblKXXH(double idleCalories) {
            this.idleCalories = idleCalories;
        }


        public String getAiKSSJ() {
            return startTime;
        }

        public void setAiKSSJ(String startTime) {
            this.startTime = startTime;
        }


        public String getAiJSSJ() {
            return endTime;
        }

        public void setAiJSSJ(String endTime) {
            this.endTime = endTime;
        }


        /**
         * activityStatus is free text with no parsing or validation here.
         */
        public String getAiHDZT() {
            return activityStatus;
        }

        public void setAiHDZT(String activityStatus) {
            this.activityStatus = activityStatus;
        }


        public String getAiSJBS() {
            return timeFlag;
        }

        public void setAiSJBS(String timeFlag) {
            this.timeFlag = timeFlag;
        }


        public String getAiBXJL() {
            return walkDistanceText;
        }

        public void setAiBXJL(String walkDistanceText) {
            this.walkDistanceText = walkDistanceText;
        }


        /**
         * The text twin of calories returns null unless setAdblRLXH was called, whatever
         * getDblRLXH holds.
         */
        public String getAdblRLXH() {
            return calorieText;
        }

        public void setAdblRLXH(String calorieText) {
            this.calorieText = calorieText;
        }
    }

    /**
     * Device details read from the bracelet, all kept as Strings; electricQuantity is optional and
     * reads null if it was never set.
     */
    public class BraceletInfo {

        /**
         * 步环时间 String
         */
        private String braceletTime;

        /**
         * 步环当前电量(可选)String
         */
        private String electricQuantity;

        /**
         * 步环软件版本 String
         */
        private String braceletVersion;

        /**
         * 蓝牙版本号 String
         */
        private String bluetoothVersion;


        public String getsBraceletTime() {
            return braceletTime;
        }

        /**
         * The parameter name differs from the field, so no this. prefix is needed here, unlike in
         * the SleepInfo setters.
         */
        public void setsBraceletTime(String sBraceletTime) {
            braceletTime = sBraceletTime;
        }


        public String getsElectricQuantity() {
            return electricQuantity;
        }

        public void setsElectricQuantity(String sElectricQuantity) {
            electricQuantity = sElectricQuantity;
        }


        public String getsBraceletVersion() {
            return braceletVersion;
        }

        public void setsBraceletVersion(String sBraceletVersion) {
            braceletVersion = sBraceletVersion;
        }

        public String getsBluetoothVersion() {
            return bluetoothVersion;
        }

        public void setsBluetoothVersion(String sBluetoothVersion) {
            bluetoothVersion = sBluetoothVersion;
        }
    }

    /**
     * User parameters passed to SetBraceletParam. Values are stored unchecked, so a negative
     * height or weight is kept as given.
     */
    public class BraceletParam {

        /**
         * 步环设置时间(年,月,日,时,分,秒)(必需)String
         */
        private String braceletTime;
        /**
         * 身高 (必需)int
         */
        private int height;

        /***
         * 体重 (必需)double
         */
        private double weight;

        /**
         * 年龄 (可选)int
         */
        private int age;

        /**
         * 性别(0 女,1男)(可选)int
         */
        private int sex;

        /**
         * 跨步长(可选)int
         */
        private int stride;

        /**
         * 当前运动目标(可选)int
         */
        private int currentStepsTarget;


        /**
         * Height is an int while weight is a double, so the caller must round a fractional height
         * before calling setiHeight.
         */
        public int getiHeight() {
            return height;
        }

        public void setiHeight(int height) {
            this.height = height;
        }


        public double getdWeight() {
            return weight;
        }

        public void setdWeight(double weight) {
            this.weight = weight;
        }

        /**
         * braceletTime is the time text to set on the bracelet; its format is described on the
         * field but not checked here.
         */
        public String getsBraceletTime() {
            return braceletTime;
        }

        public void setsBraceletTime(String sBraceletTime) {
            braceletTime = sBraceletTime;
        }

        public int getiAge() {
            return age;
        }

        public void setiAge(int age) {
            this.age = age;
        }

        /**
         * sex is meant to be 0 or 1, but any other int passes through unchanged.
         */
        public int getiSex() {
            return sex;
        }

        public void setiSex(int sex) {
            this.sex = sex;
        }


        public int getiStride() {
            return stride;
        }

        public void setiStride(int stride) {
            this.stride = stride;
        }


        /**
         * An unset stride or step target reads 0, which cannot be told apart from an explicit 0.
         */
        public int getiCurrentStepsTarget() {
            return currentStepsTarget;
        }

        public void setiCurrentStepsTarget(int currentStepsTarget) {
            this.currentStepsTarget = currentStepsTarget;
        }
    }
}
