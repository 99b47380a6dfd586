/*
 * Connects BluetoothService's broadcasts to app code. The receiver is built around one
 * BluetoothListening. On each broadcast it compares the action with BluetoothService's four action
 * constants and calls the matching method with the same context and intent.
 */
package com.raldenex.ryfibluetoothlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

/** Hands BluetoothService's broadcasts to a listener, one method per action. */
public class RyfitBroadcastReceiver extends BroadcastReceiver {

    /**
     * actionDataAvailable gets the unparsed intent; the bytes are in its
     * BluetoothService.EXTRA_DATA extra as spaced hex.
     */
    public interface BluetoothListening {
        void actionGattServicesDiscovered(Context context, Intent intent);

        void actionGattDisconnected(Context context, Intent intent);

        void actionGattConnected(Context context, Intent intent);

        void actionDataAvailable(Context context, Intent intent);
    }

    private final BluetoothListening listening;

    /**
     * listening is not checked for null. A null listener fails only when a matching broadcast
     * arrives.
     */
    public RyfitBroadcastReceiver(BluetoothListening listening) {
        this.listening = listening;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is on the left of equals, so a null action matches nothing. Any other
        // action is ignored without a call.
        if (BluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
            listening.actionGattConnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
            listening.actionGattDisconnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            listening.actionGattServicesDiscovered(context, intent);
        } else if (BluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
            listening.actionDataAvailable(context, intent);
        }
    }
}
