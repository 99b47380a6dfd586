/*
 * Connects to a BLE device through a bound service and moves data both ways through one
 * process-wide instance. The service binding supplies the device handle, which connect() needs
 * before it can request a connection. The broadcast receiver turns service events into main-thread
 * messages and queues incoming characteristic bytes to SN_ReceiveLib. startCom() starts a receive
 * thread and a send thread. The send thread drains the SN_ReportLib ring buffer to the write
 * characteristic in 20-byte packets, and disconnect() stops both threads, unregisters the receiver
 * and drops the link.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeConnection {
	private static final String TAG = "SN_BluetoothLeConnection";
	private static final int PER_PACKAGE_LEN = 20;// bytes
	private final static int SEND_DATA_DELAY = 10;// ms

	public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	private Thread procRevBufferThread = null;
	private volatile Thread procSendBufferThread = null;
	private volatile boolean isRunning = false;
	/**
	 * Becomes true once the GATT link is connected or services are discovered, so a later request
	 * failure no longer counts as the device being unsupported.
	 */
	private boolean isBroadCastOpen = false;

	/**
	 * Static and overwritten by every call to the Context overload of the getter, so all instances
	 * share the most recently supplied context.
	 */
	private static Context mContext;
	private IBle mBle;
	private static String mDeviceAddress;
	private static BleGattCharacteristic readCharacteristic;
	private static BleGattCharacteristic writeCharacteristic;
	private static SN_BluetoothLeConnection mConnection = null;
	private SN_BluetoothLeService mService;
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Characteristic bytes are queued together with this UUID so the receive side can tell
			// which characteristic they came from.
			String Uuid = extras.getString("UUID");
			String action = intent.getAction();
			EventHandler.getInstance().showToast(mContext, "SN_BluetoothLeConnection action:" + action);
			if ("com.landatia.sdk.ble.gatt_disconnected".equals(action)) {
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
			} else if ("com.landatia.sdk.ble.characteristic_read".equals(action) || "com.landatia.sdk.ble.characteristic_changed".equals(action)) {
				byte[] value = extras.getByteArray("VALUE");
				if(value != null && value.length > 0){
					SN_ReceiveLib.addRevBuffer(value, value.length, Uuid);
				}
			} else if ("com.landatia.sdk.ble.service_discovered".equals(action)) {
				SN_BlueToothBleFactory factory = SN_BlueToothBleFactory.getInstance(Consts.protocolVersion);
				factory.findServeAndConnectWithType();
				isBroadCastOpen = true;
			} else if ("com.landatia.sdk.ble.device_found".equals(action)) {
				LogUtil.log(TAG, "onServicefound");
			} else if ("com.landatia.sdk.ble.request_failed".equals(action)) {
				// A failure before any connection or discovery event is reported as the device not
				// supporting BLE, along with the address passed to connect().
				if (!isBroadCastOpen)
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_BLE_UNSUPPORTED, mDeviceAddress);
				LogUtil.log(TAG, "onBLE_REQUEST_FAILED");
			} else if ("com.landatia.sdk.ble.not_supported".equals(action)) {
				LogUtil.log(TAG, "onBLEs_NOT_SUPPORTED");
			} else if ("com.landatia.sdk.ble.characteristic_notification".equals(action)) {
			} else if ("com.landatia.sdk.ble.characteristic_indication".equals(action)) {
			} else if ("com.landatia.sdk.ble.characteristic_write".equals(action)) {

			} else if ("com.landatia.sdk.ble.gatt_connected".equals(action)) {
				isBroadCastOpen = true;
			}
		}
	};
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			try {
				mService = ((SN_BluetoothLeService.LocalBinder) service).getService();
				mBle = mService.getBle();

				if (mBle != null) {
					mBle.adapterEnabled();
				}
				EventHandler.getInstance().showToast(mContext, "SN_BluetoothLeConnection onServiceConnected");
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mService = null;
			LogUtil.log(TAG, "onServiceDisconnected");
		}
	};

	public static SN_BluetoothLeConnection getBlueToothBleConnection(Context pContext) {
		mContext = pContext;
		if (mConnection == null) {
			mConnection = new SN_BluetoothLeConnection();
		}
		return mConnection;
	}

	/**
	 * Does not set mContext, so the Context overload must have been called once before binding or
	 * connecting.
	 */
	public static SN_BluetoothLeConnection getBlueToothBleConnection() {
		if (mConnection == null) {
			mConnection = new SN_BluetoothLeConnection();
		}
		return mConnection;
	}

	private SN_BluetoothLeConnection() {
	}

	public IBle getIBle() {
		return this.mBle;
	}

	/**
	 * Returns whether the bind request was accepted, not whether the service is already connected.
	 */
	public boolean initBleApplicationService() {
		Intent gattServiceIntent = new Intent(mContext, SN_BluetoothLeService.class);
		if (!mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
			LogUtil.log(TAG, "connect errer");
			return false;
		}
		return true;
	}

	public void initBleService() {
		mContext.registerReceiver(mBleReceiver, SN_BluetoothLeService.getIntentFilter());
	}

	public boolean connect(String pDeviceAddress) {

		mDeviceAddress = pDeviceAddress;
		// With no device handle yet, the receiver is not registered either, which keeps
		// disconnect()'s unregister guarded by the same check.
		if (mBle == null)
			return false;
		initBleService();
		mBle.requestConnect(mDeviceAddress);
		return true;
	}

	private boolean SendCommand(byte[] pSrcCode) {
		try {
			// Uses the shared characteristic set through setWriteCharacteristic. If none is set,
			// the exception is caught and false is returned, so the send loop keeps the same data
			// and retries it.
			writeCharacteristic.setValue(pSrcCode);
			mBle.requestWriteCharacteristic(mDeviceAddress, writeCharacteristic, "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reports running only if both threads exist, the flag is set and the receive library itself
	 * still reports running.
	 */
	public boolean isComRunning() {
		if (procRevBufferThread == null || procSendBufferThread == null)
			return false;
		if (!isRunning)
			return false;
		return SN_ReceiveLib.isRunning();
	}

	public synchronized void startCom() {
		if (isComRunning())
			return;
		procRevBufferThread = new Thread() {
			@Override
			public void run() {
				SN_ReceiveLib.run();
			}
		};
		procRevBufferThread.start();

		procSendBufferThread = new Thread() {
			@Override
			public void run() {
				// Both ring pointers are reset when the thread starts, so bytes queued before
				// startCom() are discarded.
				SN_ReportLib.sendAddPointer = 0;
				SN_ReportLib.sendProcPointer = 0;

				// A thread that has been replaced by a later startCom() sees it is no longer
				// current and exits.
				while (isRunning && procSendBufferThread == this) {
					try {
						Thread.sleep(SEND_DATA_DELAY);
					} catch (InterruptedException e) {
						// disconnect() interrupts this sleep, so the loop ends without waiting for
						// the next flag check.
						break;
					}

					if (SN_ReportLib.sendProcPointer == SN_ReportLib.sendAddPointer)
						continue;
					int iLen = PER_PACKAGE_LEN;
					int pStart = SN_ReportLib.sendProcPointer;
					int pCur = SN_ReportLib.sendProcPointer;

					// the send buffer is a ring of 10000 bytes; send at most one package up to the wrap point
					if (SN_ReportLib.sendProcPointer > SN_ReportLib.sendAddPointer) {
						// When the tail holds fewer than 20 bytes, only the tail is sent and proc
						// wraps to 0. The bytes at the start of the ring go in the next packet.
						if (SN_ReportLib.MAX_SEND_BUFFER_LEN - SN_ReportLib.sendProcPointer < iLen) {// 一个都不够
							iLen = SN_ReportLib.MAX_SEND_BUFFER_LEN - SN_ReportLib.sendProcPointer;
							pCur = 0;
						} else {// 超过20个
							pCur = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
						}
					} else {
						if (SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer < iLen) {
							iLen = SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer;
							pCur = SN_ReportLib.sendAddPointer;
						} else {// 超过20个
							pCur = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
						}
					}
					byte[] subByteArray = new byte[iLen];
					System.arraycopy(SN_ReportLib.sendBuffer, pStart, subByteArray, 0, iLen);

					if (subByteArray != null && SendCommand(subByteArray)) {
						// The pointer advances only after a write succeeds, so a failed packet is
						// rebuilt from the same start on the next pass.
						SN_ReportLib.sendProcPointer = pCur;
					}

				}
			}
		};

		// Must be set before the send thread starts, otherwise its loop condition fails
		// immediately.
		isRunning = true;
		procSendBufferThread.start();
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_START_COM);
	}

	public synchronized void disconnect() {
		try {
			if (SN_ReceiveLib.isRunning())
				SN_ReceiveLib.stop();
			if (isRunning)
				isRunning = false;

			if (procRevBufferThread != null) {
				procRevBufferThread.interrupt();
				procRevBufferThread = null;
			}
			if (procSendBufferThread != null) {
				procSendBufferThread.interrupt();
				procSendBufferThread = null;
			}
			if (mBle != null) {
				mContext.unregisterReceiver(mBleReceiver);
				mBle.disconnect(mDeviceAddress);
			}
			isBroadCastOpen = false;
		} catch (Exception e) {
			// Any exception, such as one from unregistering the receiver, is logged so the
			// remaining state is not left half reset by a throw.
			LogUtil.log(TAG, "disconnect:" + e);
		}
	}

	/**
	 * Only clears the connection flag. It does not stop the threads or release the link.
	 */
	public void close() {
		if (mContext != null)
			isBroadCastOpen = false;
	}

	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	public void setWriteCharacteristic(BleGattCharacteristic pCharacteristic) {
		writeCharacteristic = pCharacteristic;
	}
}
