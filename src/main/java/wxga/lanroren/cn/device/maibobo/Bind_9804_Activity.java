/*
 * Finds and connects to a Bluetooth device and returns its address to the caller. onStart either
 * asks the user to turn Bluetooth on, or creates a BluetoothClient once and starts discovery.
 * onActivityResult repeats that second branch when the user agrees to enable Bluetooth, and closes
 * the screen when the user refuses. BluetoothClient reports progress through messageHandler, which
 * updates the status text. On STATE_CONNECTED the device address is returned with RESULT_OK and
 * the screen finishes, and onDestroy releases the client.
 */
package wxga.lanroren.cn.device.maibobo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.bluetooth.BTTools;
import cn.lanroren.bluetooth.BluetoothClient;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Bind_9804_Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_9804);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        // getDefaultAdapter returns null on hardware without Bluetooth; in that case a toast is
        // shown and the screen is finished.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            toast(R.string.Unsupport_Bluetooth);
            finish();
        }
        //初始化布局
        initViews();
    }
    /**
     * 启动时请求开启蓝牙，或创建蓝牙客户端并开始搜索设备
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, so discovery restarts on every
        // return while Bluetooth is on.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, enableRequestCode);
        } else {
            // The client is created only once and reused across restarts; onDestroy is where it is
            // torn down.
            if (null == bluetoothClient) {
                bluetoothClient = new BluetoothClient(this, messageHandler, BT_CONNECTION_UUID, DEVICE_NAME_FILTER, "Insecure");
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
     * 重写活动销毁方法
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
            // enableRequestCode can serve as a case label because it is a final int field
            // initialized with a constant.
            case enableRequestCode:
                if (resultCode == RESULT_OK) {
                    if (null == bluetoothClient) {
                        bluetoothClient = new BluetoothClient(this, messageHandler, BT_CONNECTION_UUID, DEVICE_NAME_FILTER, "Insecure");
                    }
                    bluetoothClient.startDiscoveryBluetoothDevice("");
                } else {
                    // Refusing to enable Bluetooth closes the screen without setting a result, so
                    // the caller receives RESULT_CANCELED.
                    finish();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 处理蓝牙客户端发来的状态消息
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connecting to the device
                case BTTools.STATE_CONNECTING:
                    stateText.setText(R.string.Connecting);
                    break;
                // Connected to the request equipment
                case BTTools.STATE_CONNECTED:
                    stateText.setText(R.string.Connected);
                    bluetoothClient.getBluetoothSocket();
                    String address = bluetoothClient.getDeviceAddress();
                    Intent intent = getIntent();
                    // The connected device's address is returned to the caller under the "Address"
                    // key of the launch intent.
                    intent.putExtra("Address", address);
                    setResult(RESULT_OK, intent);
                    finish();

                    break;
                // Discover devices
                case BTTools.DISCONVER_BEGIN:
                    stateText.setText(R.string.Discover_Begin);
                    break;

                // Discovery finished
                case BTTools.DISCONVER_END:
                    stateText.setText(R.string.Discover_End);
                    break;

                // Pairing with the device
                case BTTools.PAIR_ING:
                    stateText.setText(R.string.Pair_Ing);
                    break;

                // Not connected
                case BTTools.STATE_CONNECTFAILED:
                    stateText.setText(R.string.Not_Connected);
                    // Only a failed connection hides the progress bar. The other states change the
                    // text and leave the bar as it is.
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 声明变量并添加默认参数
     */
    private final static String DEVICE_NAME_FILTER = "BP06D2";
    /**
     * The standard Serial Port Profile UUID, used for an RFCOMM serial link.
     */
    private final static String BT_CONNECTION_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private TextView stateText;
    private ProgressBar progressBar = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothClient bluetoothClient = null;
    private final int enableRequestCode = 1;
    private BluetoothReadThread protocolThread = null;

    /**
     * 初始化页面布局
     */
    private void initViews() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.RBP9804_Bind);
        stateText = (TextView) findViewById(R.id.txtInfo);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        imgBack.setOnClickListener(backClickListener);
    }
    /**
     * 活动触发点击事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };
}
