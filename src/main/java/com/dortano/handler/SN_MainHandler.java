/*
 * Runs a Bluetooth blood-sugar meter session as a single Android Handler. Public methods store
 * caller callbacks and send messages through SN_MainMsg, which setupConnections points at this
 * handler. handleMessage then runs search, pairing, connection, disconnection and automatic
 * reconnection on the handler's thread, and passes meter readings and command replies on to
 * callbacks and broadcasts. Three SN_Timer runnables, each on its own thread and tagged with a
 * tick message code, drive the search timeout, reconnect retries, the BLE connect timeout and
 * periodic upload of stored records. Most state is static, so every caller shares it. initSDK must
 * run before anything else, because it sets the Context, starts the timers and creates the
 * connection objects; close() tears all of these down.
 */
package com.dortano.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.Dao.SC_BloodSuger;
import com.dortano.Exception.DeviceNoAuthenticateException;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CmdCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.Impl.SC_DataCallBack;
import com.dortano.Impl.SC_TimeSetCmdCallBack;
import com.dortano.bluetooth.SN_BluetoothConnection;
import com.dortano.bluetooth.SN_BluetoothScan;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.bluetoothle.SN_BluetoothLeScan;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.services.SN_ReportLib;
import com.dortano.services.SN_ReportTrividiaLib;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Timer;

import java.util.ArrayList;
import java.util.Date;

/**
 * Handler subclass reached through getBlueToothInstance. All of its connection state is kept in
 * static fields, so every caller works on the same session.
 */
public class SN_MainHandler extends Handler {

    /**
     * The extra holds the code from toStatusCode, from 0 for STATE_NON up to 5 for
     * STATE_DISCONNECTING.
     */
    public static final String ACTION_SN_CONNECTION_STATE_CHANGED = "SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED"; // 连接状态改变消息
    public static final String EXTRA_CONNECT_STATUS = "EXTRA_CONNECT_STATUS";

    /**
     * The extra holds the device error code from MSG_COMMUNICATION_ERROR_STATUS, or 255 when the
     * message carries none.
     */
    public static final String ACTION_SN_ERROR_STATE = "SN_mainhandler.ACTION_SN_ERROR_STATE"; // 错误状态改变消息
    public static final String EXTRA_ERROR_STATUS = "EXTRA_ERROR_STATUS";

    /**
     * This class sends 1 (ready), 2 (testing), 254 and 255 (the two shutdown replies) as the
     * extra.
     */
    public static final String ACTION_SN_MC_STATE = "SN_mainhandler.ACTION_SN_MC_STATE"; // 设备状态改变消息
    public static final String EXTRA_MC_STATUS = "EXTRA_MC_STATUS";

    /**
     * Filled by every initSDK overload from TelephonyManager.getDeviceId.
     */
    public static String IMEI = "";

    /**
     * Set by readHistoryDatas; public and static so that it can be reached from outside this
     * class.
     */
    public static SC_DataCallBack<ArrayList<BloodSugarData>> historyCallBack;
    /**
     * Created lazily by getBlueToothInstance.
     */
    private static SN_MainHandler instance = null;

    /**
     * toStatusCode maps these constants to broadcast codes 0 to 5 in declaration order.
     */
    private enum ConnectionState {
        STATE_NON,           // 未连接;
        STATE_SEARCHING,     // 蓝牙搜索;
        STATE_PAIRING,       // 蓝牙配对;
        STATE_CONNECTING,    // 连接中;
        STATE_CONNECTED,     // 已连接;
        STATE_DISCONNECTING  // 正在断开连接;
    }
    /**
     * Static, so it is shared by every caller. setConnectionState() broadcasts changes, but
     * resetConnections() and case MSG_CONNECTION_DEVICE_DISCONNECTED also assign it directly without a broadcast.
     */
    private static ConnectionState state = ConnectionState.STATE_NON;

    /**
     * Decides whether scanning, connecting and disconnecting use the BLE objects or the classic
     * ones. It is written by resolveAdapter, connectBlueTooth, setBleSupported and close.
     */
    private static boolean bleMode;
    /**
     * Set from the target device when MSG_CONNECTION_START_COM arrives. It is cleared by a new
     * search and by a user disconnect; while it is non-null, a dropped link or a failed connect is
     * retried.
     */
    private static String connectedAddress = null;
    private static BluetoothAdapter adapter;
    /**
     * Null until initSDK runs, yet broadcasts, toasts and creation of the classic connection all
     * need it.
     */
    private Context context = null;
    
    /**
     * Counted in ticks of the 1 s timer. It is checked only while autoConnecting is set.
     */
    private static int searchTimeout = 3;
    /**
     * Gates the search timeout in the 1 s tick case, and is cleared when that timeout fires.
     */
    private static boolean autoConnecting ;
    /**
     * Flipped by each MSG_COMMUNICATION_AUTO_SEND_COMMAND and read by the 200 ms tick case.
     */
    private static boolean autoSending ;
    /**
     * Arms a single reconnect attempt, which the 1 s tick case fires and then disarms.
     */
    private static boolean reconnecting;
    /**
     * Written from the upload worker thread and read on the handler thread in the 20 s tick case.
     */
    public static boolean isUploadBusy = false;
    /**
     * True only between a BLE connect request and its reply or timeout.
     */
    private static boolean connectingPending;

    /**
     * Each timer's counter is read in its tick case and reset with setCouter(0), so resets from
     * different cases interfere whenever they share a timer.
     */
    private static SN_Timer tickTimer;
    private static SN_Timer reconnectTimer;
    private static SN_Timer uploadTimer;

    /**
     * The stop methods close the timer, interrupt its thread and null both fields, so the tick
     * cases see null and do nothing.
     */
    private static Thread tickThread;
    private static Thread reconnectThread;
    private static Thread uploadThread;

