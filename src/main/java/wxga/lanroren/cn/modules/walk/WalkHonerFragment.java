/*
 * Shows the user's walking honor. When the view is created it requests method=3125 with the host
 * activity's GUID, then fills in the grade texts, picks a badge image from the honor title and
 * shows each total (steps, distance, active time, calories) beside a comparison sentence. The
 * rounded distance from that response is kept in points, which the button listener reads later.
 * Below 100 it only shows a notice; otherwise it requests method=3127 and shows the reward value
 * returned. A progress dialog appears before the load and is removed in both the success and
 * failure callbacks.
 */
package wxga.lanroren.cn.modules.walk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;

public class WalkHonerFragment extends Fragment {
    /**
     * Set in onCreate from the hosting context and used for the network queue, dialogs and toasts,
     * so onCreate must run before loadHonerData.
     */
    private BaseActivity activity;

    private TextView gradeName;
    private TextView grade;
    private TextView gradeLeft;
    private TextView stepCount;
    private TextView stepCountCompare;
    private TextView distance;
    private TextView distanceCompare;
    private TextView activeTime;
    private TextView activeTimeCompare;
    private TextView calories;
    private TextView caloriesCompare;
    private Button getPointButton;
    private ImageView honerImage;
    /**
     * Distance from BXJL rounded to whole thousands. It stays 0 until the first load succeeds, so
     * a press before that takes the not-enough-points branch.
     */
    private int points;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to anything other than a
        // BaseActivity.
        this.activity = (BaseActivity)getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtnView = inflater.inflate(R.layout.fragment_walkhoner, container, false);
        this.gradeName = (TextView) rtnView.findViewById(R.id.txtGradeName);
        this.grade = (TextView) rtnView.findViewById(R.id.txtGrade);
        this.gradeLeft = (TextView)rtnView.findViewById(R.id.txtGradeLeft);

        this.stepCount = (TextView)rtnView.findViewById(R.id.txtSJBS);
        this.stepCountCompare = (TextView)rtnView.findViewById(R.id.txtSJBSCompare);

        this.distance = (TextView)rtnView.findViewById(R.id.txtBXJL);
        this.distanceCompare = (TextView)rtnView.findViewById(R.id.txtBXJLCompare);

        this.activeTime = (TextView)rtnView.findViewById(R.id.txtHDSJ);
        this.activeTimeCompare = (TextView)rtnView.findViewById(R.id.txtHDSJCompare);

        this.calories = (TextView)rtnView.findViewById(R.id.txtRLXH);
        this.caloriesCompare = (TextView)rtnView.findViewById(R.id.txtRLXHCompare);

