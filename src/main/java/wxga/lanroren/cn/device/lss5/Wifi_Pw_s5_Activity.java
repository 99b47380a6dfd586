/*
 * Configures the scale's Wi-Fi by passing the SSID of the phone's current network and a typed
 * password to LSWifiConfig, then shows the result. initViews shows the current network name and
 * registers configDelegate on the shared LSWifiConfig instance. onDestroy removes both the
 * delegate and any results still queued on handler. A tap on connect needs a password and a live
 * Wi-Fi link, then opens a progress dialog and starts configuration. The posted result closes that
 * dialog and finishes the screen only on Success.
 */
package wxga.lanroren.cn.device.lss5;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.control.fragment.DialogUtil;

import com.calrovia.wificonfig.LSWifiConfig;
import com.calrovia.wificonfig.LSWifiConfigCode;
import com.calrovia.wificonfig.LSWifiConfigDelegate;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Wifi_Pw_s5_Activity extends BaseActivity {
    private TextView wifiNameView;
    private EditText pwEdit;

    static {
        // Loading the native library in the static initialiser makes it present before any
        // LSWifiConfig call from this class.
        System.loadLibrary("LSWifiConfig");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_pw_s5);
        if(StatusBarUtil.getSysType(Wifi_Pw_s5_Activity.this) != 0) {
            StatusBarUtil.transparencyBar(Wifi_Pw_s5_Activity.this, findViewById(R.id.relTitleLay), true);
        }

        initViews();
    }

    private void initViews(){
        ((TextView) findViewById(R.id.txtTitle)).setText("配置WIFI");
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnConnect)).setOnClickListener(clickListener);

        pwEdit = (EditText) findViewById(R.id.edtPw);
        wifiNameView = (TextView) findViewById(R.id.txtWifiName);

        //获取当前wifi名称
        if(isWifiConnected(this)){
            // Read once at start-up, so a later network switch does not change the label; connect
            // still sends the SSID current at tap time.
            wifiNameView.setText(getCurrentSsid());
        }else{
            wifiNameView.setText("未连接任何WIFI");
        }

        LSWifiConfig.shared().setDelegate(configDelegate);
    }

    @Override
    protected void onDestroy() {
        // Clearing the delegate stops the shared instance from reaching this activity. Removing
        // handler's callbacks drops a result posted just before destruction, so it cannot toast or
        // finish a destroyed screen.
        LSWifiConfig.shared().setDelegate(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Built during construction on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){
                finish();
            }else if(v.getId() == R.id.btnConnect){
                if(TextUtils.isEmpty(pwEdit.getText())){
                    toast("请输入WiFi密码");
                }else if(!isWifiConnected(Wifi_Pw_s5_Activity.this)){
                    toast("请先连接WIFI");
                }else{
                    DialogUtil.showProgressDialog(Wifi_Pw_s5_Activity.this,R.anim.progress_circular,"配置WIFI中...");
                    // The SSID sent is the name of the currently connected WiFi network.
                    LSWifiConfig.shared().startConfig(getCurrentSsid(), pwEdit.getText().toString());
                }
            }
        }
    };

    LSWifiConfigDelegate configDelegate = new LSWifiConfigDelegate(){
        @Override
        public void wifiConfigCallBack(LSWifiConfig config, LSWifiConfigCode resultCode) {
            // The callback may come on any thread; posting keeps dialog and toast work on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.removeDialog(Wifi_Pw_s5_Activity.this);
                    if(resultCode == LSWifiConfigCode.Error){
                        toast("配置WIFI出错");
                    }else if(resultCode == LSWifiConfigCode.Success){
                        toast("配置WIFI成功");
                        finish();
                    }else if(resultCode == LSWifiConfigCode.TimeOut){
                        toast("配置WIFI超时");
                    }
                }
            });
        }
    };

    /**
     * 获取当前wifi名称
     */
    private String getCurrentSsid(){
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(this.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // An empty SSID yields ""; otherwise the double quotes Android places around readable
        // names are stripped.
        if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
            return stripQuotes(wifiInfo.getSSID());
        }
        return "";
    }

    //获取wifi连接状态
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi network type is queried, so mobile data alone reads as not connected.
        if (info.isConnected()) {
            return true;
        }
        return false;
    }

    private String stripQuotes(String str) {
        String result = str;
        // Both ends are tested on the unmodified input, so "Office" with its quote characters
        // becomes Office, and a name without quotes is returned as is.
        if (str.startsWith("\"")) {
            result = str.substring(1, str.length());
        }
        if (str.endsWith("\"")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
