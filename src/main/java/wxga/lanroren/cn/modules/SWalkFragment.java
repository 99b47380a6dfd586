/*
 * Shows today's walking figures (steps, calories, distance), the user's own place on today's
 * ranking, and a level-up dialog. It also lets the user bind a WeChat account and then open a
 * WeChat mini program. onCreateView wires the views and runs the honor check once. Each onResume
 * refetches today's data, the bind status, the rank and the avatar. The wxBound flag is written by
 * the bind-status and bind requests and read by the sync button. The honor title and class persist
 * in ShareUtil preferences, so the dialog appears only when they change. Step figures are also
 * handed up to MainActivity through setSWalkInfo.
 */
package wxga.lanroren.cn.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.modules.walk.TodayMovementActivity;
import wxga.lanroren.cn.modules.walk.WalkTodayRankActivity;
import wxga.lanroren.cn.util.ShareUtil;

/**
 * The host must be a MainActivity: onCreate casts it to BaseActivity, and the sport-data callbacks
 * cast it to MainActivity.
 */
public class SWalkFragment extends Fragment {
    /**
     * Set once in onCreate; every request, toast, dialog and intent in this fragment goes through
     * it.
     */
    private BaseActivity activity;

    private TextView stepText;//步数
    private TextView distanceText;
    private TextView calorieText;//卡路里
    /**
     * A preference store named "WXGAhealth" that supplies the photo id, name, nickName and the
     * saved WalkGrade and WalkGradeLv values.
     */
    private ShareUtil shareUtil;

    private TextView syncText;

    private TextView rankText;
    private TextView rankNameText;
    private SFCircleImageView photoImage;
    private LinearLayout rankLayout;