        this.getPointButton = (Button)rtnView.findViewById(R.id.btnGetPoint);
        this.getPointButton.setOnClickListener(getPointListener);
        this.honerImage = (ImageView)rtnView.findViewById(R.id.imgHoner);
        // Runs on every view creation, so recreating the view fetches the data again.
        loadHonerData();
        return rtnView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadHonerData() {
        DialogUtil.showProgressDialog(this.activity,R.anim.progress_circular,this.getResources().getString(R.string.Loading));
        // The callbacks write into the view fields looked up above, so this request must start
        // only after all of them are assigned.
        SFAccessQueue.getInstance().setOnJsonCall(this.activity,"method=3125&guid=" + this.activity.getGUID(),"",true,true,new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject rtnObj = (JSONObject)obj;
                bindHonerData(rtnObj);
            }

            private void bindHonerData(JSONObject obj) {
                DialogUtil.removeDialog(WalkHonerFragment.this.activity);
                try{
                    // The cast comes before the integer division, so this rounds BXJL/1000 half
                    // up. 12345 gives 123.45 + 5 = 128.45, cast to 128, then 12; 12550 gives
                    // 130.5, cast to 130, then 13.
                    points = (int)(((obj.optInt("BXJL")) / 100.0) + 5.0) / 10;
                    String honorTitle = obj.optString("HonorTitle");
                    gradeName.setText(honorTitle);
                    grade.setText(obj.optString("HonorClass"));
                    gradeLeft.setText(obj.optString("HonorNext"));
                    // optString gives an empty string for a missing title, which matches no branch
                    // and leaves the image unchanged. The last case matches any title ending in
                    // that suffix, not only an exact match.
                    if (honorTitle.equals("健走达人")) {
                        honerImage.setBackgroundResource(R.drawable.honor_jzdr);
                    } else if (honorTitle.equals("神行太保")) {
                        honerImage.setBackgroundResource(R.drawable.honor_sxtb);
                    } else if (honorTitle.endsWith("健走之星")) {
                        honerImage.setBackgroundResource(R.drawable.honor_jzzx);
                    }
                    // Unlike the opt calls above, getInt and getLong throw when a key is missing
                    // or not numeric. Texts already set stay, the remaining ones are skipped and a
                    // load-error toast is shown.
                    stepCount.setText(String.valueOf(obj.getInt("SJBS")));
                    // The comparison under the step count uses the rounded distance in points, not
                    // the step count itself.
                    stepCountCompare.setText(describeKilometers(points));
                    distance.setText(String.valueOf(SFMathUtil.round(obj.getInt("BXJL") / 1000.0,1)));
                    // Integer division truncates here, so 1999 becomes 1 while the text above
                    // shows the rounded 2.0.
                    distanceCompare.setText(describeMarathons(obj.getInt("BXJL") / 1000));
                    activeTime.setText(String.valueOf(SFMathUtil.round(obj.getInt("HDSJ") / 3600.0,1)));
                    // HDSJ is divided by 3600 for the one-decimal value above and by 60 for the
                    // whole minutes passed here.
                    activeTimeCompare.setText(describeFootballMatches(obj.getInt("HDSJ") / 60));
                    calories.setText(String.valueOf(obj.getLong("RLXH")));
                    caloriesCompare.setText(describeIceCreams(obj.getLong("RLXH")));
                }catch (JSONException e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.removeDialog(WalkHonerFragment.this.activity);
                // Shows the server's message. No fields change, so points keeps its earlier value.
                activity.toast(msg);
            }
        });
    }

    /// 换算行进距离相当于多少公里
    private String describeKilometers(int km) {
        // Zero and negative values also fall into this branch.
        if (km < 1){
            return "少于1公里";
        }
        return "相当于" + km + "公里";
    }

    /// 换算行进距离相当于多少个马拉松或其他路程（如100公里相当于2.4个马拉松长度）
    private String describeMarathons(int km) {
        String rtnStr;

        double fMarathon = 42.195;               //马拉松
        double fBeijingTianjin = 120;            //北京->天津
        double fBeijingJiNan = 500;              //北京->济南
        double fBeijingShangHai = 1250;          //北京->上海
        double fBeijingShenZhen = 2500;          //北京->深圳
        double fAcrossChina = 5000;              //横穿中国
        double fBeijingLuoMa = 8000;             //北京->罗马
        double fBeijingJiuJinShan = 10000;       //北京->旧金山
        double fBeijingShengBaoLuo = 18000;      //北京->圣保罗
        double fLongMarch = 25000;               //万里长征
        double fEarthCircle = 40000;             //地球周长

        // Each branch is taken when km is below the next reference, and km is then expressed
        // against the largest reference it has reached. For example, 100 is below 120, so 100 /
        // 42.195 = 2.37 rounds to 2.4 marathons; 600 is below 1250, so 600 / 500 = 1.2 times
        // Beijing to Jinan.
        if (fMarathon  > km){
            rtnStr = "少于1" + "个马拉松";
        }else if (fBeijingTianjin > km){
            rtnStr = "相当于" + SFMathUtil.round(km / fMarathon , 1) + "个马拉松";
        }else if (fBeijingJiNan > km){
            rtnStr = "相当于北京到天津" + SFMathUtil.round(km / fBeijingTianjin , 1) + "倍";
        }else if (fBeijingShangHai > km){
            rtnStr = "相当于北京到济南" + SFMathUtil.round(km / fBeijingJiNan , 1) + "倍";
        }else if(fBeijingShenZhen > km){
            rtnStr = "相当于北京到上海" + SFMathUtil.round(km / fBeijingShangHai , 1) + "倍";
        }else if(fAcrossChina > km){
            rtnStr = "相当于北京到深圳" + SFMathUtil.round(km / fBeijingShenZhen , 1) + "倍";
        }else if(fBeijingLuoMa > km){
            rtnStr = "相当于横穿中国" + SFMathUtil.round(km / fAcrossChina , 1) + "次";
        }else if(fBeijingJiuJinShan > km){
            rtnStr = "相当于北京到罗马" + SFMathUtil.round(km / fBeijingLuoMa , 1) + "倍";
        }else if(fBeijingShengBaoLuo > km){
            rtnStr = "相当于北京到旧金山" + SFMathUtil.round(km / fBeijingJiuJinShan, 1) + "倍";
        }else if(fLongMarch > km){
            rtnStr = "相当于北京到圣保罗" + SFMathUtil.round(km / fBeijingShengBaoLuo , 1) + "倍";
        }else if(fEarthCircle > km){
            rtnStr = "相当于" + SFMathUtil.round(km / fLongMarch , 1) + "个万里长征";
        }else {
            rtnStr = "相当于环绕地球" + SFMathUtil.round(km / fEarthCircle , 1) + "圈";
        }

        return rtnStr;
    }

    /// 换算累计活动时间相当于多少场足球赛
    private String describeFootballMatches(int minutes) {
        /// 一场足球赛以90分钟计算
        if (minutes < 90) {
            return "少于1场足球赛";
        }
        // Integer division drops the remainder, so 200 minutes gives 2 matches.
        return "相当于" + minutes / 90 + "场足球赛";
    }

    /// 换算累计消耗热量相当于多少个冰激凌
    private String describeIceCreams(long kilocalories) {
        /// 一个冰激凌以128计算
        if (kilocalories < 128) {
            return "少于1个冰激凌";
        }
        // Counts whole ice creams only, so 300 gives 2.
        return "相当于" + kilocalories / 128 + "个冰激凌";
    }

    private View.OnClickListener getPointListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGetPoint) {
                // Hidden before either branch runs, so it stays hidden even when only the
                // not-enough-points notice appears.
                getPointButton.setVisibility(View.INVISIBLE);
                // Reads points as set by the last successful load; no request is sent below 100.
                if (points < 100){
                    DialogUtil.showAlertDialog(activity,R.mipmap.ic_launcher,"提示",getResources().getString(R.string.notenoughpoint),true,true,false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                }else{
                    // Unlike the initial load, no progress dialog is shown here; on success the
                    // reward value from the response is displayed.
                    SFAccessQueue.getInstance().setOnJsonCall(activity,"method=3127&guid=" + activity.getGUID(),"",true,true,new ISFDataListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject rtnObj = (JSONObject)obj;
                            showRewardDialog(rtnObj);
                        }

                        private void showRewardDialog(JSONObject obj) {
                            // optInt yields 0 if Value is missing, so the message still appears.
                            DialogUtil.showAlertDialog(activity,R.mipmap.ic_launcher,"提示","恭喜您！\n" + String.valueOf(obj.optInt("Value")) + "积分奖励已发送至您的账户！",true,true,false, new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            activity.toast(msg);
                        }
                    });
                }
            }
        }
    };
}
