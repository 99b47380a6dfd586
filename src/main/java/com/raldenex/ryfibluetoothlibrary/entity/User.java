/*
 * Holds seven text values set one by one. Nothing here parses or checks them, so the caller
 * decides each value's format.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

/** A user stored in the scale, as BluetoothOpration reads it from the scale's user frames. */
public class User {
    /**
     * Each field stays null until its setter runs, and a later call to the same setter replaces
     * the value.
     */
    private String cmdId;
    private String account;
    private String index;
    private String numericalOder;
    private String height;
    private String age;
    private String sex;

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setNumericalOder(String numericalOder) {
        this.numericalOder = numericalOder;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
