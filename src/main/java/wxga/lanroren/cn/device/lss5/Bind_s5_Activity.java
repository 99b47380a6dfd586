/*
 * Binds a body composition scale to the user's phone number with two signed requests and then
 * records it locally. queryDeviceInfo looks the SN up with keytype "sn" and keeps the returned
 * deviceId. Its handleResponse then starts bindDevice, which sends that deviceId, the stored
 * mobile number and userNo 0. On a 200 reply, saveDeviceAndFinish replaces any saved "fat" device
 * with the new one and moves on to Wifi_s5_Activity. Each request has its own progress dialog: the
 * lookup's is removed before the bind's is shown.
 */
package wxga.lanroren.cn.device.lss5;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Bind_s5_Activity extends BaseActivity {
    private EditText editSN;
    /**
     * Filled from the lookup reply and read by bindDevice and saveDeviceAndFinish, so the lookup
     * must finish before either runs.
     */
    private String deviceId;
    private String mobile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_bind_s5);
        if(StatusBarUtil.getSysType(Bind_s5_Activity.this) != 0) {
            StatusBarUtil.transparencyBar(Bind_s5_Activity.this, findViewById(R.id.relTitleLay), true);
        }
        ShareUtil shareUtil = new ShareUtil(this,"WXGAhealth");
        mobile = shareUtil.getStringValue("mobile","");
        // Every "*" becomes "0", so "12***45" turns into "1200045"; bindDevice sends this edited
        // value as mobile.
        mobile = mobile.replace("*","0");

        getIntent();

        initViews();

        //提醒
        if(TextUtils.isEmpty(mobile)){
            DialogUtil.showAlertDialog(Bind_s5_Activity.this,R.mipmap.ic_launcher,"提示","缺少手机号，该体质称无法进行绑定！",
                    false,true,false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    private void initViews(){
        ((TextView) findViewById(R.id.txtTitle)).setText("绑定体质秤");
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        editSN = (EditText) findViewById(R.id.edtSN);
        Button btnNext = (Button) findViewById(R.id.btnNext);

        imgBack.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){
                finish();
            }else if(v.getId() == R.id.btnNext){
                if(TextUtils.isEmpty(editSN.getText())){
                    toast("请输入SN码");
                }else{
                    // This dialog stays up until the lookup listener removes it, in onFailure or
                    // at the start of handleResponse.
                    DialogUtil.showProgressDialog(Bind_s5_Activity.this,R.anim.progress_circular,"正在获取设备信息...");
                    queryDeviceInfo();
                }
            }
        }
    };

    private static String newNonce() {
        // nextInt(90000000) gives 0 to 89999999, so the eight-digit nonce runs from 10000000 to
        // 99999999.
        return String.valueOf(10000000 + new SecureRandom().nextInt(90000000));
    }

    /**
     * 获取设备信息
     */
    private void queryDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("keytype", "sn");
            json.put("value", editSN.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long currentTimeMillis = System.currentTimeMillis();
        String signatureNonce = newNonce();
        // The checksum is the SHA-1 of app id, secret, timestamp and nonce joined with no
        // separator. The timestamp and nonce also go into the URL so the server can recompute it;
        // bindDevice repeats this with its own pair.
        String mComparisonStr = Constant.LS_APP_ID + Constant.LS_AppSecret + currentTimeMillis + signatureNonce;
        String checkSum = SFEncryptionUtil.SHA_1(mComparisonStr);
        SFAccessQueue.getInstance().setOnJsonHttpCallWithUrl(this,"https://open.calrovia.com/deviceopenapi_service/device/api/getDeviceinfo?appid="+Constant
                        .LS_APP_ID+"&timestamp="+currentTimeMillis+"&nonce="+signatureNonce+"&checksum="+checkSum,
                json.toString(),"POST","",new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((JSONObject) data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(Bind_s5_Activity.this);
                        toast("绑定失败"+message);
                    }

                    public void handleResponse(JSONObject jsonObject){
                        // Removing the lookup dialog first means only the bind dialog shown below
                        // is on screen.
                        DialogUtil.removeDialog(Bind_s5_Activity.this);
                        try {
                            // optInt yields 0 when "code" is absent, so any reply other than an
                            // explicit 200 ends here with no dialog and no message.
                            if(jsonObject.optInt("code") == 200){
                                JSONObject data = jsonObject.getJSONObject("data");
                                deviceId = data.optString("deviceId");

                                //绑定设备
                                DialogUtil.showProgressDialog(Bind_s5_Activity.this,R.anim.progress_circular,"设备绑定中，请稍后...");
                                bindDevice();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure clears whatever dialog is showing, since the lookup
                            // one is already gone.
                            DialogUtil.removeDialog(Bind_s5_Activity.this);
                        }
                    }
                });
    }

    /**
     * 绑定
     */
    private void bindDevice() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("mobile", mobile);
            // userNo is fixed at 0, the same number used as the "_0" suffix of the locally stored
            // device id.
            json.put("userNo", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long currentTimeMillis = System.currentTimeMillis();
        String signatureNonce = newNonce();
        String mComparisonStr = Constant.LS_APP_ID + Constant.LS_AppSecret + currentTimeMillis + signatureNonce;
        String checkSum = SFEncryptionUtil.SHA_1(mComparisonStr);
        SFAccessQueue.getInstance().setOnJsonHttpCallWithUrl(this,"https://open.calrovia.com/deviceopenapi_service/device/api/bindDevice?appid="+Constant
                        .LS_APP_ID +"&timestamp="+currentTimeMillis+"&nonce="+signatureNonce+"&checksum="+checkSum,
                json.toString(),"POST","",new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((JSONObject) data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the bind dialog goes and the message is toasted; tapping next
                        // again repeats both the lookup and the bind.
                        DialogUtil.removeDialog(Bind_s5_Activity.this);
                        toast("绑定失败：" + message);
                    }

                    public void handleResponse(JSONObject jsonObject){
                        try {
                            // Only an explicit 200 saves the device, and finally removes the bind
                            // dialog on every path, including after saveDeviceAndFinish has called
                            // finish.
                            if(jsonObject.optInt("code") == 200){
                                saveDeviceAndFinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            DialogUtil.removeDialog(Bind_s5_Activity.this);
                        }
                    }
                });
    }

    /**
     * 设备保存
     */
    private void saveDeviceAndFinish(){
        // Two-digit year, month and day of the binding moment, passed to insertDeviceInfo as
        // lastTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        String lastTime = sdf.format(new Date(System.currentTimeMillis()));
        // Starts true so that, with no earlier scale saved, the outcome depends on the insert
        // alone.
        boolean delete = true;

        //判断重复性
        if(DataHelper.queryDeviceByCategory(Bind_s5_Activity.this,"fat") != null){
            delete = DataHelper.deleteDeviceByCateGory(Bind_s5_Activity.this,"fat");
        }

        // The insert runs before delete is tested, so the new row is written even when deleting
        // the old one returned false. The toast and the move to Wi-Fi setup need both steps to
        // succeed; otherwise the screen stays open with no message.
        if(DataHelper.insertDeviceInfo(Bind_s5_Activity.this,"LS_S5体质秤","LS_S5",deviceId + "_0","device_10.png","fat",lastTime)
                && delete){
            toast("绑定成功");

            gotoActivity(Wifi_s5_Activity.class);
            finish();
        }
    }
}
