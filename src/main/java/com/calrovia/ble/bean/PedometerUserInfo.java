/*
 * Bundles the profile sent to a pedometer: identity fields (device id, MAC address, member id),
 * body measures, age, the goal kind with its weekly step target, and sex. Fields are filled one by
 * one through setters, and nothing is validated or converted on the way in, so every value must
 * already be in the form the reading code expects.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.SexType;

/**
 * User details a pedometer needs: weight in kg, height in m, age, goal and sex.
 */
public class PedometerUserInfo {
    private String deviceId;
    private String macAddress;
    private String memberId;
    /**
     * Both are floats in the units of the class comment, so a height of 1.75 means 1.75 m, not
     * 175.
     */
    private float weight;
    private float height;
    private int age;
    /**
     * The enum fields stay null until set; toString then prints "null", and any code that reads
     * them must handle that case.
     */
    private PedometerTargetState targetState;
    /**
     * A plain int step count; no lower or upper bound is checked here.
     */
    private int weekTargetSteps;
    private SexType userGender;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public PedometerTargetState getTargetState() {
        return targetState;
    }

    public void setTargetState(PedometerTargetState targetState) {
        this.targetState = targetState;
    }

    public int getWeekTargetSteps() {
        return weekTargetSteps;
    }

    public void setWeekTargetSteps(int weekTargetSteps) {
        this.weekTargetSteps = weekTargetSteps;
    }

    public SexType getUserGender() {
        return userGender;
    }

    public void setUserGender(SexType userGender) {
        this.userGender = userGender;
    }

    @Override
    public String toString() {
        return "PedometerUserInfo [deviceId=" + deviceId + ", macAddress=" + macAddress + ", memberId=" + memberId + ", weight=" + weight + ", height=" + height + ", age=" + age + ", targetState=" + targetState + ", weekTargetSteps=" + weekTargetSteps + ", userGender=" + userGender + "]";
    }
}
