/*
 * A plain holder filled field by field through its setters. It does no parsing, conversion or
 * checking, so each value is whatever text the caller passed, and nothing ties one field to
 * another.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

/** One test record of the scale; every value as the text that BluetoothOpration parses out of its frames. */
public class TestDataInfo {
    /**
     * Every field starts null and stays null until its setter runs, so a getter returns null for
     * any field the caller left unset.
     */
    private String time;
    private String weight;
    private String bmi;
    private String bf;
    private String watrer;
    private String muscle;
    private String bone;
    private String bmr;
    private String sfat;
    private String infat;
    private String bodyage;
    private String ryfitIndex;

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Each setter overwrites the previous value, and a null argument clears it.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getBf() {
        return bf;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    public String getWatrer() {
        return watrer;
    }

    public void setWatrer(String watrer) {
        this.watrer = watrer;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
    }

    public String getBone() {
        return bone;
    }

    public void setBone(String bone) {
        this.bone = bone;
    }

    public String getBmr() {
        return bmr;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public String getSfat() {
        return sfat;
    }

    public void setSfat(String sfat) {
        this.sfat = sfat;
    }

    public String getInfat() {
        return infat;
    }

    public void setInfat(String infat) {
        this.infat = infat;
    }

    public String getBodyage() {
        return bodyage;
    }

    public void setBodyage(String bodyage) {
        this.bodyage = bodyage;
    }

    public void setRyfitIndex(String ryfitIndex) {
        this.ryfitIndex = ryfitIndex;
    }
}
