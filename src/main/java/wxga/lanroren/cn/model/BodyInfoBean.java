/*
 * Serializable record of body-composition readings and their timestamp, all stored as strings. The
 * fields are public and also have matching getters and setters, so callers may read or write them
 * either way. No parsing or unit conversion happens here, so any numeric value must be parsed by
 * the caller, and every field starts null.
 */
package wxga.lanroren.cn.model;

import java.io.Serializable;

/**
 * 一个人体成分信息，包括:脂肪 体重 BMI  等。
 */
public class BodyInfoBean implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * changes; changing it makes older data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 536187798176330261L;
    public String mFat;      //脂肪率
    public String mWater;      //含水率
    public String mBone;      //骨量
    public String mMuscle;   //肌肉量
    /**
     * mVisceralFat, like the other readings, is a plain string with no range check.
     */
    public String mVisceralFat;
    public String mCalorie;  //代谢热量
    public String mBmi;      //bmi
    public String mWeight;   //体重
    public String mDateTime; //记录时间

    public String getmFat() {
        return mFat;
    }

    public void setmFat(String mFat) {
        this.mFat = mFat;
    }

    public String getmWater() {
        return mWater;
    }

    public void setmWater(String mWater) {
        this.mWater = mWater;
    }

    public String getmBone() {
        return mBone;
    }

    public void setmBone(String mBone) {
        this.mBone = mBone;
    }

    public String getmMuscle() {
        return mMuscle;
    }

    public void setmMuscle(String mMuscle) {
        this.mMuscle = mMuscle;
    }

    public String getmVisceralFat() {
        return mVisceralFat;
    }

    public void setmVisceralFat(String mVisceralFat) {
        this.mVisceralFat = mVisceralFat;
    }

    public String getmCalorie() {
        return mCalorie;
    }

    public void setmCalorie(String mCalorie) {
        this.mCalorie = mCalorie;
    }

    public String getmBmi() {
        return mBmi;
    }

    public void setmBmi(String mBmi) {
        this.mBmi = mBmi;
    }

    public String getmWeight() {
        return mWeight;
    }

    public void setmWeight(String mWeight) {
        this.mWeight = mWeight;
    }

    public String getmDateTime() {
        return mDateTime;
    }

    /**
     * Stores the timestamp string as given; no format is enforced.
     */
    public void setmDateTime(String mDateTime) {

        this.mDateTime = mDateTime;
    }
}
