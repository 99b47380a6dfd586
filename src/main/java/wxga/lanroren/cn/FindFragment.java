/*
 * Builds the discovery tab, whose four tappable rows each open a different destination. Medical
 * advice and the foundation screen open through the host's gotoActivityWithAuth, health
 * information opens a WebViewActivity on a fixed URL, and the fans row launches a WeChat mini
 * program. The fans row launches directly only if the host MainActivity's iWXBind flag is set;
 * otherwise it asks for WeChat authorization through Umeng, posts the returned openid and token to
 * the server, and on success sets the flag and launches. Every handler shares the host reference
 * cast in onCreate, and the status-bar styling is reapplied whenever the tab is shown again.
 */
package wxga.lanroren.cn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.Map;

import org.json.JSONObject;

import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.modules.Foundation.FoundationActivity;
import wxga.lanroren.cn.modules.medical_advice.MedicalAdviceActivity;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.web.WebViewActivity;

/**
 * 发现界面：医嘱、健康资讯、健康基金、粉丝圈
 */

public class FindFragment extends Fragment {
    /**
     * Cast once in onCreate and used by every handler, so the host must be a BaseActivity or the
     * cast throws ClassCastException.
     */
    private BaseActivity activity;
    private LinearLayout medicalAdviceLayout, healthInfoLayout, foundationLayout, healthFansLayout; //医嘱、资讯、健康基金、健康粉丝
    private TextView titleText;//标题
    private RelativeLayout titleLayout;
    private ImageView backImage; //返回按钮，隐藏
    private boolean isBound = false;