    private IWXAPI wxApi;
    /**
     * Reset to false at the start of every rank response and set only when an entry marked SELF is
     * found.
     */
    private boolean hasRank = false;
    /**
     * Decides whether the sync button opens the mini program or asks to bind first; it is
     * rewritten on every resume by loadBindStatus and set true after a successful bind.
     */
    private boolean wxBound = false;
    private Calendar calendar;
    private UMShareAPI shareApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast must come before ShareUtil is built, because ShareUtil takes this activity; a
        // host that is not a BaseActivity throws ClassCastException here.
        activity = (BaseActivity) getActivity();
        shareUtil=new ShareUtil(activity,"WXGAhealth");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_swalk,container,false);
        stepText = root.findViewById(R.id.tvTodayStep);
        distanceText = root.findViewById(R.id.tvDistance);
        calorieText = root.findViewById(R.id.tvCalorie);
        rankText = root.findViewById(R.id.tvSportRank);//个人排名
        rankNameText = root.findViewById(R.id.tvSportRanking);//个人排名昵称
        photoImage=root.findViewById(R.id.imgPhoto);//个人头像
        rankLayout = root.findViewById(R.id.llWalkRanking);//排行框
        // One listener serves the ranking box, the today box and the sync text.
        rankLayout.setOnClickListener(clickListener);
        root.findViewById(R.id.llToday).setOnClickListener(clickListener);
        syncText = root.findViewById(R.id.tvWXSync);//同步微步按钮
        syncText.setOnClickListener(clickListener);
        // Must be set before any tap on the sync button, since the bind dialog uses it for the
        // OAuth step.
        shareApi = UMShareAPI.get(activity);
        // Runs once per view creation rather than on each resume, so the level-up check happens
        // when the view is built.
        checkHonor();
        return root;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The three requests are independent, so their responses may arrive in any order; each one
        // writes only its own views or flag.
        refreshTodayData();
        loadBindStatus();
        loadTodayRank();
        // The stored photo id is appended as the id query value; if the load fails, Glide shows
        // the photo1 drawable instead.
        String url = Constant.Photo_URL+"?id="+shareUtil.getStringValue("photo", "");
        // Loading with the application context ties the request to the application, not to this
        // fragment's lifecycle.
        Glide.with(activity.getApplicationContext())
                .load(url)
                .placeholder(R.drawable.photo1)
                .error(R.drawable.photo1)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showDrawable((GlideDrawable) resource,(GlideAnimation<? super GlideDrawable>)glideAnimation);
                    }

                    private void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        photoImage.setImageDrawable(resource);
                    }

                });
    }

    //加载今天的排行信息
    private void loadTodayRank() {
        // Asks for step-type rankings (iTJXM=1) for today only, including the user, starting at
        // row 0 with at most 10 rows.
        String url = "method=3124" +
                "&guid=" + activity.getGUID() +
                "&iTJXM=1" +//体征考核类型 1步数
                "&bOnlyGZKH=false" +//只显示关注的客户
                "&bIncludeMe=true" +//包含自己
                "&bOnlyToday=true" +//只看当天
                "&startRowIndex=0" +
                "&maximumRows=10";

        requestRank(url);
    }

    //执行排名请求
    private void requestRank(String url) {
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jObj = (JSONObject) data;
                // Cleared first so that a match from an earlier response cannot carry into this
                // one.
                hasRank = false;
                try {

                    // getJSONArray throws if "Value" is missing or is not an array; the catch then
                    // toasts Load_Error and leaves the rank views unchanged.
                    JSONArray jArray = jObj.getJSONArray("Value");
                    //没有排行榜

                    if (jArray.length() == 0) {
                        rankText.setText("--");
                        rankNameText.setText("您今天暂无步行记录");
                    }
                    //有排行榜
                    else if (jArray.length() > 0) {
                        // Every entry is scanned; if more than one is marked SELF, the last one's
                        // PM wins. A missing SELF field throws into the catch.
                        for (int i = 0; i < jArray.length(); i++) {
                            if (jArray.getJSONObject(i).getBoolean("SELF")){
                                hasRank = true;
                                rankText.setText(jArray.getJSONObject(i).getString("PM"));
                                // The nickname is preferred and the name is the fallback: with
                                // nickName empty, name "A" and PM "3", the text becomes
                                // "A获得今日排行榜No.3".
                                if (TextUtils.isEmpty(shareUtil.getStringValue("nickName",""))){
                                    rankNameText.setText(shareUtil.getStringValue("name","") + "获得今日排行榜No." + jArray.getJSONObject(i).getString("PM"));
                                } else {
                                    rankNameText.setText(shareUtil.getStringValue("nickName","") + "获得今日排行榜No." + jArray.getJSONObject(i).getString("PM"));
                                }

                            }
                        }
                        // A non-empty list with no SELF entry gets the same "--" and no-record
                        // text as an empty list.
                        if (!hasRank) {
                            rankText.setText("--");
                            rankNameText.setText("您今天暂无步行记录");
                        }
                    }
                } catch (JSONException e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // A failed request shows the same placeholder pair as an empty ranking.
                rankText.setText("--");
                rankNameText.setText("您今天暂无步行记录");
            }
        });

    }

    /**
     * Fetches the current honor title and class (method 3125) and shows the level dialog when
     * nothing is saved yet or the saved values differ.
     */
    private void checkHonor() {
        String url = "method=3125" +
                "&guid=" + activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jObj = (JSONObject) data;
                try {
                    //尚未保存过等级
                    if (!shareUtil.hasValue("WalkGrade") || !shareUtil.hasValue("WalkGradeLv")) {
                        showHonorDialog(jObj);
                    } else {
                        //是否等级提升
                        if (!shareUtil.getStringValue("WalkGrade", "健走之星").endsWith(jObj.optString("HonorTitle")) || !shareUtil.getStringValue("WalkGradeLv", "新手").endsWith(jObj.optString("HonorClass"))) {
                            showHonorDialog(jObj);
                        }
                    }
                } catch (Exception e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // The server's error text is toasted as-is.
                activity.toast(error);
            }
        });
    }


    /**
     * Fills the dialog with HonorClass and with HonorNext plus a kilometre suffix. It picks a
     * badge image for the three known titles; any other title leaves the image view's layout
     * background. It saves the new title and class before showing the dialog.
     */
    private void showHonorDialog(JSONObject jObj) {
        final View dialogView= LayoutInflater.from(activity).inflate(R.layout.view_updatehoner,null);
        TextView txtGrade=dialogView.findViewById(R.id.txtGrade);
        TextView txtDistance=dialogView.findViewById(R.id.txtDistance);
        ImageView btnClose=dialogView.findViewById(R.id.imgClose);
        ImageView imgGrade=dialogView.findViewById(R.id.imgGrade);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(dialogView);
            }
        });
        txtGrade.setText(jObj.optString("HonorClass"));
        txtDistance.setText(jObj.optString("HonorNext") + "公里");
        if (jObj.optString("HonorTitle").equals("健走达人")) {
            imgGrade.setBackgroundResource(R.drawable.grade_jzdr);
        } else if (jObj.optString("HonorTitle").equals("神行太保")) {
            imgGrade.setBackgroundResource(R.drawable.grade_sxtb);
        } else if (jObj.optString("HonorTitle").equals("健走之星")) {
            imgGrade.setBackgroundResource(R.drawable.grade_jzzx);
        }
        // Saving here is what keeps checkHonor from showing the dialog again for the same level.
        shareUtil.setStringValue("WalkGrade",jObj.optString("HonorTitle"));
        shareUtil.setStringValue("WalkGradeLv",jObj.optString("HonorClass"));
        DialogUtil.showFragment(dialogView);
    }

    /**
     * Formats the current day as a four-digit year, two-digit month and two-digit day joined by
     * dashes, which is the form the dtCLSJ parameter carries.
     */
    private void refreshTodayData(){
        Calendar cal=Calendar.getInstance();
        calendar=Calendar.getInstance();
        String strDate = SFDateUtil.getStringByFormat(cal.getTime(), "yyyy-MM-dd");
        loadSportData(strDate);
    }


    /**
     * Requests one day's figures (method 3121, iGetType 4) for the given date and writes steps,
     * calories and distance.
     */
    private void loadSportData(String strDate) {
        SFAccessQueue.getInstance().setOnJsonCall(activity,
                "method=3121" +
                        "&iGetType=4" +
                        "&guid=" + activity.getGUID() +
                        "&dtCLSJ=" + strDate, "", true, true, new ISFDataListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject jObj = (JSONObject) data;
                        stepText.setText(jObj.optString("SJBS"));//当前步数
                        // A missing RLXH becomes NaN, which prints as "NaN". The format follows
                        // the device's default locale, so the decimal separator can vary; for
                        // example, 123.456 prints as "123.46".
                        calorieText.setText(String.format("%.2f",jObj.optDouble("RLXH")));//热量消耗
                        // BXJL is scaled down by 1000 before display, so 3456 becomes 3.456 and is
                        // shown as "3.46".
                        double distance = jObj.optDouble("BXJL") / 1000;
                        distanceText.setText(String.format("%.2f",distance));//距离
                        ((MainActivity)activity).setSWalkInfo(stepText.getText().toString(),calorieText.getText().toString(),distanceText.getText().toString());
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onFailure(int code, String error) {
                        // The server's no-data message is swallowed silently; any other error is
                        // toasted.
                        if (!error.equals("没找到数据")) {
                            activity.toast(error);
                        }
                        ((MainActivity)activity).setSWalkInfo(stepText.getText().toString(),calorieText.getText().toString(),distanceText.getText().toString());
                    }
                });
    }
    //同步微信运动按钮设置
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the sync button, the rank area and today's figures, told apart by
            // view id.
            if (v.getId() == R.id.tvWXSync) {
                // wxBound stays false until loadBindStatus answers, so an early tap goes to the
                // bind prompt.
                if (wxBound) {
                    openMiniProgram();
                }
                else {
                    //没有绑定wx
                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提醒", "同步微信运动数据，须先绑定微信号", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            DialogUtil.removeDialog(activity);
                            // Starts the Umeng WeChat OAuth flow; the result arrives in
                            // authListener.
                            shareApi.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, authListener);
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(activity);
                        }
                    });
                }
            }
            else {
                if (v.getId() == R.id.llWalkRanking){
                    Intent rankIntent = new Intent(activity, WalkTodayRankActivity.class);
                    // iTab 0 is passed to the ranking screen as its starting tab value.
                    rankIntent.putExtra("iTab",0);
                    startActivity(rankIntent);
                } else if (v.getId() == R.id.llToday) {
                    startActivity(new Intent(activity, TodayMovementActivity.class));
                }
            }
        }
    };


    /**
     * Handles the OAuth result. On completion it sends the returned openid and access_token to
     * method 2002 with iYZLB=8 under a progress dialog. On success it closes the dialog, opens the
     * mini program and marks the account as bound; on failure it closes the dialog and toasts the
     * error.
     */
    private UMAuthListener authListener=new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // With no data map, nothing is sent and only a toast is shown.
            if (data!=null){
                DialogUtil.showProgressDialog(activity,R.anim.progress_circular,activity.getResources().getString(R.string.Loading));
                SFAccessQueue.getInstance().setOnJsonCall(activity,
                        "method=2002" +
                                "&guid="+activity.getGUID()+
                                "&iYZLB=8" +
                                "&openid="+data.get("openid")+
                                "&access_token="+data.get("access_token"), "", true, true, new ISFDataListener() {
                            @Override
                            public void onSuccess(Object data) {
                                onBindSuccess((JSONObject)data);
                            }

                            private void onBindSuccess(JSONObject jObj) {
                                DialogUtil.removeDialog(activity);
                                openMiniProgram();
                                // Setting the flag lets later sync taps open the mini program
                                // directly without another bind prompt.
                                wxBound = true;
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                DialogUtil.removeDialog(activity);
                                activity.toast(error);
                            }
                        });
            }
            else {
                activity.toast("没有获取到微信返回的信息");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // An OAuth error and a cancel each end in a toast only; wxBound and the server state
            // stay unchanged.
            activity.toast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            activity.toast("授权取消");
        }
    };

    /**
     * Fetches the list of bound account types (method 1205) and sets wxBound when any entry equals
     * "微信".
     */
    private void loadBindStatus() {
        String url = "method=1205&guid=" + activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jObj = (JSONObject) data;
                try {
                    // optJSONArray returns null when "Value" is absent; the loop guard then skips
                    // the scan and wxBound stays false.
                    JSONArray array = jObj.optJSONArray("Value");
                    // Reset before the scan so that an account that is no longer bound clears the
                    // flag.
                    wxBound = false;
                    //判断是否已绑定微信
                    for (int i = 0; array != null && i < array.length(); i++){
                        if (array.getString(i).equals("微信")) {
                            wxBound = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // Closes any dialog currently shown on the activity before toasting the error.
                DialogUtil.removeDialog(activity);
                activity.toast(error);
            }
        });
    }

    /**
     * Creates and registers the WeChat API on every call. If WeChat is not installed, it toasts
     * Walk_WX_TiShi and returns without sending a request; otherwise it sends a launch request for
     * the configured mini program.
     */
    private void openMiniProgram() {
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            activity.toast(R.string.Walk_WX_TiShi);
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // The empty path leaves the choice of page to the mini program's default, as the existing
        // comment states.
        req.path = "";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }
}
