/*
 * Holds the profile a scale keeps for one numbered user slot and encodes it into the six-byte
 * user-info command through getBytes. The deviceId and memberId fields are kept for the caller and
 * are not part of that command.
 */
package com.calrovia.ble.bean;

/**
 * User details a weight scale stores for one user slot.
 */
public class WeightUserInfo {
    private String deviceId;
    private String memberId;
    private int userNumber;
    private int sex;
    private int age;
    /**
     * Stored in metres as a float; getBytes converts it to centimetres.
     */
    private float height;
    private int athleteLevel;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getAthleteLevel() {
        return athleteLevel;
    }

    public void setAthleteLevel(int athleteLevel) {
        this.athleteLevel = athleteLevel;
    }

    /**
     * The user-info command: 0x51, user number, sex, age, height in cm, athlete level.
     */
    public byte[] getBytes() {
        // Each value is cast to one byte, so anything above 255 wraps. A height of 1.72 gives
        // Math.round(172.0) = 172, sent as 0xAC, but 2.60 m gives 260, which is sent as 4. Sex,
        // age and athlete level go out as raw ints.
        return new byte[]{0x51, (byte) userNumber, (byte) sex, (byte) age, (byte) Math.round(height * 100), (byte) athleteLevel};
    }

    @Override
    public String toString() {
        return "WeightUserInfo [deviceId=" + deviceId + ", memberId=" + memberId + ", userNumber=" + userNumber + ", sex=" + sex + ", age=" + age + ", height=" + height + ", athleteLevel=" + athleteLevel + "]";
    }
}
