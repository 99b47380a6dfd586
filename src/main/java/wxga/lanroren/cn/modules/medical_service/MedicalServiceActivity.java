/*
 * Shows the medical-service menu, where three rows open WebViewActivity with a fixed address in
 * the "url" extra, and taps on two rows are logged to MobclickAgent. Online consulting takes a
 * longer path. On Android 6.0 and later it first goes through PermissionsUtil with request code 4,
 * and either proceeds at once or resumes from onRequestPermissionsResult. startOnlineConsulting
 * then sends a logged-in user's guid to the server (method 4030), which returns the page address
 * to open in ExternalH5WebViewActivity. A user who is not logged in is sent to LoginActivity
 * instead.
 */
package wxga.lanroren.cn.modules.medical_service;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.sys.LoginActivity;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.web.ExternalH5WebViewActivity;
import wxga.lanroren.cn.web.WebViewActivity;

public class MedicalServiceActivity extends BaseActivity {
    private TextView titleText;
    private ImageView backButton;
    private LinearLayout registrationLayout, diseaseGuidanceLayout, onlineConsultingLayout,
            healthAdviserLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_service);

        if (StatusBarUtil.getSysType(MedicalServiceActivity.this)!= 0 ) {
            StatusBarUtil.transparencyBar(MedicalServiceActivity.this, findViewById(R.id.relTitleLay), true);
        }

        initViews();
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.txtTitle);
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        registrationLayout = (LinearLayout)findViewById(R.id.llRegistration);
        registrationLayout.setOnClickListener(clickListener);
        diseaseGuidanceLayout = (LinearLayout)findViewById(R.id.llDiseaseGuidance);
        diseaseGuidanceLayout.setOnClickListener(clickListener);
        onlineConsultingLayout = (LinearLayout)findViewById(R.id.llOnlineConsulting);
        onlineConsultingLayout.setOnClickListener(clickListener);
        healthAdviserLayout = (LinearLayout)findViewById(R.id.llHealthAdviser);
        healthAdviserLayout.setOnClickListener(clickListener);

        titleText.setText(R.string.medical_service);

    }



    /**
     * Unlike the other fields this listener is package-private; initViews attaches it to the back
     * arrow and all four rows.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                MedicalServiceActivity.this.finish();
            }
            else if (view.getId() == R.id.llRegistration) {
                Intent intent = new Intent(MedicalServiceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.guahao.com/expert/fastorder");
                startActivity(intent);
            }
            else if    (view.getId() == R.id.llDiseaseGuidance) {
                Intent intent = new Intent(MedicalServiceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://wx.wy.guahao.com/guide/disease");
                startActivity(intent);
            }
            else if (view.getId() == R.id.llOnlineConsulting) {

                // When requestActivityPermission returns true the consult starts at once;
                // otherwise it starts only if the later permission callback reports every
                // permission granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 版本大于等于6.0，就要申请权限
                    if (PermissionsUtil.requestActivityPermission(MedicalServiceActivity.this, 4)) {
                        startOnlineConsulting();
                    }
                } else { // 如果小于6.0，就默认给授权了
                    startOnlineConsulting();
                }

                // Logged on every tap of this row, even when the permission request is still
                // pending or is later refused.
                MobclickAgent.onEvent(MedicalServiceActivity.this,"Home_OnlineConsulting");
            }
            else if    (view.getId() == R.id.llHealthAdviser) {
                Intent intent = new Intent(MedicalServiceActivity.this, WebViewActivity.class);
                intent.putExtra("url", Constant.ZNWZ);
                startActivity(intent);
                MobclickAgent.onEvent(MedicalServiceActivity.this,"Home_IntelligentConsultant");
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 4 is handled here, and it must match the code used in the click
        // branch, or granting permission would never start the consult.
        if (requestCode == 4) {
            // The result of PermissionsUtil decides alone whether to go on; when it is false
            // nothing further happens on this screen.
            boolean isAllGranted = PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "");

            if (isAllGranted) {
                startOnlineConsulting();
            }
        }
    }

    /**
     * Reached either straight from the click or from the permission callback. The server builds
     * the full consult address, so the page URL is never assembled on the device.
     */
    private void startOnlineConsulting() {
        // 调用接口，url拼接好，webview只需要打开url即可

        if (isLogin()) {
            String param = "method=4030";
            // The path and entrance_type values are fixed and sent on every call along with the
            // user's guid.
            param += "&path=login&entrance_type=free_ask";
            param += "&guid=" + getGUID();

            SFAccessQueue.getInstance().setOnJsonCall(MedicalServiceActivity.this, param, "", true, true, new ISFDataListener() {
                @Override
                public void onSuccess(Object json) {
                    handleSuccess((JSONObject) json);
                }

                @Override
                public void onFailure(int i, final @NonNull String s) {
                    MedicalServiceActivity.this.toast(s);
                }

                public void handleSuccess(JSONObject result) {

                    try {
                        // getString throws when Value is missing, which lands in the catch and
                        // shows the load-error toast instead of starting the web screen.
                        String url = result.getString("Value");
                        Intent intent = new Intent(MedicalServiceActivity.this, ExternalH5WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);

                    } catch (JSONException e) {
                        MedicalServiceActivity.this.toast(R.string.Load_Error);
                    }

                }
            });

        } else {
            // Without a login there is no guid to send, so the user is taken to the login screen
            // and must tap the row again afterwards.
            startActivity(new Intent(MedicalServiceActivity.this, LoginActivity.class));   // 登录页
        }
    }

}