    private static SN_BluetoothScan classicScan; // 传统蓝牙.搜索
    private static SN_BluetoothConnection classicConnection; // 传统蓝牙.pair及连接
    /**
     * Created on demand in startScan and dropped in stopScan, but only while bleMode is set.
     */
    private static SN_BluetoothLeScan leScan;
    /**
     * Obtained from SN_BluetoothLeConnection.getBlueToothBleConnection and released in
     * resetConnections.
     */
    private static SN_BluetoothLeConnection leConnection;

    /**
     * A lasting listener that gets every reading, every sync record and every status change. Only
     * initSDK and unRegisterReceiveBloodSugarData clear it.
     */
    private static SC_CurrentDataCallBack<BloodSugarData> receiveCallback;
    /**
     * Per-request callbacks. currentDataCallback and timeSetCallback are dropped after their first
     * reply, connectCallback after success code 16, and cmdCallback is kept.
     */
    private SC_BlueToothSearchCallBack<BlueToothInfo> searchCallback;
    private SC_BlueToothCallBack connectCallback;
    private SC_CurrentDataCallBack<BloodSugarData> currentDataCallback;
    private SC_CmdCallBack cmdCallback;
    private SC_TimeSetCmdCallBack timeSetCallback;

    /**
     * Registered by initSDK and unregistered by close or by releaseNetReceiver at the next
     * initSDK.
     */
    private NetReceiver netReceiver;

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread. The first
     * call to getBlueToothInstance must therefore come from a thread with a Looper, and
     * handleMessage runs on that thread.
     */
    private SN_MainHandler() {}

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static SN_MainHandler getBlueToothInstance() {
        if (instance == null) {
            instance = new SN_MainHandler();
        }

        return instance;
    }

