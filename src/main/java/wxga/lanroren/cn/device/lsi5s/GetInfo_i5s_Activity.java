/*
 * Looks up a blood pressure monitor on the remote device service by the SN code the user types.
 * When the service answers with code 200, it opens Bind_i5s_Activity with the returned deviceId
 * and closes itself. Tapping next shows a progress dialog and calls queryDeviceInfo, which signs
 * the request and posts it through SFAccessQueue. The listener's failure path and its response
 * handler both take that dialog down. The stored "mobile" value is only checked to show a warning:
 * when it is empty, an alert appears whose positive button closes the screen.
 */
package wxga.lanroren.cn.device.lsi5s;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class GetInfo_i5s_Activity extends BaseActivity {
    private EditText editSN;
    /**
     * Set from the "data" object of a successful lookup; only its deviceId is passed on.
     */
    private JSONObject deviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout so the SN field and button stay above the keyboard, and
        // STATE_HIDDEN keeps the keyboard closed until the field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_getinfo_i5s);
        // The title bar is made transparent only when StatusBarUtil reports a nonzero system type.
        if(StatusBarUtil.getSysType(GetInfo_i5s_Activity.this) != 0) {
            StatusBarUtil.transparencyBar(GetInfo_i5s_Activity.this, findViewById(R.id.relTitleLay), true);
        }
        ShareUtil shareUtil = new ShareUtil(this,"WXGAhealth");
        String tel = shareUtil.getStringValue("mobile","");

        initViews();

        //提醒
        if(TextUtils.isEmpty(tel)){
            DialogUtil.showAlertDialog(GetInfo_i5s_Activity.this,R.mipmap.ic_launcher,"提示","缺少手机号，该血压计无法进行绑定！",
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
        ((TextView) findViewById(R.id.txtTitle)).setText("绑定血压计");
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
                // An empty SN stops here with a toast, so queryDeviceInfo never runs without a
                // value.
                if(TextUtils.isEmpty(editSN.getText())){
                    toast("请输入SN码");
                }else{
                    // The listener removes this dialog, either in onFailure or in the finally
                    // block of handleResponse.
                    DialogUtil.showProgressDialog(GetInfo_i5s_Activity.this,R.anim.progress_circular,"设备信息获取中，请稍后...");
                    queryDeviceInfo();
                }
            }
        }
    };

    private static String newNonce() {
        // nextInt(90000000) yields 0 to 89999999, so the nonce is always eight digits, from
        // 10000000 (draw 0) to 99999999 (draw 89999999).
        return String.valueOf(10000000 + new SecureRandom().nextInt(90000000));
    }

    /**
     * 获取设备信息
     */
    private void queryDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            // This screen sends keytype "sn2", whereas Bind_s5_Activity sends "sn" to the same
            // lookup endpoint.
            json.put("keytype", "sn2");
            json.put("value", editSN.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long currentTimeMillis = System.currentTimeMillis();
        String signatureNonce = newNonce();
        // The checksum is the SHA-1 of app id, app secret, timestamp and nonce joined with no
        // separator. The same timestamp and nonce go into the query string so the server can
        // recompute it, and each request takes a fresh pair.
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
                        // Failure only clears the dialog and toasts the message; the user stays
                        // here and can tap next again.
                        DialogUtil.removeDialog(GetInfo_i5s_Activity.this);
                        toast("绑定失败"+message);
                    }

                    public void handleResponse(JSONObject jsonObject){
                        try {
                            // optInt returns 0 when "code" is absent, so only an explicit 200
                            // moves on; any other reply just clears the dialog in finally and
                            // leaves the screen open.
                            if(jsonObject.optInt("code") == 200){
                                // getJSONObject throws when "data" is absent; the catch logs it
                                // and the screen stays open.
                                deviceData = jsonObject.getJSONObject("data");

                                Intent it = new Intent(GetInfo_i5s_Activity.this,Bind_i5s_Activity.class);
                                it.putExtra("deviceId",deviceData.optString("deviceId"));
                                startActivity(it);
                                // Finishing removes this screen from the back stack, so backing
                                // out of the bind screen does not return to the SN entry.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            DialogUtil.removeDialog(GetInfo_i5s_Activity.this);
                        }
                    }
                });
    }
}
