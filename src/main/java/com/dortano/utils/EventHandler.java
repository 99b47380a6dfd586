/*
 * A lazily created singleton whose one Handler is bound to the main Looper.
 */
package com.dortano.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the SDK's toasts on the main thread, whatever thread asks.
 */
public class EventHandler {
    private static EventHandler instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two threads racing on first use cannot create two instances.
     */
    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public void showToast(final Context context, final String text) {
        // The toast is built inside the posted Runnable, on the main thread, and showToast returns
        // at once.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
