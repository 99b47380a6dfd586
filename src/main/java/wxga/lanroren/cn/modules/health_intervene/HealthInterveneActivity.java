/*
 * Shows three entries (a diet plan, an exercise plan and a health-cultivation web page) and
 * decides at startup whether tapping the diet or exercise entry opens its plan screen or only
 * shows a reminder. onCreate runs one batched status request. For each service that reports open,
 * it fetches the user's profile to check height and weight, and if both are present it asks for
 * today's plan. The outcome of this chain is stored in dietaryMessage and motionMessage, which the
 * click listener reads later. An empty message means the tap navigates; any other text is shown in
 * an alert instead.
 */
package wxga.lanroren.cn.modules.health_intervene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.modules.vipdiet.VipDietActivity;
import wxga.lanroren.cn.modules.vipmovement.VipExerciseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.web.BridgeWebViewActivity;

public class HealthInterveneActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;

    private RelativeLayout dietaryLayout, motionLayout, healthCultivationLayout;
    /**
     * Set only by the status handler, and read only there to decide whether the profile request is
     * made.
     */
    private boolean dietServiceOpen = false, motionServiceOpen = false;
    /**
     * Empty means the entry may be opened and non-empty holds the reminder text to show. Because
     * they start empty, a tap that arrives before the requests finish navigates directly.
     */
    private String dietaryMessage = "", motionMessage = "";
    /**
     * Shared by the diet and exercise profile handlers. When a profile response has Result false,
     * the zero check reads whatever an earlier response left here, or 0 if none arrived.
     */
    private double weight = 0, height = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthintervene);
        // The translucent bar is applied only when StatusBarUtil reports a system type other than
        // 0, and it is given the title layout as the view to adjust.
        if (StatusBarUtil.getSysType(this) != 0)
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.health_intervene);

        dietaryLayout = (RelativeLayout) findViewById(R.id.rlDietaryScheme);
        dietaryLayout.setOnClickListener(clickListener);
        motionLayout = (RelativeLayout) findViewById(R.id.rlMotionScheme);
        motionLayout.setOnClickListener(clickListener);
        healthCultivationLayout = (RelativeLayout) findViewById(R.id.rlHealthCultivation);
        healthCultivationLayout.setOnClickListener( clickListener);

        // Runs after all listeners are attached, so the asynchronous chain it starts only fills
        // the message fields and never touches the views.
        loadPlanStatus();
    }

    /**
     * 点击事件.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on view id. All four views share this single listener, and an id matching
            // none of the branches does nothing.
            int id = v.getId();
            if (id == R.id.imgBack) {
                finish();
            } else if (id == R.id.rlDietaryScheme) {
                //膳食方案
                if (dietaryMessage.isEmpty()){
                    // The diet screen receives today's device date as dtCJRQ in yyyy-MM-dd form,
                    // for example 2-digit month and day padding such as 2020-03-05.
                    Intent intent = new Intent(HealthInterveneActivity.this,VipDietActivity.class);
                    intent.putExtra("dtCJRQ",SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyy-MM-dd"));
                    startActivity(intent);
                    MobclickAgent.onEvent(HealthInterveneActivity.this, "Home_MealPlan");
                }else{
                    // The alert shows the stored reason text, and both of its buttons just dismiss
                    // it.
                    DialogUtil.showAlertDialog(HealthInterveneActivity.this, R.mipmap.ic_launcher, "提醒", dietaryMessage, false, true, false, new AlertDialogFragment.DialogOnClickListener() {

                        @Override
                        public void onPositiveClick() {
                            DialogUtil.removeDialog(HealthInterveneActivity.this);
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(HealthInterveneActivity.this);
                        }
                    });
                }
            } else if (id == R.id.rlMotionScheme) {
                //运动方案
                if (motionMessage.isEmpty()){
                    // Unlike the diet branch, no date extra is passed here.
                    gotoActivity(VipExerciseActivity.class);
                    MobclickAgent.onEvent(HealthInterveneActivity.this, "Home_MovementPlan");
                }else{
                    DialogUtil.showAlertDialog(HealthInterveneActivity.this, R.mipmap.ic_launcher, "提醒", motionMessage, false, true, false, new AlertDialogFragment.DialogOnClickListener() {

                        @Override
                        public void onPositiveClick() {
                            DialogUtil.removeDialog(HealthInterveneActivity.this);
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(HealthInterveneActivity.this);
                        }
                    });
                }
            } else if (id == R.id.rlHealthCultivation) {
                //健康养生
                HashMap<String, String> urlMap = new HashMap<String, String>();
                // The web screen is opened through gotoActivityWithAuth with the target address
                // under the key "url".
                urlMap.put("url", Constant.ZYYS_URL);
                gotoActivityWithAuth(BridgeWebViewActivity.class, urlMap);
                MobclickAgent.onEvent(HealthInterveneActivity.this, "Home_HYLZZ");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载饮食及运动服务状态.
     */
    private void loadPlanStatus() {
        // Two requests are joined by CRLF into one body, differing only in iCJLB (12 and 22). The
        // handler reads element 0 of the returned array as the diet status and element 1 as the
        // exercise status, so this order must match.
        String body = "method=3713&iCJLB=12&guid=" + getGUID() + "\r\nmethod=3713&iCJLB=22&guid=" + getGUID();
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, body, "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to JSONArray because of the batched body. A different
                        // result type would throw ClassCastException here.
                        JSONArray response = (JSONArray) result;
                        handlePlanStatus(response);
                    }

                    @Override
                    public void onFailure(int rcode, String message) {
                        DialogUtil.removeDialog(HealthInterveneActivity.this);
                        toast(message);
                    }

                    /**
                     * 处理加载服务信息.
                     */
                    public void handlePlanStatus(JSONArray jsonArray) {
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // parsing throws.
                        DialogUtil.removeDialog(HealthInterveneActivity.this);
                        try {
                            // If the array holds fewer than two objects, getJSONObject throws
                            // JSONException. The catch then only prints it, leaving both messages
                            // empty and both entries navigable.
                            JSONObject dietStatus = jsonArray.getJSONObject(0);
                            JSONObject motionStatus = jsonArray.getJSONObject(1);

                            // The 3002 and 3001 branches give the same outcome. Any other ErrCode
                            // with Result false leaves the message and flag unchanged, and since
                            // the flag starts false, the reminder below is still set.
                            if (dietStatus.getBoolean("Result")){
                                //膳食方案
                                dietaryMessage = "";
                                dietServiceOpen = true;
                            }else if(dietStatus.optInt("ErrCode") == 3002){
                                dietaryMessage = "";
                                dietServiceOpen = false;
                            }else if (dietStatus.optInt("ErrCode") ==3001){
                                dietaryMessage = "";
                                dietServiceOpen = false;
                            }
                            if (motionStatus.getBoolean("Result")){
                                //运动方案
                                motionMessage = "";
                                motionServiceOpen = true;
                            }else if(motionStatus.optInt("ErrCode") == 3002){
                                motionMessage = "";
                                motionServiceOpen = false;
                            }else if (motionStatus.optInt("ErrCode") ==3001){
                                motionMessage = "";
                                motionServiceOpen = false;
                            }

                            // A closed service gets the not-opened reminder immediately. An open
                            // one defers its final message to the profile request, and until that
                            // request answers the message stays empty.
                            if (dietServiceOpen){
                                loadDietProfile();
                            }else{
                                dietaryMessage = "您尚未开通VIP服务!";
                            }
                            if (motionServiceOpen){
                                loadMotionProfile();
                            }else{
                                motionMessage = "您尚未开通VIP服务!";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 加载膳食个人信息.
     */
    private void loadDietProfile() {
        String body = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(this, body, "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;
                        handleDietProfile(response);
                    }

                    @Override
                    public void onFailure(int rcode, String message) {
                        toast(message);
                    }

                    /**
                     * 处理数据.
                     */
                    public void handleDietProfile(JSONObject jsonObject) {
                        // The message is cleared first and then reused as a list of missing
                        // fields, so only its emptiness matters afterwards.
                        dietaryMessage = "";
                        try {
                            if (jsonObject.getBoolean("Result")) {
                                JSONObject profile = jsonObject.getJSONObject("Value");
                                // optDouble falls back to 0 when a key is absent or not numeric,
                                // and 0 counts as missing below.
                                weight = profile.optDouble("WEI", 0);
                                height = profile.optDouble("HEI", 0);
                            }
                            // Example: HEI 170 and WEI 0 leave "体重"; both at 0 give "身高,体重". In
                            // both cases the final branch replaces the text with the prompt to
                            // complete the profile.
                            if (height == 0)
                                dietaryMessage = (dietaryMessage.isEmpty() ? dietaryMessage : dietaryMessage + ",") + "身高";
                            if (weight == 0)
                                dietaryMessage = (dietaryMessage.isEmpty() ? dietaryMessage : dietaryMessage + ",") + "体重";
                            // Only when both height and weight are nonzero does the chain continue
                            // to the plan check. Otherwise the entry shows the completion prompt.
                            if (dietaryMessage.isEmpty())
                                loadDietPlan();
                            else
                                dietaryMessage = "请到'我的'资料中补全身高体重数据，我们将在您的数据完善后开始为您推送膳食方案。";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 判断是否有膳食计划.
     */
    private void loadDietPlan() {
        // The plan is checked for iType 1 on the current device date in yyyy-MM-dd form.
        String body = "method=3810&iType=1&guid=" + getGUID() + "&dtRQ="
                + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        SFAccessQueue.getInstance().setOnJsonCall(this, body, "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;
                        handleDietPlan(response);
                    }

                    @Override
                    public void onFailure(int rcode, String message) {
                        // Error code 2002 turns into a next-day reminder stored as the message.
                        // Other failures only show a toast and leave the message empty, so a later
                        // tap still opens the plan screen.
                        if (rcode == 2002) {
                            dietaryMessage = "我们将在次日开始为您推送膳食方案";
                        } else {
                            toast(message);
                        }
                    }

                    // Nothing is changed on success, so dietaryMessage keeps the empty value set
                    // by the profile handler and the entry navigates.
                    public void handleDietPlan(JSONObject jsonObject) {
                    }
                });
    }

    /**
     * 加载个人运动信息.
     */
    private void loadMotionProfile() {
        // This is the same profile request as the diet branch, sent separately because each result
        // drives its own message.
        String body = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(this, body, "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;
                        handleMotionProfile(response);
                    }

                    @Override
                    public void onFailure(int rcode, String message) {
                        toast(message);
                    }

                    /**
                     * 处理数据.
                     */
                    public void handleMotionProfile(JSONObject jsonObject) {
                        // This mirrors the diet handler but writes motionMessage, while writing
                        // the same shared weight and height fields.
                        motionMessage = "";
                        try {
                            if (jsonObject.getBoolean("Result")) {
                                JSONObject profile = jsonObject.getJSONObject("Value");
                                weight = profile.optDouble("WEI", 0);
                                height = profile.optDouble("HEI", 0);
                            }
                            // With both values missing, the list becomes "身高,体重" before it is
                            // replaced by the exercise-specific completion prompt.
                            if (height == 0)
                                motionMessage = (motionMessage.isEmpty() ? motionMessage : motionMessage + ",") + "身高";
                            if (weight == 0)
                                motionMessage = (motionMessage.isEmpty() ? motionMessage : motionMessage + ",") + "体重";
                            // The exercise plan is requested only when both measurements are
                            // nonzero.
                            if (motionMessage.isEmpty())
                                loadMotionPlan();
                            else
                                motionMessage = "请到'我的'资料中补全身高体重数据，我们将在您的数据完善后开始为您推送运动方案。";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 加载运动计划.
     */
    private void loadMotionPlan() {
        // Unlike the diet check, this request sends the date as dtCJRQ and has no iType parameter.
        String body = "method=3821&guid=" + getGUID() + "&dtCJRQ="
                + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        SFAccessQueue.getInstance().setOnJsonCall(this, body, "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;
                        handleMotionPlan(response);
                    }

                    @Override
                    public void onFailure(int rcode, String message) {
                        // As with the diet plan, 2002 stores a next-day reminder, and any other
                        // failure is only toasted.
                        if (rcode == 2002) {
                            motionMessage = "我们将在次日开始为您推送运动方案";
                        } else {
                            toast(message);
                        }
                    }

                    // Leaving this empty keeps motionMessage empty after a successful reply, so
                    // tapping the exercise entry opens VipExerciseActivity.
                    public void handleMotionPlan(JSONObject jsonObject) {
                    }
                });
    }
}
