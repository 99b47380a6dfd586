/*
 * Shows the health-record menu and sends each tapped row to its screen, mostly through
 * gotoActivityWithAuth, with some taps logged to MobclickAgent. The data-record row opens a WeChat
 * mini program only once the account is known to be bound to WeChat. Each onResume asks the server
 * (method 1205) for the bound account types and sets weixinBound from the reply. When the flag is
 * false, a dialog leads to a WeChat OAuth login through UMShareAPI. authListener then posts the
 * returned openid and access_token (method 2002), and on success launches the mini program and
 * marks the account as bound.
 */
package wxga.lanroren.cn.modules.health_record;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.me.healthdata.HealthDataActivity;
import wxga.lanroren.cn.me.healthdata.gallery.HealthGalleryActivity;
import wxga.lanroren.cn.modules.record_data.RecordDataActivity;
import wxga.lanroren.cn.modules.subhealthy.AssessmentHistoryActivity;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.web.BridgeWebViewActivity;

public class HealthRecordActivity extends BaseActivity {
    private RelativeLayout healthRecordLayout, healthReportLayout, galleryLayout,
            dataRecordLayout, subhealthyLayout;
    private TextView titleText;
    private ImageView backButton;

    private IWXAPI wxApi;
    private UMShareAPI shareApi = null;
    /**
     * Starts false and is rewritten from the server list on every resume; it is also set true
     * right after a successful bind, so a second tap goes straight to the mini program without
     * waiting for a reload.
     */
    private boolean weixinBound = false;    // 是否已绑定微信号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthrecord);

        // Makes the status bar transparent behind the title layout only when getSysType reports a
        // non-zero type.
        if (StatusBarUtil.getSysType(HealthRecordActivity.this)!= 0 ) {
            StatusBarUtil.transparencyBar(HealthRecordActivity.this, findViewById(R.id.relTitleLay), true);
        }

        // Must be set before any tap, because the consent dialog's positive button uses it to
        // start the WeChat authorization.
        shareApi = UMShareAPI.get(this);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        titleText.setText(R.string.health_record);
        healthRecordLayout = (RelativeLayout)findViewById(R.id.rlHealthRecord);
        healthRecordLayout.setOnClickListener(clickListener);
        healthReportLayout = (RelativeLayout)findViewById(R.id.rlHealthReport);
        healthReportLayout.setOnClickListener(clickListener);
        galleryLayout = (RelativeLayout)findViewById(R.id.rlGallery);
        galleryLayout.setOnClickListener(clickListener);

