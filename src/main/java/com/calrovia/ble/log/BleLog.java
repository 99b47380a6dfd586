package com.calrovia.ble.log;

import android.util.Log;

/**
 * Console log of the SDK. Level 1 is a warning or failure, 2 a step of a flow, 3 information.
 * Between startTrace and stopTrace every level is printed; otherwise level 3 is left out.
 */
public final class BleLog {
    private static final String TAG = "LSBLE";
    private static volatile boolean tracing;

    private BleLog() {
    }

    public static void log(Object owner, String msg, int level) {
        String name = owner == null ? "" : (owner instanceof Class ? ((Class<?>) owner).getSimpleName()
                : owner.getClass().getSimpleName());
        String text = name + " >> " + msg;
        if (level == 1) {
            Log.w(TAG, text);
        } else if (level == 2) {
            Log.d(TAG, text);
        } else if (tracing) {
            Log.i(TAG, text);
        }
    }

    public static void startTrace() {
        tracing = true;
    }

    public static void stopTrace() {
        tracing = false;
    }
}