    /**
     * Reassigned on every launchMiniProgram call.
     */
    private IWXAPI wxApi;
    /**
     * Set in onCreateView; the bind dialog's positive button needs it, and that dialog can only
     * open from a click on the inflated view.
     */
    private UMShareAPI shareApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is not null here because onCreate runs after the fragment is attached to its
        // host.
        activity = (BaseActivity) getActivity();
    }

    //********************************************************************************************//
    //                                      UI界面生成
    //********************************************************************************************//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_find, container, false);

        titleLayout=(RelativeLayout) view.findViewById(R.id.relTitleLay);
        // Styling is applied only when getSysType returns nonzero, and onHiddenChanged repeats the
        // same check.
        if (StatusBarUtil.getSysType(activity) != 0) {
            StatusBarUtil.transparencyBar(activity, titleLayout, true);
            StatusBarUtil.statusBarLightMode(activity);
        }

        //友盟接口初始化
        shareApi=UMShareAPI.get(activity);

        medicalAdviceLayout = (LinearLayout) view.findViewById(R.id.llMedicalAdvice);
        medicalAdviceLayout.setOnClickListener(clickListener);
        healthInfoLayout = (LinearLayout) view.findViewById(R.id.llHealthInformation);
        healthInfoLayout.setOnClickListener(clickListener);
        foundationLayout = (LinearLayout) view.findViewById(R.id.llFoundation);
        foundationLayout.setOnClickListener(clickListener);

        healthFansLayout = (LinearLayout) view.findViewById(R.id.llHealthFans);
        healthFansLayout.setOnClickListener(clickListener);

        titleText=(TextView) view.findViewById(R.id.txtTitle);
        // This is a top-level tab, so the title is fixed and the back arrow is removed from
        // layout.
        titleText.setText(R.string.Find_fragment);
        backImage=(ImageView) view.findViewById(R.id.imgBack);
        backImage.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a transition to visible restyles the status bar, because a tab shown in its place
        // may have changed it.
        if (!hidden) {
            if (StatusBarUtil.getSysType(activity) != 0) {
                StatusBarUtil.transparencyBar(activity, titleLayout, true);
                StatusBarUtil.statusBarLightMode(activity);
            }
        }

        Log.i("TAG", "Find onHiddenChanged:" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TAG", "Find onResume:");
    }

    //********************************************************************************************//
    //                                      响应事件
    //********************************************************************************************//
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //跳转到医嘱/预约
            if (v.getId() == R.id.llMedicalAdvice ) {
                // No extras are passed; any login gating is left to the host's
                // gotoActivityWithAuth.
                activity.gotoActivityWithAuth(MedicalAdviceActivity.class,null);
            } else if (v.getId() == R.id.llHealthInformation) {
                // WebViewActivity reads the page address from the "url" extra.
                Intent intent = new Intent(activity, WebViewActivity.class); intent.putExtra("url", Constant.JKJY_URL);
                activity.startActivity(intent);
                // Records an Umeng analytics event each time this row is tapped.
                MobclickAgent.onEvent(activity,"Home_JKJY");//友盟统计
            } else if (v.getId() == R.id.llFoundation) {
                activity.gotoActivityWithAuth(FoundationActivity.class, null);
            } else if (v.getId() == R.id.llHealthFans) {//已绑定进入，否则提示绑定
                // The bind flag lives on the host rather than here, so it outlives this fragment's
                // views; a host that is not MainActivity throws ClassCastException at this cast.
                if (((MainActivity) activity).iWXBind) {
                    launchMiniProgram();
                } else {
                    DialogUtil.showAlertDialog(activity,R.mipmap.ic_launcher,"提醒","首次进入粉丝圈，须绑定微信号",
                            false,true,true,new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    DialogUtil.removeDialog(activity);
                                    // Starts WeChat authorization; the outcome arrives in
                                    // authListener, not here.
                                    shareApi.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, authListener);
                                }

                                @Override
                                public void onNegativeClick() {
                                    DialogUtil.removeDialog(activity);
                                }
                            });

                }
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////
    private void launchMiniProgram() {
        // A fresh API client is created and registered on each launch, using the same app id for
        // both calls.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Without WeChat installed it shows a hint and returns before any request is built.
        if (!wxApi.isWXAppInstalled()) {
            activity.toast(R.string.Walk_WX_TiShi);
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "";
        // Targets the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////   友盟微信授权登录校验(取openID)处理
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        @Override
        public void onComplete(SHARE_MEDIA share_media, int code, Map<String, String> data) {
            // A null map means nothing usable came back from WeChat, so the user only gets a toast
            // and no request is sent.
            if (data != null) {
                //                开始授权绑定账号
                DialogUtil.showProgressDialog(activity, R.anim.progress_circular, activity.getResources().getString(R.string.Loading));

                // Form-style body of key=value pairs joined by '&': guid comes from the host, and
                // openid and access_token come from the authorization result map.
                String sendData = "method=2002" +
                        "&guid="+ activity.getGUID() +
                        "&iYZLB=8"+
                        "&openid="+data.get("openid")+
                        "&access_token="+data.get("access_token");

                // The progress dialog opened just above is removed on both the success and failure
                // paths.
                SFAccessQueue.getInstance().setOnJsonCall(activity, sendData, "",
                        true, true, new ISFDataListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // Assumes the queue delivers a JSONObject; its contents are not
                                // inspected, so any success counts as bound.
                                JSONObject jsonObject = (JSONObject)o;

                                handleBindSuccess(jsonObject);
                            }
                            @Override
                            public void onFailure(int retCode, String retDesc) {
                                DialogUtil.removeDialog(activity);
                                activity.toast(retDesc);
                            }
                            public void handleBindSuccess(JSONObject jsonObject) {
                                DialogUtil.removeDialog(activity);
                                // The mini program is launched first and the flag is set
                                // afterwards, so every later tap skips the dialog and launches
                                // directly.
                                launchMiniProgram();

                                ((MainActivity)activity).iWXBind = true;
                            }
                        });
            } else {
                activity.toast("没有获取到微信返回的信息");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int code, Throwable throwable) {
            // Authorization errors end the flow with a toast; the bind flag stays unset, so the
            // next tap prompts again.
            activity.toast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int code) {
            // Cancelling likewise leaves the flag unset.
            activity.toast("授权取消");
        }
    };
}