        dataRecordLayout = (RelativeLayout)findViewById(R.id.rlDataRecord);
        dataRecordLayout.setOnClickListener(clickListener);
        subhealthyLayout = (RelativeLayout) findViewById(R.id.rlSubhealthy);
        subhealthyLayout.setOnClickListener(clickListener);
        findViewById(R.id.rlRecordData).setOnClickListener(clickListener);

    }

    /**
     * One listener serves every row and dispatches on the view id; an id with no branch does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                HealthRecordActivity.this.finish();
            } else if(view.getId() == R.id.rlHealthRecord) {
                HealthRecordActivity.this.gotoActivityWithAuth(HealthDataActivity.class, null);
                MobclickAgent.onEvent(HealthRecordActivity.this,"Home_HealthRecord");
            } else if(view.getId() == R.id.rlHealthReport) {
                // The web screen takes its target address from the "url" key, which
                // gotoActivityWithAuth receives inside this string map.
                HashMap<String, String> bundle = new HashMap<>();
                bundle.put("url", Constant.TJBG_URL);
                HealthRecordActivity.this.gotoActivityWithAuth(BridgeWebViewActivity.class, bundle);
                MobclickAgent.onEvent(HealthRecordActivity.this,"Home_HealthReport");
            }
            else if(view.getId() == R.id.rlGallery) {
                HealthRecordActivity.this.gotoActivityWithAuth(HealthGalleryActivity.class, null);
            }
            else if(view.getId() == R.id.rlRecordData) {
                HealthRecordActivity.this.gotoActivityWithAuth(RecordDataActivity.class, null);
            }
            else if(view.getId() == R.id.rlDataRecord) {
                // A bound account goes straight to the mini program; otherwise the user must first
                // agree to bind, and the negative button only closes the dialog.
                if (weixinBound) {
                    launchMiniProgram();
                }
                else {
                    DialogUtil.showAlertDialog(HealthRecordActivity.this, R.mipmap.ic_launcher, "提醒",
                            "首次使用记录数据，须绑定微信号", false, true, true,
                            new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            DialogUtil.removeDialog(HealthRecordActivity.this);
                            // The outcome arrives asynchronously in authListener, so nothing after
                            // this call may assume the account is bound yet.
                            shareApi.doOauthVerify(HealthRecordActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(HealthRecordActivity.this);
                        }
                    });
                }
            }
            else if(view.getId() == R.id.rlSubhealthy) {
                // Both entries go to AssessmentHistoryActivity as fixed values for this row only.
                HashMap<String, String> bundle = new HashMap<>();
                bundle.put("PGLB", "61");
                bundle.put("PGMC", "亚健康量化评估");
                HealthRecordActivity.this.gotoActivityWithAuth(AssessmentHistoryActivity.class, bundle);
                MobclickAgent.onEvent(HealthRecordActivity.this,"Home_Subhealthy");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The status is queried on each resume rather than once in onCreate, so coming back from
        // another screen picks up a binding made meanwhile.
        loadBindStatus();
    }

    private void loadBindStatus() {
        String param = "method=1205";
        param += "&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                handleSuccess((JSONObject)json);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(HealthRecordActivity.this);
                HealthRecordActivity.this.toast(s);
            }

            // Resets the flag, then scans the Value array for the exact string 微信. For example,
            // ["手机","微信"] sets it true, while a missing or empty array leaves it false.
            public void handleSuccess(JSONObject result) {
                try {
                    JSONArray array = result.optJSONArray("Value");

                    weixinBound = false;
                    // The null check in the loop condition lets a reply without Value fall through
                    // with the flag still false.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        if (array.getString(i).equals("微信")){
                            weixinBound = true;
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException can only come from getString on an array element; the flag
                    // stays false and an error toast is shown.
                    e.printStackTrace();
                    HealthRecordActivity.this.toast(R.string.Load_Error);
                }
            }
        });
    }
    /**
     * Receives the result of the WeChat authorization started from the consent dialog; only
     * onComplete with data goes on to the server.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
            // A null map means WeChat returned no credentials, so nothing is sent and the user is
            // told.
            if (data != null) {
                // 将微信返回的openid,及access_token上传给后台

                DialogUtil.showProgressDialog(HealthRecordActivity.this, R.anim.progress_circular,
                        getResources().getString(R.string.Loading));

                // Method 2002 links the openid and access_token from the WeChat reply to the
                // current guid; iYZLB is sent as the fixed value 8.
                String param = "method=2002";
                param += "&guid=" + getGUID();
                param += "&iYZLB=8";
                param += "&openid=" + data.get("openid");
                param += "&access_token=" + data.get("access_token");

                SFAccessQueue.getInstance().setOnJsonCall(HealthRecordActivity.this, param, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((JSONObject)o);
                    }

                    public void handleSuccess(JSONObject result) {
                        DialogUtil.removeDialog(HealthRecordActivity.this);

                        // The mini program opens first and the flag is set afterwards, so later
                        // taps in this session skip the dialog even before the next resume.
                        launchMiniProgram();

                        weixinBound = true;
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        DialogUtil.removeDialog(HealthRecordActivity.this);
                        HealthRecordActivity.this.toast(s);
                    }
                });
            } else {
                HealthRecordActivity.this.toast("没有获取到微信返回的信息");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            HealthRecordActivity.this.toast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            HealthRecordActivity.this.toast( "授权取消");
        }
    };

    /**
     * Creates and registers a new API object on every call and keeps it in wxApi. If WeChat is not
     * installed it only shows a hint toast. Otherwise it sends a launch request with an empty path
     * and type 0, which the inline note marks as the release build.
     */
    private void launchMiniProgram () {
        wxApi = WXAPIFactory.createWXAPI(HealthRecordActivity.this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            HealthRecordActivity.this.toast(R.string.Walk_WX_TiShi);
        } else {

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";
            req.path = "";
            req.miniprogramType = 0;// 0-正式版  1-开发板  2-体验板
            wxApi.sendReq(req);
        }
    }
}
