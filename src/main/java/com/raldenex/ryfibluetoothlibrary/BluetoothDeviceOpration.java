package com.raldenex.ryfibluetoothlibrary;

import android.content.Context;

/** The library's device-side handle; the app creates it beside BluetoothOpration and calls nothing on it. */
public class BluetoothDeviceOpration {
    private final Context context;

    public BluetoothDeviceOpration(Context context) {
        this.context = context;
    }
}
