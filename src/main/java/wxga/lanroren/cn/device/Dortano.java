/*
 * Adapts a blood glucose meter SDK to the ISFBLEBG interface. The constructor initializes the SDK
 * and registers one reading listener, getBloodGlucoseInfo scans for a matching meter and connects
 * to it, and UnInit disconnects and stops log collection. Control moves through chained SDK
 * callbacks and delayed posts on one Handler: a scan hit, then after 100 ms the scan is cancelled
 * and a connect starts, then 1000 ms after a successful connection the current test data is
 * requested. Readings reach the caller's ISFBLEBGDataCallBack through the listener registered in
 * Init, which also reports device shutdown.
 */
package wxga.lanroren.cn.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import cn.lanroren.ble.bg.ISFBLEBG;
import cn.lanroren.ble.bg.ISFBLEBGDataCallBack;
import cn.lanroren.ble.bg.SFBLEBGEntity;

import com.lidroid.xutils.util.LogcatHelper;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.ProtocolVersion;

import java.util.Date;

import wxga.lanroren.cn.R;

public class Dortano implements ISFBLEBG {

    /**
     * SDK singleton assigned in Init. Every other method dereferences it, so Init must have run
     * first, and the constructor ensures that.
     */
    private SN_MainHandler mainHandler = null;

    //全局接收变量
    private Double bloodGlucose;
    /**
     * Latest reading and its timestamp, overwritten on each current result that the listener
     * registered in Init receives.
     */
    private Date measureTime;

    private BluetoothDevice bluetoothDevice;
    /**
     * A no-arg Handler binds to the Looper of the thread that constructs this object, so the
     * delayed connect and data-read steps run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Limits connecting to the first matching scan result of each getBloodGlucoseInfo call. It is
     * reset to 0 at the start of every call.
     */
    private int connectAttempts = 0;
    private Context context;
    private ISFBLEBGDataCallBack dataCallback;

    public Dortano(Context context, ISFBLEBGDataCallBack callBack) {
        this.dataCallback = callBack;
        this.context = context;

        Init();

    }

    @SuppressLint("NewApi")
    public void getBloodGlucoseInfo(final String mac) {

        connectAttempts = 0;
        mainHandler.searchBlueToothDevice(new SC_BlueToothSearchCallBack() {
            @Override
            public void onBlueToothSeaching(Object o) {
                handleDeviceFound((BlueToothInfo)o);
            }

            public void handleDeviceFound(BlueToothInfo info) {

                // A result qualifies when its name contains "Dortano" and either no MAC was given
                // or the device address matches it ignoring case. A null mac accepts any device
                // with such a name.
                if (info.getName() != null && info.getName().contains("Dortano")
                        && (mac == null || (info.getDevice() != null && mac.equalsIgnoreCase(info.getDevice().getAddress())))) {
                    // TODO 需进一步确定血糖仪的设备前缀

                    bluetoothDevice = info.getDevice();
                    // After the first hit, connectAttempts is 1, so later hits only overwrite
                    // bluetoothDevice and schedule nothing. The runnable reads that field when it
                    // fires 100 ms later, so it connects to the most recently matched device.
                    if (connectAttempts < 1) {
                        connectAttempts ++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainHandler.cancelSearch();//需要取消
                                // 连接设备
                                mainHandler.connectBlueTooth(bluetoothDevice, new SC_BlueToothCallBack() {
                                    @Override
                                    public void onConnectFeedBack(int status) {
                                        // 16 is a connect, 17 a connect error
                                        if (status != 16) {
                                            // Any status other than connected, including the error
                                            // code, is reported as a disconnect, and no data read
                                            // is scheduled.
                                            dataCallback.onDisconnected();
                                            return;
                                        }
                                        dataCallback.onConnectSuccess();

                                        // Waits one second after a successful connection before
                                        // announcing synchronization and requesting the meter's
                                        // current test data.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 数据同步
                                                dataCallback.onState(context.getResources().getString(R.string.Device_Data_synchronization));
                                                // The handlers of this callback do not forward data.
                                                // Values reach dataCallback.onGetBGInfo only through
                                                // handleCurrentResult in the listener registered in
                                                // Init.
                                                mainHandler.readCurrentTestData(new SC_CurrentDataCallBack() {

                                                    @Override
                                                    public void onReceiveSucess(Object o) {
                                                        handleSyncResult((BloodSugarData)o);
                                                    }

                                                    @Override
                                                    public void onReceiveSyncData(Object o) {
                                                        handleSyncData((BloodSugarData)o);
                                                    }

                                                    @Override
                                                    public void onStatusChange(int i) {

                                                    }

                                                    public void handleSyncResult(final BloodSugarData data) {

                                                    }

                                                    public void handleSyncData(final BloodSugarData data) {

                                                    }

                                                });
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }, 100);
                    }

                }
            }
        });


    }

    /**
     * Runs once from the constructor. It starts the BLE service and log capture, obtains the SDK
     * singleton, initializes it with protocol WL_1, and registers the persistent reading listener.
     */
    public void Init() {

        SN_BluetoothLeConnection.getBlueToothBleConnection(context)
                .initBleApplicationService();
        // 开始收集日志
        LogcatHelper.getInstance(context).start();
        mainHandler = SN_MainHandler.getBlueToothInstance();
        mainHandler.initSDK(context,ProtocolVersion.WL_1);

        mainHandler.registerReceiveBloodSugarData(new SC_CurrentDataCallBack() {

            @Override
            public void onReceiveSucess(Object o) {
                handleCurrentResult((BloodSugarData)o);
            }

            @Override
            public void onReceiveSyncData(Object o) {
                handleSyncResult((BloodSugarData)o);
            }

            @Override
            public void onStatusChange(int i) {

                // 5: 设备关机
                if (i == 5)
                    dataCallback.onState(context.getResources().getString(R.string.Device_Shutdown));
            }

            public void handleCurrentResult(final BloodSugarData data) {

                // The SDK value is widened to double. Only the glucose value is copied into a new
                // BloodGlucoseInfos made from the SFBLEBGEntity singleton; measureTime stays in
                // the field and is not passed on.
                bloodGlucose = (double)data.getBloodSugarValue();

                measureTime = data.getCreatTime();

                SFBLEBGEntity.BloodGlucoseInfos bloodGlucoseInfos = SFBLEBGEntity.getInstance().new BloodGlucoseInfos();

                bloodGlucoseInfos.setBG(bloodGlucose);

                dataCallback.onGetBGInfo(bloodGlucoseInfos);

            }

            public void handleSyncResult(final BloodSugarData data) {

            }
        });

    }

    /**
     * Disconnects through the shared SDK handler and stops the log collection started in Init.
     */
    public void UnInit() {

        mainHandler.disconnectDevice();// 断开设备
        // 停止日志
        LogcatHelper.getInstance(context).stop();

    }
}
