/*
 * The listener contract, with one method per result. Implementers must supply every method, since
 * the interface declares no defaults.
 */
package com.raldenex.ryfibluetoothlibrary.listener;

import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;

import java.util.List;

/** What BluetoothOpration reports from the scale's replies. */
public interface BluetoothOprationCallback {
    /**
     * These first three take the same Context and Intent pair that
     * RyfitBroadcastReceiver.BluetoothListening's methods receive.
     */
    void onDisconnected(Context context, Intent intent);

    void onConnectSuccess(Context context, Intent intent);

    void onSelectAllUser(Context context, Intent intent, List<User> users);

    void onZero(int status);

    void onReadMacAddress(String mac);

    void onResetScaleParam(int status);

    void onQuitPureGuestMode(int status);

    void onPureGuestMode(int status);

    /**
     * Two overloads share the name onSelectUserScale: one receives records as a list, the other
     * only an int status.
     */
    void onSelectUserScale(List<TestDataInfo> list);

    void onSelectUserScale(int status);

    void onDeleteUserScale(int status);

    void onWeight(int sex, double weight);

    void onTestDataInfo(TestDataInfo info);

    void onGetUserInfo(User user);

    void onUserIsExist(int status);

    void onUpdateUser(int status);

    void onDeleteUser(int status);

    void onCreateNewUser(int status);

    void onWriteNumber(int status);

    void onReadNumber(String number);
}
