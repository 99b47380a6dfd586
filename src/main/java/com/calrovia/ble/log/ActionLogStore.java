package com.calrovia.ble.log;

import android.content.Context;

import com.calrovia.ble.log.report.BleLogRecorder;
import com.calrovia.ble.log.report.bean.BleActionEventType;

/**
 * The action log: each event goes to the console and, once init has given it a context, to the
 * log file that BleLogRecorder keeps.
 */
public class ActionLogStore {
    private static ActionLogStore instance;
    private BleLogRecorder recorder;

    private ActionLogStore() {
    }

    public static synchronized ActionLogStore getInstance() {
        if (instance == null) {
            instance = new ActionLogStore();
        }
        return instance;
    }

    /**
     * Opens the log file under the app's storage and starts a session block in it.
     */
    public synchronized void init(Context context) {
        if (recorder == null && context != null) {
            recorder = new BleLogRecorder(context);
            recorder.recordEvent(BleActionEventType.Start_SDK, true, null, null);
        }
    }

    public void record(String macAddress, BleActionEventType eventType, boolean success, String message, String type) {
        BleLog.log(this, "[" + macAddress + "] " + eventType + " " + (success ? "ok" : "failed") + " " + message, success ? 3 : 1);
        BleLogRecorder current;
        synchronized (this) {
            current = recorder;
        }
        if (current != null && eventType != null) {
            current.recordEvent(eventType, success, message, type);
        }
    }
}
