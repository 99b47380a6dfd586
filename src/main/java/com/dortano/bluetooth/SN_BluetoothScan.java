/*
 * Turns Bluetooth discovery broadcasts into SN_MainMsg messages. Found devices that pass
 * SN_Device.processNewDevice are wrapped in a BlueToothInfo, and discovery start and finish become
 * search messages. Scanning itself is started elsewhere; initial() must be called before any
 * events arrive here, and close() ends them.
 */
package com.dortano.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;

public class SN_BluetoothScan {
	private Context context;
	private boolean scanRegistered = false;
	
	public SN_BluetoothScan(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Guarded by the flag, so repeated calls register the receiver only once.
	 */
	public void initial() {
		if (!scanRegistered) {
			context.registerReceiver(scanReceiver, createIntentFilter());
			scanRegistered = true;
		}
	}
	
	/**
	 * Exceptions from unregistering are only printed, and the flag is cleared either way.
	 */
	public void close() {
		if (scanRegistered) {
			try {
				context.unregisterReceiver(scanReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			scanRegistered = false;
		}
	}
	private IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		return filter;
	}
	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
           
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	BluetoothDevice newDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            	// The RSSI comes from the broadcast extras as a short and is passed both to the
            	// filter and to the message.
            	short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
            	// Devices that the filter rejects are dropped without sending any message.
            	if (!SN_Device.processNewDevice(newDevice, rssi))
            		return;
            	
            	BlueToothInfo bt = new BlueToothInfo();
                bt.setDevice(newDevice);
                bt.setRssi(rssi);
                // The name can be null for devices whose name is not yet known.
                bt.setName(newDevice.getName());
                // new device found
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE, bt);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// scan started
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))	{
				// scan finished
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH);
			}
        }
    };
}
