/*
 * Runs a Bluetooth RFCOMM link to one device: pairing with fixed PINs, connecting on a background
 * thread, and then streaming bytes both ways. After a connect succeeds, startCom starts three
 * threads: one runs SN_ReceiveLib, one drains SN_ReportLib's send ring into the socket, and one
 * reads the socket into SN_ReceiveLib.addRevBuffer. Outcomes are reported as SN_MainMsg messages,
 * not return values, so callers should wait for MSG_CONNECTION_CONNECTED before calling startCom.
 * The socket field and the volatile comRunning flag are shared by these threads, and disconnect
 * clears both on its own thread.
 */
package com.dortano.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.ClsUtils;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class SN_BluetoothConnection {
	/**
	 * Standard Serial Port Profile UUID, used for protocol WL_1 and for the secure socket on older
	 * platforms.
	 */
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter adapter = null;
	/**
	 * Static, so each new instance replaces the context that every instance registers and
	 * unregisters receivers with.
	 */
	private static Context context = null;
	private ConnectThread connectThread = null;
	private BluetoothDevice device = null;
	private Thread pairThread = null;
	private Thread readThread = null;
	private Thread receiveThread = null;
	private Thread reportThread = null;
	private BluetoothSocket socket = null;
	/**
	 * Volatile because the disconnect thread clears it while the report and read loops poll it.
	 */
	private volatile boolean comRunning = false;
	
	/**
	 * Keeps registration to once, because unregisterReceiver throws for a receiver that is not
	 * registered.
	 */
	private boolean receiverRegistered = false;
	
	private class ConnectThread extends Thread {
		@SuppressLint("NewApi")
		@Override
        public void run() {
			try {
				LogUtil.log("SN_BluetoothConnection", "connectThread.run");
				BluetoothSocket s = null;
				// The insecure RFCOMM call exists from API 10; on those versions every protocol
				// but WL_1 uses the custom service UUID.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					UUID uuid = UUID.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");
					if (Consts.protocolVersion == ProtocolVersion.WL_1)
						uuid = sppUuid;
					s = device.createInsecureRfcommSocketToServiceRecord(uuid);
				}
				else
					s = device.createRfcommSocketToServiceRecord(sppUuid);
				LogUtil.log("SN_BluetoothConnection", "connectThread.run connect");
				// Stored before connect() blocks, so disconnect can close this socket while the
				// attempt is still pending.
				socket = s;
				socket.connect();
				// connected
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECTED);
			} catch (Exception e) {
				// Any exception, from socket creation or from connect, ends in
				// MSG_CONNECTION_CONNECT_ERROR.
				LogUtil.log("SN_BluetoothConnection", "connectThread.run Exception:" + e);
				// connection failed
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
			}
        }
    }
	
	public SN_BluetoothConnection(Context ctx, BluetoothAdapter bluetoothAdapter) {
		context = ctx;
		adapter = bluetoothAdapter;
	}
	
	private void registerReceiver() {
		if (!receiverRegistered) {
			context.registerReceiver(connectionReceiver, createIntentFilter());
			receiverRegistered = true;
		}
	}
	
	public void close() {
		if (receiverRegistered) {
			context.unregisterReceiver(connectionReceiver);
			receiverRegistered = false;
		}
	}
	
	private static IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return filter;
	}
	
	/**
	 * Returns false while connectThread is set, even after an earlier attempt has finished; only
	 * stopconnectDevice, or disconnect, clears it.
	 */
	public boolean connectDevice(BluetoothDevice _device) {
		if (connectThread != null) {
			LogUtil.log("SN_BluetoothConnection", "connectThread is Running");
			return false;
		}
		registerReceiver();
		device = _device;
		connectThread = new ConnectThread();
		connectThread.start();
		return true;
	}
	
	/**
	 * Only interrupts the thread and drops the reference; the socket itself is closed by
	 * disconnect.
	 */
	public void stopconnectDevice() {
		if (connectThread != null) {
			connectThread.interrupt();
			connectThread = null;
		}
	}
	
	/**
	 * Tears down on a new thread, so the caller returns at once. Receive processing stops first,
	 * then comRunning goes false so the report and read loops fall out, then threads are
	 * interrupted, and last the streams and socket are closed, which also unblocks a pending read.
	 */
	public void disconnect() {
		new Thread() {
			@Override
            public void run() {
				LogUtil.log("SN_BluetoothConnection", "shutdownClient");
				if (SN_ReceiveLib.isRunning())
					SN_ReceiveLib.stop();

				if (comRunning)
					comRunning = false;
				stopconnectDevice();
				if (pairThread != null) {
					pairThread.interrupt();
					pairThread = null;
				}
				if (receiveThread != null) {
					receiveThread.interrupt();
					receiveThread = null;
				}
				if (reportThread != null) {
					reportThread.interrupt();
					reportThread = null;
				}
				if (readThread != null) {
					readThread.interrupt();
					readThread = null;
				}
				//close the socket
				if	(socket != null) {
					try {
						InputStream is = socket.getInputStream();
						OutputStream os = socket.getOutputStream();
						
						is.close();
						os.close();
						socket.close();
					} catch (IOException e) {
						LogUtil.log("SN_BluetoothConnection", "shutdownClient Exception:" + e);
					}
					// Cleared even when closing failed, so the next connection starts from a null
					// socket.
					socket = null;
				}
            }
		}.start();
	}
	
	/**
	 * Stored in pairThread so disconnect can interrupt it; progress is reported only through
	 * messages.
	 */
	public void pairDevice(final BluetoothDevice target)   {
		pairThread = new Thread() {
 			@Override
            public void run() {
				try {
					registerReceiver();
					int nTryPin = 0;
					LogUtil.log("SN_BluetoothConnection", "pairDevice:" + target.getAddress());
					// At most four bonding attempts: tries 0 and 1 use PIN "0000", tries 2 and 3
					// use "1234". Success ends the loop early and sends no message.
					while (target.getBondState() != BluetoothDevice.BOND_BONDED) {
						if (nTryPin >= 4)
							break;
						String	pinCode;
						if (nTryPin < 2)
							pinCode = "0000";
						else
							pinCode = "1234";
						ClsUtils.setPin(target.getClass(), target, pinCode);
						ClsUtils.createBond(target.getClass(), target);
						nTryPin++;
						// Five seconds give the bond time to settle before the state is checked
						// again.
						Thread.sleep(5000L);
					}
					// pairing failed
					if (target.getBondState() != BluetoothDevice.BOND_BONDED && nTryPin >= 4)
						SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_PAIR_FAILED);
				} catch (Exception e) {
					// Also reached when disconnect interrupts the sleep, so a cancelled pairing
					// reports MSG_CONNECTION_PAIR_FAILED too.
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_PAIR_FAILED);
					LogUtil.log("SN_BluetoothConnection", "setPiN failed:" + e);
				}
            }
		};
   	 	pairThread.start();
	}
	
	/**
	 * Removes the bond of each bonded device that SN_Device.processNewDevice accepts with an rssi
	 * of 0, except the one whose address matches the argument, which stays bonded.
	 */
	public void unpairDevice(final BluetoothDevice device) {
		new Thread() {
			@Override
            public void run() {
				Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
				try {
					LogUtil.log("SN_BluetoothConnection", "unpairDevice");
					if (pairedDevices.size() > 0) {
						for (BluetoothDevice sDevice : pairedDevices) {
							if (SN_Device.processNewDevice(sDevice, 0) == false)
								continue;
							if (!sDevice.getAddress().equals(device.getAddress()))
								ClsUtils.removeBond(sDevice.getClass(), sDevice);
						}
					}
						
				} catch(Exception e) {
					LogUtil.log("SN_BluetoothConnection", "unpairDevice.Exception:" + e);
				}
            }
		}.start();
	}
	
	/**
	 * Apart from logging, only an ACL disconnect does anything, and it sends
	 * MSG_CONNECTION_DEVICE_DISCONNECTED for any device, without checking the address.
	 */
	private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
           
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            	LogUtil.log("SN_BluetoothConnection", "ACTION_ACL_CONNECTED");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				LogUtil.log("SN_BluetoothConnection", "ACTION_ACL_DISCONNECT_REQUESTED");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				LogUtil.log("SN_BluetoothConnection", "ACTION_ACL_DISCONNECTED");
				// device disconnected
	            SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            	BluetoothDevice nDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            	LogUtil.log("SN_BluetoothConnection", "ACTION_BOND_STATE_CHANGED:" + nDevice.getBondState());
			}
        }
    };
	
    /**
     * Does nothing if communication is already running. Message MSG_CONNECTION_START_COM is sent as soon as the three
     * threads are started, not after they confirm anything.
     */
    public void startCom() {
    	if (isComRunning())
    		return;

		receiveThread = new Thread() {
			@Override
            public void run() {
				SN_ReceiveLib.run();
			}
		};
		receiveThread.start();
		
	    reportThread = new Thread() { 
	    	@Override
            public void run() {
	    		// Both pointers are reset when the thread starts, so bytes queued before startCom
	    		// are never sent.
	    		SN_ReportLib.sendAddPointer = 0;
	    		SN_ReportLib.sendProcPointer = 0;
	    		int sendLen = 0;
	    		int procPointer = 0;
	    		int addPointer = 0;
	    		comRunning = true;
	    		while (comRunning)
	    		{
	    			try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    			if (SN_ReportLib.sendProcPointer == SN_ReportLib.sendAddPointer)
	    				continue;
	    			// The add pointer is read once into addPointer, so bytes added during the
	    			// write are left for the next pass. A failed write leaves sendProcPointer
	    			// unchanged, and the same bytes are retried after 10 ms.
	    			procPointer = SN_ReportLib.sendProcPointer;
	    			// send buffer is a ring of 10000 bytes
	    			if (SN_ReportLib.sendProcPointer > SN_ReportLib.sendAddPointer) {
		    			// Wrapped case: with MAX_SEND_BUFFER_LEN 10000, proc 9990 and add 20,
		    			// sendLen = 10000 - 9990 + 20 = 30.
		    			sendLen = SN_ReportLib.MAX_SEND_BUFFER_LEN - SN_ReportLib.sendProcPointer + SN_ReportLib.sendAddPointer;
		    			addPointer = SN_ReportLib.sendAddPointer;
		    		}else {
		    			sendLen = SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer;
		    			addPointer = SN_ReportLib.sendAddPointer;
		    		} 
		    		if (writeBuffer(SN_ReportLib.sendBuffer, procPointer, sendLen))
		    			SN_ReportLib.sendProcPointer = addPointer;
	    		}
			}
		};
	    reportThread.start();
		
		readThread = new Thread() {   
			@Override
            public void run() {
				final int BUFSIZE = 1024;
				int readLength;
				byte[] buffer = new byte[BUFSIZE];
				InputStream in = null;
				
				// Both loop threads set the flag to true; only disconnect sets it to false.
				comRunning = true;
				while (comRunning) {
					// With no socket, the loop shows a toast and the thread ends, without sending
					// any message.
					if (socket == null || !comRunning) {
						EventHandler.getInstance().showToast(context, "没有连接，请先连接设备");
						return;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						in = socket.getInputStream();
					} catch (IOException e) {
						try {
							if (comRunning)
								in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						break;
					}
					try {
						// Blocks until bytes arrive; the count read is passed on to SN_ReceiveLib
						// along with the shared buffer.
						readLength = in.read(buffer);
						SN_ReceiveLib.addRevBuffer(buffer, readLength, null);						
					} catch (IOException e) {
						try {
							if (comRunning)
								in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// On a stream error the stream is closed and the loop exits, but
						// comRunning stays as it was.
						break;
					}
				}
			}
		};
		readThread.start();
		// communication started
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_START_COM);
    }
    
    /**
     * Returns false without writing when there is no socket or communication has stopped, and also
     * on any IOException.
     */
    private boolean writeBuffer(byte[] data, int offset, int length) {
    	if (socket == null || !comRunning) {
    		EventHandler.getInstance().showToast(context, "没有连接，请先连接设备");
    		return false;
    	}
    	try {
    		OutputStream os = socket.getOutputStream();

    		// data wraps around the end of the ring buffer
    		if (offset + length > data.length) {
    			byte[] sBuf = new byte[length];
    			System.arraycopy(data, offset, sBuf, 0, data.length - offset);
    			System.arraycopy(data, 0, sBuf, data.length - offset, offset + length - data.length);
    			os.write(sBuf);
    		} else {
    			os.write(data, offset, length);
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    		return false;
    	}
    	return true;
	}
    
    /**
     * True only when all three threads exist, the flag is set and SN_ReceiveLib reports that it is
     * running.
     */
    public boolean isComRunning() {
    	if (readThread != null && receiveThread != null && reportThread != null && comRunning) {
    		return SN_ReceiveLib.isRunning();
    	}
    	return false;
    }
}
