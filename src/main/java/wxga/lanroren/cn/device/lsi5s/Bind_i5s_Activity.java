/*
 * Binds a two-user blood pressure device to one of its user slots for the stored mobile number. On
 * creation it reads that number and the deviceId extra, then asks the app server which slots are
 * taken and disables the ones held by other accounts. Pressing Next with a slot chosen posts a
 * signed bind request. On code 200 it registers the slot with the app server, replaces the local
 * "bp" device record, and opens Wifi_i5s_Activity. userNo, set by the radio group, is the state
 * shared by the click handler and all three network steps.
 */
package wxga.lanroren.cn.device.lsi5s;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Bind_i5s_Activity extends BaseActivity {

    private String deviceId;

    private String mobile = null;
    /**
     * Stays 0 until a radio button is checked, and 0 blocks binding in the click handler. A value
     * of 1 or 2 becomes the slot suffix in deviceId_userNo.
     */
    private int userNo = 0;
    private Button btnNext;
    private RadioButton radioUser1;
    private RadioButton radioUser2;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.imgBack) {
                Bind_i5s_Activity.this.finish();
            } else if (view.getId() == R.id.btnNext) {
                if(userNo == 0){
                    toast("请选择成员进行绑定");
                    return;
                }
                // The progress dialog shown here is removed by the callbacks of the bind request
                // and of confirmBind.
                DialogUtil.showProgressDialog(Bind_i5s_Activity.this,R.anim.progress_circular,"设备绑定中，请稍后...");
                bindDevice();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_i5s);

        if(StatusBarUtil.getSysType(Bind_i5s_Activity.this)!=0)
            StatusBarUtil.transparencyBar(Bind_i5s_Activity.this, findViewById(R.id.relTitleLay),true);

        ShareUtil util = new ShareUtil(this,"WXGAhealth");
        mobile = util.getStringValue("mobile","");
        // Every '*' in the stored number becomes '0' before it is sent in the bind request. A
        // missing value yields the empty default.
        mobile = mobile.replace("*","0");
        deviceId = getIntent().getStringExtra("deviceId");

        initViews();
        // Must follow initViews, because the response handler disables and checks the radio
        // buttons and the Next button found there.
        loadBoundMembers();
    }

    private void initViews() {// RadioButton id: rb_1, rb_2

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("绑定血压计");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        btnNext = (Button) findViewById(R.id.btnNext);
        imgBack.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);

        RadioGroup group = (RadioGroup) findViewById(R.id.radioGp);
        // Only checks of rb_1 or rb_2 change userNo. The setChecked calls in loadBoundMembers also
        // fire this listener, so a slot checked there is picked up as userNo.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_1)
                    userNo = 1;
                else if(checkedId == R.id.rb_2)
                    userNo = 2;
            }
        };
        group.setOnCheckedChangeListener(listener);

        radioUser1 = (RadioButton) findViewById(R.id.rb_1);
        radioUser2 = (RadioButton) findViewById(R.id.rb_2);


    }

    private void bindDevice(){

        JSONObject params = new JSONObject();
        try {
            params.put("deviceId",deviceId);
            params.put("mobile",mobile);
            params.put("userNo",userNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The nonce is an 8-digit number: nextInt(90000000) yields 0..89999999, and adding
        // 10000000 gives 10000000..99999999. The checksum is the SHA-1 of the app id, the app
        // secret, the millisecond timestamp and the nonce, joined in that order. The same
        // timestamp and nonce are also sent as query parameters.
        long timeStamp = System.currentTimeMillis();
        String randomNum = String.valueOf(10000000 + new SecureRandom().nextInt(90000000));
        String rawStr = Constant.LS_APP_ID+Constant.LS_AppSecret+timeStamp+randomNum;
        String url = "https://open.calrovia.com/deviceopenapi_service/device/api/bindDevice?appid="+Constant.LS_APP_ID+"&timestamp="+timeStamp+"&nonce="+randomNum+"&checksum="+ SFEncryptionUtil.SHA_1(rawStr);

        SFAccessQueue.getInstance().setOnJsonHttpCallWithUrl(this, url, String.valueOf(params), "POST", "", new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {

                try {

                    JSONObject jo = (JSONObject) response;

                    // Only code 200 goes on to confirmBind. The finally block still removes the
                    // dialog at that point, even though confirmBind's own request is then running.
                    if (jo.optInt("code") == 200)
                        confirmBind();
                    else
                        toast("绑定失败："+jo.optInt("code"));


                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    DialogUtil.removeDialog(Bind_i5s_Activity.this);

                }

            }

            @Override
            public void onFailure(int update, String error_msg) {
                DialogUtil.removeDialog(Bind_i5s_Activity.this);
                toast("绑定失败："+error_msg);
            }
        });
    }

    private void loadBoundMembers(){
        // Both possible slot ids are queried at once; for example, deviceId "D1" gives
        // "D1_1,D1_2".
        String deviceIds = deviceId+"_1"+","+deviceId+"_2";
        DialogUtil.showProgressDialog(Bind_i5s_Activity.this,R.anim.progress_circular,"努力加载中...");

        String method = "method=2161&guid=" + getGUID() + "&iSBLX=76&asSBBH="+deviceIds;
        SFAccessQueue.getInstance().setOnJsonCall(this, method, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {

                try {

                    JSONObject jo = (JSONObject) response;

                    JSONArray array = jo.optJSONArray("Value");
                    if(array == null)
                        return;
                    // Entries marked SELF belong to the current account and leave their slot
                    // selectable. For any other entry, the slot number is the second '_'-separated
                    // part of SBBH, so "D1_2" disables rb_2.
                    if(array.length() == 2){ //绑定了2位成员
                        for(int i=0; i < array.length();i++){
                            if(!array.getJSONObject(i).optBoolean("SELF")){
                                switch (Integer.parseInt(array.getJSONObject(i).optString("SBBH").split("_")[1])){
                                    case 1:
                                        radioUser1.setEnabled(false);
                                        break;
                                    case 2:
                                        radioUser2.setEnabled(false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // When other accounts hold both slots, nothing is left to choose, so Next
                        // is disabled.
                        if(!radioUser1.isEnabled() && !radioUser2.isEnabled()) {
                            btnNext.setEnabled(false);
                            toast("设备已有2位成员绑定");
                        }

                    }else if(array.length() == 1){
                        // When one slot is held by another account, the free slot is checked,
                        // which also sets userNo through the group listener. Arrays of any other
                        // length, including empty, change nothing.
                        if(!array.getJSONObject(0).optBoolean("SELF")){
                            switch (Integer.parseInt(array.getJSONObject(0).optString("SBBH").split("_")[1])){
                                case 1:
                                    radioUser1.setEnabled(false);
                                    radioUser2.setChecked(true);
                                    break;
                                case 2:
                                    radioUser2.setEnabled(false);
                                    radioUser1.setChecked(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }finally{
                    DialogUtil.removeDialog(Bind_i5s_Activity.this);
                }
            }

            @Override
            public void onFailure(int update, String error_msg) {
                DialogUtil.removeDialog(Bind_i5s_Activity.this);
                toast(error_msg);
            }
        });


    }

    private void confirmBind(){

        // Registers the chosen slot with the app server under the same deviceId_userNo id that
        // loadBoundMembers queries.
        String method = "method=2162&guid=" + getGUID() + "&iSBLX=76&sSBBH="+deviceId+"_"+userNo;
        SFAccessQueue.getInstance().setOnJsonCall(this, method, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {

                try {

                    saveBindAndExit();

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    DialogUtil.removeDialog(Bind_i5s_Activity.this);

                }

            }

            @Override
            public void onFailure(int update, String error_msg) {
                DialogUtil.removeDialog(Bind_i5s_Activity.this);
                toast(error_msg);
            }
        });


    }

    private void saveBindAndExit(){

        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
        final String strTime = formatter.format(new Date(System.currentTimeMillis()));//获取系统时间
        // Starts as true so that a missing earlier "bp" record counts as cleared. An existing
        // record is deleted before the new one is inserted, and its result decides this flag.
        boolean isBeforeUnbind = true;
        if(DataHelper.queryDeviceByCategory(this, "bp") != null)
            isBeforeUnbind =  DataHelper.deleteDeviceByCateGory(this,"bp");

        boolean isSuccess = DataHelper.insertDeviceInfo(this, "LS_i5s血压计", "LSI5S",deviceId+"_"+userNo, "device_8.png", "bp",strTime);

        // The toast, navigation and finish happen only when the insert succeeded and any earlier
        // delete did too. Otherwise the screen stays open with no message.
        if(isSuccess && isBeforeUnbind){
            toast("绑定成功");
            gotoActivity(Wifi_i5s_Activity.class);
            finish();
        }
    }

}
