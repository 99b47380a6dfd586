/*
 * Connects to a Bluetooth device, reads one measurement and saves it to the server. Once
 * BluetoothClient reports STATE_CONNECTED, messageHandler starts a BluetoothReadThread on the
 * socket and then receives that thread's status codes and its final data frame. Systolic,
 * diastolic and pulse values are derived from the frame and uploaded with method 2011. When the
 * screen was launched with HASDataActivity=true, the values are returned to the caller. Otherwise
 * a PG4 value is requested with method 3315 and returned instead.
 */
package wxga.lanroren.cn.device.maibobo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.bluetooth.BTTools;
import cn.lanroren.bluetooth.BluetoothClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Measure_9804_Activity extends BaseActivity {
    /**
     * 启动时请求开启蓝牙，或创建蓝牙客户端并开始搜索设备
     */
    @Override
    public void onStart() {
        super.onStart();
        // Same start-up as in Bind_9804_Activity: request Bluetooth, or create the client once and
        // start discovery. If the user refuses, onActivityResult closes the screen.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, enableRequestCode);
        } else {
            if (null == bluetoothClient) {
                bluetoothClient = new BluetoothClient(Measure_9804_Activity.this, messageHandler, BT_CONNECTION_UUID, DEVICE_NAME_FILTER, "Insecure");
            }
            bluetoothClient.startDiscoveryBluetoothDevice("");
        }
    }
    /**
     * 活动恢复方法
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 活动销毁方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != bluetoothClient) {
            bluetoothClient.onDestoryBTClient();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case enableRequestCode:
                if (resultCode == RESULT_OK) {
                    if (null == bluetoothClient) {
                        bluetoothClient = new BluetoothClient(Measure_9804_Activity.this, messageHandler, BT_CONNECTION_UUID, DEVICE_NAME_FILTER, "Insecure");
                    }
                    bluetoothClient.startDiscoveryBluetoothDevice("");
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 处理蓝牙客户端和通信线程发来的状态消息
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles messages from BluetoothClient and from the reading thread. Because the
            // handler is created on the main thread, the messages run on the UI thread, and the
            // reading thread never touches views itself.
            switch (msg.what) {
                // Connecting to the device
                case BTTools.STATE_CONNECTING:
                    stateText.setText(R.string.Connecting);
                    break;
                // Connected to the request equipment
                case BTTools.STATE_CONNECTED:
                    stateText.setText(R.string.Connected);
                    BluetoothSocket socket = bluetoothClient.getBluetoothSocket();// 连接UUID对应设备service的客户端套接字
                    // A new reading thread is started on each STATE_CONNECTED message, and it
                    // reports back through this same handler.
                    new BluetoothReadThread(socket, messageHandler).start();//开启线程与设备通信
                    break;
                // Discover devices
                case BTTools.DISCONVER_BEGIN:
                    stateText.setText(R.string.Discover_Begin);
                    break;
                // Discovery finished
                case BTTools.DISCONVER_END:
                    stateText.setText(R.string.Discover_End);
                    break;
                // 9805 and 9807 only update the text, while 9806, 9808 and 9809 also disconnect
                // the client.
                case 9805:
                    stateText.setText(R.string.RBP9804_Connect_Reply_Success);
                    break;
                case 9806:
                    stateText.setText(R.string.RBP9804_Connect_Reply_Fail);
                    bluetoothClient.disconnection();
                    break;
                case 9808:
                    stateText.setText(R.string.RBP9804_Start_Reply_Fail);
                    bluetoothClient.disconnection();
                    break;
                case 9807:
                    stateText.setText(R.string.RBP9804_Start_Reply_Success);
                    break;
                case 9809:
                    stateText.setText(R.string.RBP9804_Measure_Fail);
                    bluetoothClient.disconnection();
                    break;
                // Measurement data received
                case BTTools.GET_DATA:
                    stateText.setText("测量结束");
                    // This is the reading thread's buffer holding a 20-byte frame that has passed
                    // its checksum.
                    List<Byte> bytes = (List<Byte>) msg.obj;
                    // Each value is the sum of two signed bytes, masked to the range 0..255.
                    // Example: 0x00 and 0x78 give 0 + 120 = 120. For 0x00 and 0x80 the sum is 0 +
                    // (-128) = -128, and -128 & 0xFF = 128.
                    systolic = (bytes.get(13) + bytes.get(14)) & 0xFF;
                    diastolic = (bytes.get(15) + bytes.get(16)) & 0xFF;
                    pulseRate = (bytes.get(17) + bytes.get(18)) & 0xFF;
                    // The upload runs once per data frame; the reading thread stops after sending
                    // the frame.
                    uploadMeasurement();
                    break;
                // Socket streams unavailable
                case BTTools.CONNECT_FAIL:
                    stateText.setText(R.string.Not_Connected);
                    break;
                // Not connected
                case BTTools.STATE_CONNECTFAILED:
                    stateText.setText(R.string.Not_Connected);
                    break;
                default:
                    break;
            }
        }
    };


    private final static String DEVICE_NAME_FILTER = "BP06D2";
    private final static String BT_CONNECTION_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private TextView stateText;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothClient bluetoothClient = null;
    private final int enableRequestCode = 1;
    private int systolic = 0;
    private int diastolic = 0;
    private int pulseRate = 0;
    private ShareUtil shareUtil;
    /**
     * Set from the HASDataActivity extra. It decides whether back and a successful upload return
     * the measured values, or whether the PG4 request is made.
     */
    private boolean fromDataActivity = false;
    /**
     * Becomes true only after the server accepts the upload, and it is returned to the caller as
     * IsRefresh.
     */
    private boolean dataSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_9804);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        // Preferences file that fetchExtraResult reads birthDay and khxb from.
        shareUtil = new ShareUtil(this, "WXGAhealth");
        fromDataActivity = getIntent().getBooleanExtra("HASDataActivity", false);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            toast(R.string.Unsupport_Bluetooth);
            finish();
        }
        initViews();
    }
    /**
     * 初始化页面布局
     */
    private void initViews() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.RBP9804_Measure);
        stateText = (TextView) findViewById(R.id.txtInfo);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(backClickListener);
    }
    /**
     * 触发点击事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // In this mode, back returns IsRefresh=false together with the current SYS, DIA
                // and PR values, which stay 0 if no frame has arrived.
                if (fromDataActivity) {
                    dataSaved = false;
                    finishWithResult();
                } else {
                    // Without HASDataActivity, back finishes without setting a result, so the
                    // caller receives RESULT_CANCELED.
                    finish();
                }
            }
        }
    };
    /**
     * 返回测量结果并结束页面
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        // IsRefresh carries dataSaved, so the caller can tell a saved measurement from values
        // returned by the back button.
        intent.putExtra("IsRefresh", dataSaved);
        intent.putExtra("SYS", systolic);
        intent.putExtra("DIA", diastolic);
        intent.putExtra("PR", pulseRate);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * 上传数据业务方法
     */
    private void uploadMeasurement() {
        // Example: systolic 120, diastolic 80 and pulse 72 add &SYS=120&DIA=80&PR=72 after the
        // fixed method=2011&iSJLX=2&iSBLX=78&iXM=1 part and the GUID.
        String url = "method=2011&iSJLX=2&iSBLX=78&iXM=1&guid=" + getGUID() + "&SYS=" + systolic + "&DIA=" + diastolic + "&PR=" + pulseRate;
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleUploadSuccess((JSONObject) result);
            }
            public void handleUploadSuccess(JSONObject result) {
                dataSaved = true;
                if (fromDataActivity) {
                    finishWithResult();
                } else {
                    toast(R.string.Save_Success);
                    fetchExtraResult();
                }
            }

            @Override
            public void onFailure(int status, String error) {
                // On failure only a toast appears; dataSaved stays false and the screen stays
                // open.
                toast(error);
            }
        });
    }
    /**
     * 请求PG4结果值并返回
     */
    private void fetchExtraResult() {
        String url;
        // SFDateUtil derives AGE from the stored birthDay, which is also sent unchanged as CSRQ.
        // khxb falls back to 0 when it is not stored.
        String attr = "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "&KHXB=" + shareUtil.getIntValue("khxb", 0) + "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
        url = "method=3315&iPGLB=4&guid=" + getGUID() + attr + "&SYS=" + systolic + "&DIA=" + diastolic + "&PR=" + pulseRate;
        SFAccessQueue.getInstance().setOnJsonCall(Measure_9804_Activity.this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleFetchSuccess((JSONObject) result);
            }
            public void handleFetchSuccess(JSONObject result) {
                try {
                    Intent intent = getIntent();
                    // The server's integer Value is returned as PG4. If Value is missing, the
                    // JSONException is only printed, and the screen stays open without a result.
                    intent.putExtra("PG4", result.getInt("Value"));
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, String error) {
                // A failed PG4 request still returns RESULT_OK, only without PG4, because the
                // measurement was already saved before this request.
                Intent intent1 = getIntent();
                setResult(RESULT_OK, intent1);
                finish();
            }
        });
    }
}