    /**
     * Broadcasts the new code, then stores the state. It needs context, so it is only valid after
     * initSDK; STATE_CONNECTED, for example, goes out as 4.
     */
    private void setConnectionState(ConnectionState cs) {
        Intent intent =  new Intent(ACTION_SN_CONNECTION_STATE_CHANGED);
        int status = toStatusCode(cs);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CONNECT_STATUS, status);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
        state = cs;
    }
    
    /**
     * Broadcasts the error code with no change to the connection state.
     */
    private void sendErrorState(int status){
        Intent intent =  new Intent(ACTION_SN_ERROR_STATE);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ERROR_STATUS, status);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
    
    /**
     * Broadcasts a meter status code; the receiveCallback status changes are sent separately by
     * each case.
     */
    private void sendMcState(int status){
        Intent intent =  new Intent(ACTION_SN_MC_STATE);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MC_STATUS, status);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    
    /**
     * 初始化蓝牙 .
     * @throws DeviceNoAuthenticateException 
     * 
     */
    public void initSDK(Context context) throws DeviceNoAuthenticateException {
        // Runs before context is replaced, so a receiver registered by an earlier initSDK is
        // unregistered through the context it was registered with.
        releaseNetReceiver();
        
        this.context = context;
    	receiveCallback = null;
    	// Set before resolveAdapter, which reads the protocol to choose between BLE and classic.
    	Consts.protocolVersion = ProtocolVersion.WL_WEIXIN;
        // resolveAdapter reads this.context, so context must already be assigned.
        adapter = resolveAdapter();
        // getDeviceId needs the phone-state permission; the SecurityException thrown without it
        // ends initSDK before the receiver, timers and connections are set up.
        IMEI = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        SCDataBaseUtils.createDateBaseIfNoExist(context);
        ComponentName comp = new ComponentName(context, SN_BluetoothLeService.class);
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            // Reads meta-data declared on the SN_BluetoothLeService manifest entry. If that
            // service is not declared, NameNotFoundException becomes
            // DeviceNoAuthenticateException.
            ServiceInfo info = pm.getServiceInfo(comp, PackageManager.GET_META_DATA);
            Consts.AccessKey = info.metaData.get("AccessKey") + "";
            Consts.SecretKey = info.metaData.get("SecretKey") + "";
            if(Consts.AccessKey == null || Consts.SecretKey == null){
            	throw new DeviceNoAuthenticateException();
            }
        } catch (PackageManager.NameNotFoundException e) {
        	throw new DeviceNoAuthenticateException();
        }
                                 
        // Listens for connectivity broadcasts for as long as this handler stays initialised.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);        
        netReceiver = new NetReceiver();        
        context.registerReceiver(netReceiver, filter);
        // Restarts the timers and creates whichever connection objects the mode and bleMode call
        // for.
        setupConnections(adapter);

    }
    
    /**
     * 初始化蓝牙.
     */
    public void initSDK(Context context, ProtocolVersion version) throws DeviceNoAuthenticateException {
        // Works the same as the one-argument overload, except that the caller's protocol, rather
        // than WL_WEIXIN, steers resolveAdapter's BLE decision.
        releaseNetReceiver();
        
        this.context = context;
        receiveCallback = null;
        Consts.protocolVersion = version;
        adapter = resolveAdapter();

        IMEI = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        SCDataBaseUtils.createDateBaseIfNoExist(context);
        ComponentName comp = new ComponentName(context, SN_BluetoothLeService.class);
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            ServiceInfo info = pm.getServiceInfo(comp, PackageManager.GET_META_DATA);
            Consts.AccessKey = info.metaData.get("AccessKey") + "";
            Consts.SecretKey = info.metaData.get("SecretKey") + "";
            if(Consts.AccessKey == null || Consts.SecretKey == null){
                throw new DeviceNoAuthenticateException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new DeviceNoAuthenticateException();
        }
                                 
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);        
        netReceiver = new NetReceiver();        
        context.registerReceiver(netReceiver, filter);
        setupConnections(adapter);
    }

    public void initSDK(Context context, ProtocolVersion version, Boolean isBleMode) throws DeviceNoAuthenticateException {
        releaseNetReceiver();
        
        this.context = context;
        receiveCallback = null;
        Consts.protocolVersion = version;
        // With isBleMode false, BLE is forced off after resolveAdapter; with true,
        // resolveAdapter's choice stands and BLE is not forced on.
        adapter = resolveAdapter();
        if(!isBleMode){
        	bleMode = false;
        }
        IMEI = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        SCDataBaseUtils.createDateBaseIfNoExist(context);
        ComponentName comp = new ComponentName(context, SN_BluetoothLeService.class);
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            ServiceInfo info = pm.getServiceInfo(comp, PackageManager.GET_META_DATA);
            Consts.AccessKey = info.metaData.get("AccessKey") + "";
            Consts.SecretKey = info.metaData.get("SecretKey") + "";
            if(Consts.AccessKey == null || Consts.SecretKey == null){
                throw new DeviceNoAuthenticateException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new DeviceNoAuthenticateException();
        }
                                 
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);        
        netReceiver = new NetReceiver();        
        context.registerReceiver(netReceiver, filter);
        setupConnections(adapter);
    }

    
    /** 当前蓝牙可用 .
     */
    public boolean isBlueToothEnable() {
        // False when there is no adapter, so callers need no null check of their own.
        if (adapter != null) {
            if (adapter.isEnabled()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**  超时时间默认3秒 <br>
     * 搜索设备.
     */
    public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> callback) {

        // Three ticks of the 1 s timer; the timeout only ends a search while autoConnecting is
        // set.
        searchCallback =callback;
        searchTimeout = 3;
        startSearch();

    }
    
    /**  <br>
     * 搜索设备.
     */
    public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> callback, int timeout) {

        searchCallback =callback;
        // Compared with num > searchTimeout, so a timeout of 3 ends the search on the first tick
        // whose counter reads 4.
        searchTimeout = timeout;
        startSearch();

    }
    
    /**  <br>
     * 停止搜索.
     */
    public void stopSearch() {

        // Stops the scan on the caller's thread. cancelSearch instead posts a message, so its stop
        // runs on the handler thread and also shows a toast.
        stopScan();

    }
    
    /**  <br>
     * 取消测量数据接收.
     */
    public void unRegisterReceiveBloodSugarData() {

        receiveCallback = null;

    }

    /** <br>
     * 连接设备.
     */
     public void connectBlueTooth(BluetoothDevice deviceInfo,  SC_BlueToothCallBack callback) 
     {
         // Clearing reconnecting keeps the 1 s tick from firing its own connect while this one is
         // in progress.
         connectCallback = callback;
         reconnecting = false; // 停止重连
         
         // In mode 1 or 2, every protocol except WL_1 is re-derived from the device MAC address
         // and handed to the BLE factory.
         if(Consts.mode == 1 || Consts.mode == 2){
             if(!Consts.protocolVersion.equals(ProtocolVersion.WL_1)){
                 Consts.protocolVersion = ProtocolVersion.parseMacAddress(deviceInfo.getAddress()); 
             }             
             SN_BlueToothBleFactory.setProtocolVersion(Consts.protocolVersion);
         }
        // For protocols other than WL_1, the device type parsed from the address decides bleMode;
        // for WL_1 the current bleMode is kept and stored with the device.
        if(Consts.protocolVersion != ProtocolVersion.WL_1){
            boolean isBle = ProtocolVersion.paserDeviceType(Consts.protocolVersion, deviceInfo.getAddress());
            
            if(!isBle){
                bleMode = false;
            } else {
                bleMode = true;
            }
            
            SN_Device.setDevice(deviceInfo, -10, isBle); // 保存搜索到的目标设备
        }
        else {
            SN_Device.setDevice(deviceInfo, -10, bleMode); // 保存搜索到的目标设备
        }

         // The actual connect runs in case MSG_CONNECTION_CONNECT_DEVICE on the handler thread; this call returns before
         // any connection exists.
         SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE); // 向主任务发送连接消息
     }
     
     /**
      * The caller's BLE flag is honoured only when bleMode is already on; otherwise the device is
      * always stored as classic.
      */
     public void connectBlueTooth(BluetoothDevice deviceInfo, boolean isBleDevice,  SC_BlueToothCallBack callback) 
     {
         connectCallback = callback;
         reconnecting = false; // 停止重连

         if(isBleState()){
             SN_Device.setDevice(deviceInfo, -10, isBleDevice); // 保存搜索到的目标设备
         }else {
             SN_Device.setDevice(deviceInfo, -10, false); // 保存搜索到的目标设备
         }

         SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE); // 向主任务发送连接消息
     }
     
     /**  <br>
      * 立即进行测试，获取当前读数，并回调 onReceiveSucess 和 onStatusChange。
      */
    public void readCurrentTestData(SC_CurrentDataCallBack<BloodSugarData> callback) {
        // Unlike receiveCallback, this callback also gets the ready and testing status changes,
        // and is dropped after one reading.
        currentDataCallback = callback;
        // The reading arrives in case MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND and goes to this callback once.
        SN_ReportLib.ReadCurrentDataCmd();
    }
    
     /** <br>
      * 注册测量数据接受通知.
      */
    public void registerReceiveBloodSugarData(SC_CurrentDataCallBack<BloodSugarData> callback) {
    	// Replaces any earlier listener, since only one is kept.
    	receiveCallback = callback;
    }
    
     /**  read history datas
      * 读取单机数据.
      */
    public void readHistoryDatas(SC_DataCallBack<ArrayList<BloodSugarData>> callback) {

        // Stores the callback, then sends the read command straight away on the caller's thread.
        historyCallBack = callback; 
        SN_ReportLib.ReadHistoryDatasCmd();
    }
    
    /**  <br>
     * 清空单机数据.
     */
    public void clearHistory(SC_CmdCallBack callback) {

        // The callback is not cleared after feedback, so later clear-history replies also reach it
        // until it is replaced.
        cmdCallback = callback;
        
        SN_ReportLib.ClearHistoryDatasCmd();
        
    }


    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which happens when close() ran first. netReceiver stays set afterwards.
     */
    private void releaseNetReceiver() {
        if (netReceiver != null && context != null) {
            try {
                context.unregisterReceiver(netReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered by close()
            }
        }
    }

    /**
     * Stopping the timers before starting them keeps a repeated initSDK from leaving the old timer
     * threads running next to the new ones.
     */
    private void setupConnections(BluetoothAdapter btAdapter) {
        try {
            adapter = btAdapter;
            // After this, SN_MainMsg.sendMsg calls anywhere in the code are handled by this
            // instance.
            SN_MainMsg.setHandler(this);

            stopReconnectTimer();
            stopTickTimer();
            stopUploadTimer();

            startReconnectTimer();
            
            startTickTimer();
            
            startUploadTimer();
        	
        	// Modes 1 and 2 need both connection types because connectBlueTooth picks BLE or
        	// classic per device. Other modes create only the type that bleMode selects, and
        	// existing objects are reused.
        	if(Consts.mode == 1 || Consts.mode == 2){
        		if (leConnection == null) {
					leConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
					
				} else {
					LogUtil.log("SN_MainHandler", "BLEConnection has exsit!");
				}
        		if (classicConnection == null)
        			classicConnection = new SN_BluetoothConnection(context,
    						adapter);
        	} else {
        		if (bleMode) {
        			if (leConnection == null) {
        				leConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
        				
        			} else {
        				LogUtil.log("SN_MainHandler", "BLEConnection has exsit!");
        			}
        		} else {
        			if (classicConnection == null)
        				classicConnection = new SN_BluetoothConnection(context,
        						adapter);
        		}
        	}

        } catch (Exception e) {
            // Any failure is logged and swallowed, so initSDK can return with timers or
            // connections only partly set up.
            LogUtil.log("SN_MainHandler", "open.Excption: " + e);
        }
    }
    

    @SuppressLint("NewApi")
    private BluetoothAdapter resolveAdapter() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 仅在指定协议或模式下且系统支持BLE时使用BLE
            if (Consts.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)
                    || Consts.protocolVersion.equals(ProtocolVersion.WL_1)
                    || Consts.protocolVersion.equals(ProtocolVersion.WL_WEIXIN_BLE)
                    || Consts.mode == 1) {
                if (context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    bleMode = true;
                } else {
                    bleMode = false;
                }
            } else {
                bleMode = false;
            }
            BluetoothManager bm = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bm.getAdapter();
        } else {
            bleMode = false;
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter;
    }


     /** <br>
      * 注销蓝牙服务.
      */
     public void close() {
         // Stops any search, tears down timers and connections, clears the target device and BLE
         // flag, and unregisters the receiver. The first exception is printed and every later step
         // is skipped.
         try {
             if (isSearching()) {
                 stopScan();
             }

            // Must run before bleMode is cleared, because resetConnections() chooses which
            // connection to disconnect by bleMode.
            resetConnections();
            SN_Device.clearDevice();
            bleMode = false;
            // A later initSDK tolerates this unregistration, because releaseNetReceiver catches
            // the resulting IllegalArgumentException.
            context.unregisterReceiver(netReceiver);
         } catch (Exception e) {
             System.out.println("Handler close :" + e);
         }
     }
     
    public boolean isConnected() {
        return state == ConnectionState.STATE_CONNECTED;
    }
    
    public boolean isSearching() {
        return state == ConnectionState.STATE_SEARCHING;
    }
    
    /**
     * Pairing counts as connecting, which matters for the 17 feedback in
     * MSG_CONNECTION_CONNECT_ERROR.
     */
    public boolean isConnecting() {
        return (state == ConnectionState.STATE_CONNECTING || state == ConnectionState.STATE_PAIRING);
    }

    public boolean isDisconnecting() {
        return state == ConnectionState.STATE_DISCONNECTING;
    }

    public boolean isIdleState() {
        return state == ConnectionState.STATE_NON;
    }
    
    /**
     * Static, so other components can ask for the transport without an instance.
     */
    public static boolean isBleState() {
        return bleMode;
    }
    
    /**
     * Overrides bleMode directly; the new value applies from the next scan, connect or disconnect.
     */
    public static void setBleSupported(boolean bBleSupported)
    {
    	bleMode = bBleSupported;
    }
 
    
    /**
     * Resets the 1 s counter and leaves the scan itself to MSG_CONNECTION_START_SEARCH on the
     * handler thread. reconnectTimer exists only after initSDK.
     */
    private void startSearch() {

        reconnecting = false;
        reconnectTimer.setCouter(0);
        SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_START_SEARCH);

    }


    public void cancelSearch() {
        SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CANCEL_SEARCH);
    }

    public void disconnectDevice() {
        
        SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DISCONNECT_DEVICE);

    }
    
    /**
     * The reply arrives in MSG_COMMUNICATION_TIMER_SET_COMMAND, which calls this callback once and
     * then drops it.
     */
    public void setMCTime(Date date, SC_TimeSetCmdCallBack callback){
        
        timeSetCallback = callback;
        
        SN_ReportLib.setTimeCmd(date);
    }
    
    /**
     * Code 16 (sent from MSG_CONNECTION_START_COM) ends the callback's life. Code 17 (a connect
     * error) keeps it, so the outcome of a following reconnect is still reported.
     */
    private void notifyConnectFeedback(int code) {
        if (connectCallback != null) {
            connectCallback.onConnectFeedBack(code);
        }
        if (code == 16) {
            connectCallback = null;
        }
    }

    /**
     * This method and the two after it delegate to SN_ReportTrividiaLib on the caller's thread and
     * store no callback.
     */
    public void requestFirstRecord() {

        SN_ReportTrividiaLib.requestFirstRecord();

    }

    public void requestLastRecord() {

        SN_ReportTrividiaLib.requestLastRecord();
    }

    public void requestAllRecord() {
        SN_ReportTrividiaLib.requestALLRecords();
    }
    
    /**
     * Example: STATE_PAIRING gives 2. The initial 0 only remains if no case matches.
     */
    private int toStatusCode(ConnectionState cs) {
        int code = 0;
        switch (cs) {
            case STATE_NON:
                code = 0;
                break;
            case STATE_SEARCHING:
                code = 1;
                break;
            case STATE_PAIRING:
                code = 2;
                break;
            case STATE_CONNECTING:
                code = 3;
                break;
            case STATE_CONNECTED:
                code = 4;
                break;
            case STATE_DISCONNECTING:
                code = 5;
                break;
        }
        return code;
    }

    /**
     * Timers are stopped first, so no tick can reach a connection that is being closed. Both
     * connection objects are then closed and nulled, so setupConnections creates fresh ones.
     */
    private void resetConnections() {

    	stopTickTimer();
        
        stopReconnectTimer();
        
        stopUploadTimer();
        
        // Disconnect is only issued when connected, to the connection matching the current
        // bleMode; both types are then closed and released.
        if (isConnected()) {
            if (!bleMode) {
                if (classicConnection != null) {
                    classicConnection.disconnect();
                }
            } else {
                if (leConnection != null) {
                    leConnection.disconnect();
                }
            }
        }
        if (classicConnection != null) {
            classicConnection.close();
            classicConnection = null;
        }
        if (leConnection != null) {
            leConnection.close();
            leConnection = null;
        }
        state = ConnectionState.STATE_NON;
        
    }

    /**
     * stopScan runs first and broadcasts STATE_NON, so listeners see 0 and then 1. The classic
     * scanner is always rebuilt, because stopScan nulls it; the BLE scanner is given this handler.
     */
    private void startScan() {

        stopScan();
        setConnectionState(ConnectionState.STATE_SEARCHING);
        if (bleMode) {
            if (leScan == null) {
                leScan = new SN_BluetoothLeScan(this, adapter);
            }
            leScan.scanLeDevice(true);
        } else {
            if (classicScan == null)
                classicScan = new SN_BluetoothScan(context);

            classicScan.initial();
            adapter.startDiscovery();
        }
    }

   
    /**
     * The classic scanner is closed whatever bleMode is, while the BLE scan is stopped only in BLE
     * mode. STATE_NON is broadcast in every case, so callers must set any later state after
     * calling it.
     */
    private void stopScan() {
        if (classicScan != null) {
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            classicScan.close();
            classicScan = null;

        }
        if (bleMode) {
            if (leScan != null) {
                leScan.scanLeDevice(false);
                leScan = null;
            }
        }
        setConnectionState(ConnectionState.STATE_NON);
    }
  
    /**
     * Each start builds a new timer and thread, which is why setupConnections stops the old ones
     * first.
     */
    private void startTickTimer() {
        
        tickTimer = new SN_Timer(SN_MainMsg.MSG_TIMER_TICK_200MS);
        tickThread = new Thread(tickTimer);
        tickThread.start();// 将自身Runnable传给Thread;
        
    }

    /**
     * close() ends the timer's loop, and interrupt() wakes it if it is sleeping; nulling the
     * fields makes the 200 ms case stop at its null check.
     */
    private void stopTickTimer() {
        
        if (tickThread != null) {
            if (tickTimer != null) tickTimer.close();
            tickThread.interrupt();
            tickThread = null;
            tickTimer = null;
        }
    }
    
    /**
     * The 1 s counter serves the search timeout, reconnect pacing and the BLE connect timeout.
     */
    private void startReconnectTimer() {

        reconnectTimer = new SN_Timer(SN_MainMsg.MSG_TIMER_TICK_1S);
        reconnectThread = new Thread(reconnectTimer);
        reconnectThread.start();// 将自身Runnable传给Thread;
    }

    /**
     * After this, the 1 s tick case stops at its null check.
     */
    private void stopReconnectTimer() {

        if (reconnectThread != null) {
            if (reconnectTimer != null) reconnectTimer.close();
            reconnectThread.interrupt();
            reconnectThread = null;
            reconnectTimer = null;

        }
    }
    
  /**
   * The counter of this timer paces the upload check in the MSG_TIMER_TICK_20S case.
   */
  private void startUploadTimer() {

      uploadTimer = new SN_Timer(SN_MainMsg.MSG_TIMER_TICK_20S);
      uploadThread = new Thread(uploadTimer);
      uploadThread.start();// 将自身Runnable传给Thread;
  }

  /**
   * After this, the 20 s tick case stops at its null check.
   */
  private void stopUploadTimer() {

      if (uploadThread != null) {
          if (uploadTimer != null) uploadTimer.close();
          uploadThread.interrupt();
          uploadThread = null;
          uploadTimer = null;

      }
  }

    @Override
    public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case SN_MainMsg.MSG_CONNECTION_START_SEARCH: {

		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_START_SEARCH");
		    
		    try {
		    	
		    	// Clearing the address means a manual search also cancels any pending automatic
		    	// reconnect.
		    	connectedAddress = null;  
		    	reconnecting = false; // 停止重连
		        startScan(); // 手动主动搜索
		        
			} catch (Exception e) {
				System.out.println("Hud_MainMsg MSG_CONNECTION_START_SEARCH:" + e);
			}

			break;
		}
		case SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED: {
		    
		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_STARTED");
		    EventHandler eH = EventHandler.getInstance();
		    eH.showToast(context, "\u5f00\u59cb\u641c\u7d22\u8bbe\u5907");
	        break;
		}
		case SN_MainMsg.MSG_CONNECTION_CANCEL_SEARCH: {
		    
		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CANCEL_SEARCH");
		    
		    stopScan();
		    EventHandler eH = EventHandler.getInstance();
		    eH.showToast(context, "\u53d6\u6d88\u641c\u7d22");
		    break;
		}
		// Each device found is passed to searchCallback as it arrives; this class does not filter
		// out duplicates.
		case SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE: {
		    
		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SHOW_NEW_DEVICE");
		    Bundle b = msg.getData();
            BlueToothInfo f = new BlueToothInfo();
            if (b != null) { 
                f =  (BlueToothInfo) b.getSerializable(SN_MainMsg.REVARG_STR);
                
                if(f != null){
                    if(searchCallback != null){
                        searchCallback.onBlueToothSeaching(f);
                    }
                }
            }
            break;
		}
		case SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH: {
		    
		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_FINISH");
		    // Ignored unless a search is still running, so a late finish cannot reset the state of
		    // a connect that has already started.
		    if(isSearching()){
		        stopScan();
		        SN_Device.getDevice();
		    }
            break;
		}
        case SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR: {
            
            LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_ERROR");
            // Feedback 17 is sent only while pairing or connecting.
            if(isConnecting()){
                notifyConnectFeedback(17);
            }
            // The connection for the current bleMode is disconnected and state returns to
            // STATE_NON before the retry decision.
            if (!bleMode) {
                classicConnection.disconnect();
            } else {
                leConnection.disconnect();
            }
            setConnectionState(ConnectionState.STATE_NON);
            // 判断是否是重连
            if(connectedAddress != null){
                // 重连
                reconnecting = true;
                // Restarting the counter at 0 makes the next attempt wait until the 1 s case reads
                // a multiple of 5, such as 5.
                reconnectTimer.setCouter(0);
            }
            else {
                EventHandler eH = EventHandler.getInstance();
                eH.showToast(context, "\u8fde\u63a5\u5f02\u5e38\uff0c\u91cd\u65b0\u641c\u7d22\uff01");
            }
            break;
        }
		case SN_MainMsg.MSG_CONNECTION_CONNECTED: {

		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECTED");
			// Only the classic path posts this; the BLE path reaches MSG_CONNECTION_START_COM without it.
			classicConnection.stopconnectDevice();
			classicConnection.startCom();
			break;
		}
        case SN_MainMsg.MSG_CONNECTION_DISCONNECT_DEVICE: {
            
            LogUtil.log("SN_MainHandler", "MSG_CONNECTION_DISCONNECT_DEVICE");
            
            // Left as STATE_DISCONNECTING so that MSG_CONNECTION_DEVICE_DISCONNECTED later closes
            // the connection.
            setConnectionState(ConnectionState.STATE_DISCONNECTING);
            EventHandler eH = EventHandler.getInstance();
            eH.showToast(context, "\u65ad\u5f00\u8fde\u63a5......");
            if (!bleMode) {
                classicConnection.disconnect();
            } else {
                leConnection.disconnect();
            }
            // Clearing the address and the flag keeps the MSG_CONNECTION_DEVICE_DISCONNECTED that follows from starting a
            // reconnect.
            connectedAddress = null;
            reconnecting = false; // 停止重连
            break;
        }
        case SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED: {
            LogUtil.log("SN_MainHandler", "MSG_CONNECTION_DEVICE_DISCONNECTED");
            // No toast if the state is already STATE_NON, for example after a connect error has
            // reset it.
            if (state != ConnectionState.STATE_NON) {
                EventHandler eH = EventHandler.getInstance();
                eH.showToast(context, "SN\u5df2\u65ad\u5f00\u8fde\u63a5\uff01");
            }

			// Only a device that reached MSG_CONNECTION_START_COM has an address here, so only it is reconnected.
			if (connectedAddress != null) {
			    
			    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_DEVICE_DISCONNECTED connected_device_address != null");
				// 自动重连
				state = ConnectionState.STATE_DISCONNECTING;
				if (!bleMode) {
					classicConnection.disconnect(); // 首先执行断开操作
				} else {
					leConnection.disconnect();
				}
                reconnecting = true; // 开始重连
                reconnectTimer.setCouter(0);
			} 
			
			// True both after a user disconnect (MSG_CONNECTION_DISCONNECT_DEVICE) and on the reconnect path just above, so
			// the connection is closed in both.
			if (isDisconnecting()) { // 仍然是断开状态
				if (!bleMode) {
					classicConnection.close();
				} else {
					leConnection.close();
				}

			}

            // Always ends in STATE_NON, including on the reconnect path, where
            // MSG_CONNECTION_CONNECT_DEVICE later sets a connecting state.
            setConnectionState(ConnectionState.STATE_NON);
            break;
        }
		case SN_MainMsg.MSG_CONNECTION_START_COM: {

		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_START_COM");
			setConnectionState(ConnectionState.STATE_CONNECTED);
			// From here on a dropped link counts as a lost connection and triggers a reconnect.
			connectedAddress = SN_Device.getDevice().getAddress();
			
			EventHandler eH = EventHandler.getInstance();
			eH.showToast(context, "\u5df2\u8fde\u63a5 \uff1a " + SN_Device.getDevice().getName());
			connectingPending = false;
			reconnecting = false; // 停止重连
			notifyConnectFeedback(16);
			// All three counters restart, so reconnect pacing, connect timeout and upload pacing
			// count from the moment of connection.
			tickTimer.setCouter(0); // 流程控制计时清零
			reconnectTimer.setCouter(0); // 重连计时清零
			uploadTimer.setCouter(0); // 上传定时清零
			break;
		}
		case SN_MainMsg.MSG_CONNECTION_PAIR_FAILED: {
		    
		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_PAIR_FAILED");
			// Only disconnects; the connection state is not changed here.
			if (!bleMode) {
				if (classicConnection != null)
					classicConnection.disconnect();
			} else {
                if (leConnection != null)
                    leConnection.disconnect();
            }
			break;
		}
		case SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE: {
		    
		    LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_DEVICE");
			// stopScan broadcasts STATE_NON before the pairing or connecting state is set.
			stopScan();
			if (SN_Device.getDevice() != null) {
				if (!SN_Device.isBleDevice()) {
					if (classicConnection != null) {
						// An unbonded classic device is paired first. A bonded one is connected,
						// and STATE_CONNECTING is broadcast only when a connectCallback is
						// waiting, so an automatic classic reconnect gives no connecting
						// broadcast.
						if (SN_Device.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
							setConnectionState(ConnectionState.STATE_PAIRING);
							classicConnection.pairDevice(SN_Device.getDevice());
						} else {
						    if(connectCallback != null){
						        setConnectionState(ConnectionState.STATE_CONNECTING);
						    }
							classicConnection.connectDevice(SN_Device.getDevice());
						}
					}
				} else {
                     // Also on an automatic reconnect, so that the 15-tick timeout applies.
                     setConnectionState(ConnectionState.STATE_CONNECTING);
				    connectingPending = true;  // 等待连接回复，超时按连接异常处理
					reconnectTimer.setCouter(0);
					leConnection.connect(SN_Device.getDevice().getAddress());
				}

			} else {
                EventHandler eH = EventHandler.getInstance();
                eH.showToast(context, "\u672a\u627e\u5230\u76ee\u6807SN MAC\u5730\u5740\uff0c\u8bf7\u91cd\u8bd5!");
			}
			break;
		}
		case SN_MainMsg.MSG_CONNECTION_BLE_UNSUPPORTED: { // 连接回复成功
			// Clearing the pending flag stops the 15-tick check in the 1 s case from turning this
			// connect into an error.
			connectingPending = false;
			if (reconnectTimer != null) {
				reconnectTimer.setCouter(0); // 重连计时清零
			}
			break;
		}
		case SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND: {
		    // This case and the three after it only log and change no state.
		    LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_SEND_COMMAND" + ":" + msg.getData().getByteArray(SN_MainMsg.REVBUF_STR));
			
			break;
		}
        case SN_MainMsg.MSG_COMMUNICATION_RECEIVE_COMMAND: {
        
            
            break;
        }
		case SN_MainMsg.MSG_COMMUNICATION_REQUEST_SN_VERSION: {
		    LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_REQUEST_HUD_VERSION");

			break;
		}
		case SN_MainMsg.MSG_COMMUNICATION_AUTO_SEND_COMMAND: {
		    LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_AUTO_SEND_COMMAND");

		    // Each message flips auto sending; turning it on resets the 200 ms counter, and does
		    // so only if that timer exists.
		    if (autoSending) {
				autoSending = false;
				
			} else {
			    if(tickTimer != null){
			        tickTimer.setCouter(0);
			        autoSending = true;
			    }
			}
		    break;
		}
		case SN_MainMsg.MSG_TIMER_TICK_200MS: { // 200ms 定时
		    
		    if (tickTimer == null) {
		        break; 
            }
		    
		    int num = tickTimer.getCounter();
		    
		    if (autoSending) {
		        LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_200MS.autoSend");
		        // 1000 ticks of 200 ms is 200 s, after which the counter starts over.
		        if (num >= 1000) { // 持续连接200*1000 ；
		            tickTimer.setCouter(0);
		        }
		    }

			break;
		}
		case SN_MainMsg.MSG_TIMER_TICK_1S: { // 1s 定时
		    
            if (reconnectTimer == null) {
                break; 
            }
            
            // The three checks below read this one counter, and any of them resetting it also
            // restarts the others' counts.
            int num = reconnectTimer.getCounter();
            
            // 搜索超时
            if (isSearching()) {
                // Example: with searchTimeout 3 and autoConnecting set, the search stops once num
                // reads 4.
                if (autoConnecting && num > searchTimeout) {
                    LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S.AutoConnect");
                    autoConnecting = false;
                    stopScan();
                    reconnectTimer.setCouter(0);
                }
            }

            // 重连状态判断
            if (reconnecting && connectedAddress != null) {
                // One attempt per arming, since reconnecting is cleared when it fires; a failed
                // attempt re-arms it through MSG_CONNECTION_CONNECT_ERROR while the address is kept.
                if (num % 5 == 0 && num < 60*60) { // 每5秒连接一次，重连一小时；
                    LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S.Reconnect");
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE);
                    reconnecting = false; // 停止重连;
                    reconnectTimer.setCouter(0);
                }
            }
            // 连接状态判断
            if (connectingPending && isConnecting()) {
                // More than 15 ticks of the 1 s timer, about 15 s, without a MSG_CONNECTION_BLE_UNSUPPORTED reply is treated
                // as a connect error.
                if (num > 15) {
                    LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S.Connecting");
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
                    connectingPending = false;
                    reconnectTimer.setCouter(0);
                }
            }
			break;
		}
        case SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND: {

            LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND");

            // The cast assumes a payload is present; both listeners get the reading followed by
            // status 3.
            BloodSugarData bloodSugarData = (BloodSugarData) msg.getData().getSerializable(SN_MainMsg.REVARG_STR);
            LogUtil.log("SN_MainHandler", bloodSugarData.getCreatTime().toLocaleString() + ":" + String.valueOf(bloodSugarData.getBloodSugarValue())
                    + "\u6e29\u5ea6\uff1a" + String.valueOf(bloodSugarData.getTemperature()));
            

            if (receiveCallback != null) {
            	receiveCallback.onReceiveSucess(bloodSugarData);
            	receiveCallback.onStatusChange(3);
			}
            if(currentDataCallback != null){
                currentDataCallback.onReceiveSucess(bloodSugarData);
                currentDataCallback.onStatusChange(3);
                currentDataCallback = null;
            }
            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND: {

            LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND");

            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND: {

            LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND");

            // Defaults to 0 if the message carries no code.
            int code = msg.getData().getInt(SN_MainMsg.REVARG_STR, 0);
            
            if(cmdCallback != null){
                cmdCallback.onCmdFeedback(code);    
            }

            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND: {

            LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_MODIFY_CODE_COMMAND");
            msg.getData().getInt(SN_MainMsg.REVARG_STR, 0);

            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_TIMER_SET_COMMAND: {
            
            LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_TIMER_SET_COMMAND");
            byte[] datas = msg.getData().getByteArray(SN_MainMsg.REVBUF_STR);
            
            // Adding 100 turns a year counted from 2000 into java.util.Date's years since 1900;
            // the month byte is 1-based and Date months are 0-based, so a month byte of 1 gives 0,
            // January.
            int year = (datas[0]&0xff)+100;    //低字节在前
            int month = (datas[1]&0xff) - 1;
            int day = datas[2]&0xff;
            int hour = datas[3]&0xff;
            int minute = datas[4]&0xff;     

            // The deprecated Date constructor reads these fields in the device's local time zone.
            Date date = new Date(year, month, day, hour, minute);    
            
            if(datas != null){
                if(timeSetCallback != null){
                    timeSetCallback.onTimeSetCmdFeedback(date);  
                    timeSetCallback = null;
                }
            }
            
            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND: {

            LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND");
            int flag = msg.getData().getInt(SN_MainMsg.REVARG_STR, 0);
            
            // A missing flag reads as 0. Flag 0 sends meter code 255 and status 5, flag 1 sends
            // 254 and status 4, and any other value sends nothing.
            if(flag == 0){
                sendMcState(255);
                if(receiveCallback != null){
                    receiveCallback.onStatusChange(5);
                } 
            } else if(flag == 1){
                sendMcState(254);
                if(receiveCallback != null){
                    receiveCallback.onStatusChange(4);
                }                 
            }

            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND: {

            LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_ISCONNECT_COMMAND");
            int state = msg.getData().getInt(SN_MainMsg.REVARG_STR);
            
            break;
        }
		case SN_MainMsg.MSG_COMMUNICATION_READID_COMMAND: {

		    LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_READID_COMMAND");

			break;
		}        
        case SN_MainMsg.MSG_COMMUNICATION_PEEDING: { // 设备就绪
            
            // currentDataCallback is kept here; only the reading clears it.
            if(currentDataCallback != null){
                currentDataCallback.onStatusChange(1);
            }
            sendMcState(1);
            if(receiveCallback != null){
                receiveCallback.onStatusChange(1);
            } 
            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_START_TESTING: { // 设备检测中
            
            // Same as the ready case but with status 2; the pending one-shot callback again stays
            // registered.
            if(currentDataCallback != null){
                currentDataCallback.onStatusChange(2);
            }
            sendMcState(2);
            if(receiveCallback != null){
                receiveCallback.onStatusChange(2);
            } 
            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_ERROR_STATUS: { // 设备错误
            
            // 255 is used when the message carries no code. Code 16 also forces a disconnect
            // through MSG_CONNECTION_DISCONNECT_DEVICE.
            int code = msg.getData().getInt(SN_MainMsg.REVARG_STR, 255);
            sendErrorState(code);
            
            if(code == 16) {
                // 蓝牙设备发生错误，务必断开
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DISCONNECT_DEVICE);
            }
            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_DATA_SYNC:{ // 同步数据
            
            // The acknowledgement with the record's number is sent only when a listener is
            // registered, so without one the meter gets no reply.
            BloodSugarData bloodSugarData = (BloodSugarData) msg.getData().getSerializable(SN_MainMsg.REVARG_STR);
            
            if(receiveCallback != null){
                receiveCallback.onReceiveSyncData(bloodSugarData);
                
                SN_ReportLib.sendSycCmdFeedback(bloodSugarData
                        .getDataNum());// 回复
            }
            
            break;
        }
        case SN_MainMsg.MSG_TIMER_TICK_20S: { // 上传定时

            if (uploadTimer == null) {
                break; 
            }
            
            int num = uploadTimer.getCounter();
            

            // 转存health数据到网络数据库
            if (SCDataBaseUtils.getTokenAndSession() != null
                    && !isUploadBusy) {

                if (num > 9) {
                    uploadTimer.setCouter(0);
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_UPLOAD_DATAS);
                }
            }
            
            
            break;
        }
        case SN_MainMsg.MSG_COMMUNICATION_UPLOAD_DATAS: { // 上传未提交数据
            
            // Cleared once the upload ends or when there is nothing to upload; while it is true
            // the upload timer case sends no further upload.
            isUploadBusy = true;
            (new Thread(new Runnable() {@Override
            public void run() {
                ArrayList<SC_BloodSuger> bloods = SCDataBaseUtils.getUnCommitedDatas();
                
                if (bloods != null && bloods.size() != 0) {
                    AuthenticateUtils
                            .uploadDatas(bloods);
                } else {
                    isUploadBusy = false;
                }
                
            }})).start();
            
            break;
        }
		default:
			break;
		}
	}


	/**
	 * Non-static inner class, so a registered receiver keeps this handler reachable. On each
	 * connectivity broadcast it looks up mobile and Wi-Fi NetworkInfo.
	 */
	public class NetReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = null;
			// A failing mobile lookup is printed and leaves mobInfo null, which makes the method
			// return at the next check.
			try {
				mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Devices that report no mobile network entry stop here before Wi-Fi is checked.
			if (mobNetInfo == null) { 
				return;
			}

			  
			if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) { 
				
	        
			}
		}
	}

    
    public void searchAndConnectDeviceWithMacAddress(String mac) {
    }

} // End of SN_MainHandler
