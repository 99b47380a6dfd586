/*
 * Wraps one BluetoothAdapter and one BluetoothGatt connection as a shared instance: it scans for
 * the first device matching a name filter or service UUIDs, connects by address, and reads, writes
 * and subscribes to characteristics. Scan and connection state changes are posted as SFBLETools
 * codes in Message.what to the handler given at creation, while service discovery, read, write and
 * notification results go straight to the ISFBLEGattCallback listener. The expected order is
 * GetInstance, SFBLE_Init returning SFBLE_OK (it sets the adapter the scan methods dereference),
 * an optional scan, SFBLE_Connect, SFBLE_DiscoverServices after the connected event, then
 * characteristic access.
 */
package cn.lanroren.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class SFBLE {
	private Context context;
	private Handler handler;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt gatt;
	
	private BluetoothDevice scannedDevice;
	/**
	 * Volatile because the scan callback and StopLeScan clear it while ScanWaitThread and the
	 * timeout runnable read it on other threads.
	 */
	private volatile boolean scanning = false;
	/**
	 * null means any named device matches, as in a service-UUID scan.
	 */
	private String scanNameFilter = "";
	private boolean findNotified = false;
	
	private ISFBLEGattCallback gattListener;
	
	
	private BluetoothAdapter.LeScanCallback leScanCallback = null;
	
	

	
	

	/**
	 * Below API 18 both callbacks stay null; SFBLE_Init then reports SFBLE_NOT_SUPPORTED there, so
	 * neither is reached.
	 */
	private SFBLE(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			initLeScanCallback();
			initGattCallback();
		}
	}
	
	
	private void initLeScanCallback(){
		leScanCallback = new BluetoothAdapter.LeScanCallback() {
			
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
				String name = device.getName();
				if(name==null || name.length()<=0){
					return;
				}
				// Matches when the device name is a substring of the filter, so one filter string
				// can list several names. For example, filter "ABC-1" matches device "ABC". A
				// service scan has no filter: the adapter only reports devices with the services.
				if(scanNameFilter == null || scanNameFilter.contains(name)){
					// The first match is kept and the scan stopped at once, so later matches are
					// never reported; clearing scanning also ends ScanWaitThread and disarms the
					// pending timeout check.
					scannedDevice = device;
					scanning = false;
					SFBLE_StopLeScan();
					if(findNotified == false){
						postEvent(SFBLETools.SFBLE_FINDDEVICE, null);
					}
				}	
				
			}
		};
		
	}
	
	
	/**
	 * 	单例
	 * @param context
	 * @param handler
	 */
	
	private static SFBLE sharedInstance = null;
	
	/**
	 * Later calls return the existing instance and ignore their context and handler until
	 * SFBLE_UnInit clears it.
	 */
	public static SFBLE GetInstance(Context context, Handler handler){
		if(sharedInstance == null){
			sharedInstance = new SFBLE(context, handler);
		}
		return sharedInstance;
	}
	
	
	public void SFBLE_SetSFBluetoothGattCallback(ISFBLEGattCallback listener){
		this.gattListener = listener;
	}
	
	/**
	 * 	get BluetoothDevice
	 */
	public BluetoothDevice SFBLE_GetBluetoothDevice(){
		return scannedDevice;
	}
	
	
	
	/**
	 * 	init ble
	 */
	public int SFBLE_Init(){
		
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			return SFBLETools.SFBLE_NOT_SUPPORTED;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if(bluetoothManager == null){
				this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
				if(bluetoothManager == null){
					return SFBLETools.SFBLE_NOT_SUPPORTED;
				}
			}
			// The manager is cached after the first success, but the adapter is fetched again on
			// each call; SFBLE_OK needs both present and Bluetooth switched on.
			this.bluetoothAdapter = this.bluetoothManager.getAdapter();
			if(bluetoothAdapter == null){
				return SFBLETools.SFBLE_NOT_SUPPORTED;
			}
			
			if(!bluetoothAdapter.isEnabled()){
				return SFBLETools.SFBLE_NOT_ENABLED;
			}
			
			return SFBLETools.SFBLE_OK;
		} else {
			return SFBLETools.SFBLE_NOT_SUPPORTED;
		}
	}
	
	
	
	
	/**
	 * 	SFBLE_StartLeScan
	 * @param deviceName
	 * @param timeoutSeconds
	 * @param isSycn
	 */
	public int SFBLE_StartLeScan(String deviceName, int timeoutSeconds, boolean isSycn){
		// Clearing the previous device first makes a null result mean nothing matched during this
		// scan.
		scannedDevice = null;
		scanNameFilter = deviceName;
		scanning = true;
		bluetoothAdapter.startLeScan(leScanCallback);
		
		if(isSycn){
			ScanWaitThread scanWaitThread = new ScanWaitThread();
			scanWaitThread.start();
			try {
				// The wait thread ends within about a second of a match clearing scanning; join
				// waits at most timeoutSeconds seconds, and a timeout of 0 waits with no limit
				// until a match.
				scanWaitThread.join(timeoutSeconds*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Stops a scan that outlived the timeout; the calling thread has been blocked for the
			// whole wait.
			SFBLE_StopLeScan();
			if(scannedDevice == null){
				return SFBLETools.SFBLE_NOT_FINDDEVICE;
			}else{
				return SFBLETools.SFBLE_OK;
			}	
		}else{
			// The delayed check fires the timeout event only if no match has cleared scanning by
			// then; a match posts SFBLE_FINDDEVICE instead.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(scanning){
						SFBLE_StopLeScan();
						postEvent(SFBLETools.SFBLE_SCAN_TIMEOUT, null);
					}
				}
			}, timeoutSeconds * 1000);
			return SFBLETools.SFBLE_SCANNING;
		}
	}
	
	/**
	 * 	SFBLE_StartLeScan
	 * @param services
	 * @param timeoutSeconds
	 * @param isSycn
	 */
	public int SFBLE_StartLeScan(UUID[] services, int timeoutSeconds, boolean isSycn){
		scannedDevice = null;
		scanNameFilter = null;
		scanning = true;
		bluetoothAdapter.startLeScan(services, leScanCallback);
		// Same wait and timeout handling as the name-filter overload.
		if(isSycn){
			ScanWaitThread scanWaitThread = new ScanWaitThread();
			scanWaitThread.start();
			try {
				scanWaitThread.join(timeoutSeconds*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SFBLE_StopLeScan();
			if(scannedDevice == null){
				return SFBLETools.SFBLE_NOT_FINDDEVICE;
			}else{
				return SFBLETools.SFBLE_OK;
			}	
		}else{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(scanning){
						SFBLE_StopLeScan();
						postEvent(SFBLETools.SFBLE_SCAN_TIMEOUT, null);
					}
				}
			}, timeoutSeconds * 1000);
			return SFBLETools.SFBLE_SCANNING;
		}
	}
	
	
	
	
	/**
	 * 	SFBLE_StopLeScan
	 */
	public void SFBLE_StopLeScan(){
		scanning = false;
		bluetoothAdapter.stopLeScan(leScanCallback);
	}
	
	
	/**
	 * Polls scanning once a second so that join in a synchronous scan returns soon after a match.
	 */
	private class ScanWaitThread extends Thread{

		@Override
		public void run() {
			while (scanning) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	
	
	/**
	 * Uses the handler's pooled message; obj is set only for a non-null payload, and every caller
	 * in this class passes null.
	 */
	private void postEvent(int c, Object obj){
		Message msg = this.handler.obtainMessage();
		msg.what = c;
		if(obj!=null)
			msg.obj = obj;
		this.handler.sendMessage(msg);
	}	
	
	/**
	 * Address of the last connectGatt call, used to reconnect the existing gatt instead of
	 * creating another.
	 */
	private String deviceAddress;
	/**
	 * 	connectDevice
	 * @param addr
	 */
	public boolean SFBLE_Connect(String addr)
	{
		if (bluetoothAdapter == null || addr == null) {
            return false;
        }
		// Same address with an existing gatt: gatt.connect() asks the stack to reconnect that
		// object.
		if (deviceAddress != null && addr.equals(deviceAddress) && gatt != null) {
        
            if (gatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        
		BluetoothDevice device = null;
		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address, which falls
			// through as a null device and a false result.
			device = bluetoothAdapter.getRemoteDevice(addr);
		} catch (Exception e) {
			// invalid address: treated as no device
		}
		
        if (device == null) {
            return false;
        }
        // autoConnect false makes a direct connection attempt; true here only means the request
        // was issued, and the outcome arrives later as SFBLE_GATT_CONNECTED or
        // SFBLE_GATT_DISCONNECTED on the handler.
        this.gatt = device.connectGatt(this.context, false, this.gattCallback);
        
        deviceAddress = addr;
        return true;        
	}
	
	/**
	 * 	 bt disconnect
	 */
	public void SFBLE_Disconnect(){
		if (bluetoothAdapter == null || gatt == null) {
            return;
        }
		// The gatt object is kept, so a later SFBLE_Connect with the same address reuses it.
		gatt.disconnect();
	}
	
	/**
	 * 	bt close
	 */
	 public void SFBLE_UnInit() {
		 // Clearing the shared instance first means the next GetInstance builds a fresh object
		 // with new callbacks, even when no gatt exists.
		 sharedInstance = null;
		 if (gatt == null) {
	            return;
	        }
		 gatt.close();
     }
	
	 private BluetoothGattCallback gattCallback = null;
	 private void initGattCallback(){
		 // Only connection state goes through the handler; the other callbacks call gattListener
		 // directly on the platform's GATT callback thread, so it must be set before connecting
		 // and must not assume the handler's thread.
		 gattCallback = new BluetoothGattCallback(){

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt,	int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					postEvent(SFBLETools.SFBLE_GATT_CONNECTED, null);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    postEvent(SFBLETools.SFBLE_GATT_DISCONNECTED, null);
                }
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				// Non-success statuses produce no event at all.
				if(status == BluetoothGatt.GATT_SUCCESS)
					gattListener.onReceive(SFBLETools.SFBLE_GATT_SERVICES_DISCOVERED, null);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				if(status == BluetoothGatt.GATT_SUCCESS)
					gattListener.onReceive(SFBLETools.SFBLE_DATA_AVAILABLE, characteristic);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				if(status == BluetoothGatt.GATT_SUCCESS)
					gattListener.onReceive(SFBLETools.SFBLE_COMMAND_WRITE, characteristic);
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				// Notifications use the same code as completed reads, so the listener receives
				// both alike.
				gattListener.onReceive(SFBLETools.SFBLE_DATA_AVAILABLE, characteristic);
			}
		 };
	 }
	 
	 
	 public void SFBLE_ReadCharacteristic(BluetoothGattCharacteristic characteristic) {
	        if (bluetoothAdapter == null || gatt == null) {
	            return;
	        }
	        gatt.readCharacteristic(characteristic);
	    }
	 
	 
	 public void SFBLE_WriteCharacteristic(BluetoothGattCharacteristic characteristic) {
		 if (bluetoothAdapter == null || gatt == null) {
	            return;
	        }
		 gatt.writeCharacteristic(characteristic);
	 }
	 
	 
	 public void SFBLE_SetCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, byte[] descriptorVaue) {
		 if (bluetoothAdapter == null || gatt == null) {
	            return;
	        }
	        // Enabling locally only routes incoming notifications to onCharacteristicChanged; the
	        // remote device starts sending once descriptorVaue is written to its client
	        // configuration descriptor, a step skipped when the characteristic has none.
	        gatt.setCharacteristicNotification(characteristic, enabled);
	        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
	                UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
	        if(descriptor != null){
	        	descriptor.setValue(descriptorVaue);
	        	gatt.writeDescriptor(descriptor);
	        }
	    }
	 
	 
	 public boolean SFBLE_DiscoverServices() {
	        // Returns whether discovery was started; results arrive as
	        // SFBLE_GATT_SERVICES_DISCOVERED, and the service getters below return what has been
	        // discovered by then.
	        return gatt != null && gatt.discoverServices();
	    }
	 
	 public List<BluetoothGattService> SFBLE_GetSupportedGattServices() {
	        if (gatt == null) return null;
	        
	        return gatt.getServices();
	    }
	 
	 public BluetoothGattService SFBLE_GetSupportedGattService(UUID uuid){
		 if(gatt == null) return null;
		 return gatt.getService(uuid);
	 }
	 
	 
	 public  List<BluetoothGattCharacteristic> SFBLE_GetCharacteristics(BluetoothGattService service){
		 if(service == null) return null;
		 return service.getCharacteristics();
	 }
	 
	 public BluetoothGattCharacteristic SFBLE_GetCharacteristic(BluetoothGattService service, UUID uuid){
		 if(service == null) return null;
		 return service.getCharacteristic(uuid);
	 }
	 
	 
}
