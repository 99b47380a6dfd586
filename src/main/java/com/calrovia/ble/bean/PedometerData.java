/*
 * Holds one pedometer step record as plain fields, filled by the parser and read by the app.
 */
package com.calrovia.ble.bean;

/**
 * One step record of a pedometer: steps, exercise minutes, kcal, metres and the record time in epoch seconds.
 */
public class PedometerData {
    private String deviceId;
    /**
     * Walk and run steps are kept apart; a total is their sum.
     */
    private int walkSteps;
    private int runSteps;
    private int exerciseTime;
    /**
     * Kept as a double, so fractions of a kcal survive.
     */
    private double calories;
    /**
     * Whole metres.
     */
    private int distance;
    /**
     * Epoch seconds, so a Java Date needs utc * 1000, e.g. 1,000,000,000 gives 1,000,000,000,000
     * ms.
     */
    private long utc;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public void setRunSteps(int runSteps) {
        this.runSteps = runSteps;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }

    public void setExerciseTime(int exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    @Override
    public String toString() {
        return "PedometerData [deviceId=" + deviceId + ", walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", exerciseTime=" + exerciseTime + ", calories=" + calories + ", distance=" + distance + ", utc=" + utc + "]";
    }
}
