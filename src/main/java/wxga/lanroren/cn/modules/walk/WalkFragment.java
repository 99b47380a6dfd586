/*
 * Shows today's date, step target, a step progress ring, calories and distance, with the figures
 * loaded from the server. The daily target comes from ShareUtil under EverydayStep, with 10000 as
 * the default. It sets the ring's maximum and is reread on resume and on every lazyLoad. lazyLoad
 * runs once the view exists and again whenever the page becomes visible, and each run requests
 * today's data. loadHonor fetches an honor title and class and shows a dialog when they differ
 * from the copies saved locally, which it then replaces. The target button launches a WeChat mini
 * program and closes the host activity.
 */
package wxga.lanroren.cn.modules.walk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.circleprogress.Circleprogressbar;
import cn.lanroren.control.fragment.DialogUtil;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.ShareUtil;

/**
 * 步行页面
 */
public class WalkFragment extends Fragment {

    /**
     * Taken from getContext in onCreate. The host must be a BaseActivity, or the cast throws
     * ClassCastException.
     */
    private BaseActivity activity;
    private TextView txtDate, txtStepTarget, txtCircleCal, txtCircleStep, txtDistance;
    /**
     * The daily step target from preferences. It becomes the progress ring's maximum, while the
     * ring's progress is the server's SJBS value.
     */
    private int everydayStep;
    private Circleprogressbar circleProgressBar;
    /**
     * setUserVisibleHint can be called before onCreateView, while the text views are still null;
     * this flag blocks reloading until they exist.
     */
    private boolean isViewCreated;
    private Calendar calendar;
    private IWXAPI wxApi;
    private ShareUtil shareUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
        // The target and honor values below are all read from and written to this ShareUtil
        // instance.
        shareUtil = new ShareUtil(activity, "WXGAhealth");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walk, container, false);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtStepTarget = ((TextView) view.findViewById(R.id.txtStep_TargetText));
        txtCircleCal = ((TextView) view.findViewById(R.id.txtCircleCal));
        txtCircleStep = ((TextView) view.findViewById(R.id.txtCircleStep));
        txtDistance = ((TextView) view.findViewById(R.id.txtDistance));
        circleProgressBar = ((Circleprogressbar) view.findViewById(R.id.circleProgressBarStep));

        Button btnSetTarget = ((Button) view.findViewById(R.id.btnSet_Target));

        btnSetTarget.setOnClickListener(clickListener);

        // Set before the first lazyLoad so that later visibility changes are allowed to reload.
        isViewCreated = true;
        lazyLoad();
        // Each creation of the view sends one honor request.
        loadHonor();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on resume so a target changed while another screen was open shows on return.
        everydayStep = shareUtil.getIntValue("EverydayStep", 10000);
        txtStepTarget.setText("目标" + everydayStep + "步");
        circleProgressBar.setMax(everydayStep);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnSet_Target) {
                // The API object is created and registered again on each click.
                wxApi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
                wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                // Without the WeChat app the mini program cannot open, so only a toast is shown.
                if (!wxApi.isWXAppInstalled()) {
                    activity.toast(R.string.Walk_WX_TiShi);
                    return;
                }
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "MINI_PROGRAM_ID_PLACEHOLDER"; // 小程序原始id
                req.path = "";            //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                wxApi.sendReq(req);
                // The host activity is finished after the request is sent, so leaving WeChat does
                // not return to this screen.
                activity.finish();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both conditions are needed: visibility alone would touch null views, and creation alone
        // would reload hidden pages.
        if (isVisibleToUser && isViewCreated) {
            lazyLoad();
        }
    }


    /**
     * Refreshes the target label and the ring maximum, then requests today's data. Callers must
     * ensure the views have been created.
     */
    protected void lazyLoad() {
        everydayStep = shareUtil.getIntValue("EverydayStep", 10000);
        txtStepTarget.setText("目标" + everydayStep + "步");
        circleProgressBar.setMax(everydayStep);
        refreshToday();
    }

    /**
     * 加载荣誉数据
     * <p>
     * 判断当前荣誉等级与本地保存的等级是不是一致
     */
    private void loadHonor() {
        SFAccessQueue.getInstance().setOnJsonCall(activity, "method=3125&guid=" + activity.getGUID(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                handleHonorData((JSONObject) jsonObject);
            }

            public void handleHonorData(JSONObject json) {
                try {
                    // The dialog opens when either saved key is absent, or when the saved title or
                    // class does not end with the server's value. For example, a saved title 健走之星
                    // against a server title 健走达人 fails endsWith, so the dialog opens.
                    if (shareUtil.hasValue("WalkGrade") && shareUtil.hasValue("WalkGradeLv")) {
                        if (!shareUtil.getStringValue("WalkGrade", "健走之星").endsWith(json.optString("HonorTitle")) || !shareUtil.getStringValue("WalkGradeLv", "新手").endsWith(json.optString("HonorClass"))) {
                            showHonorDialog(json);
                        }
                    } else {
                        showHonorDialog(json);
                    }
                } catch (Exception e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int ErrorNo, String ErrorInfo) {
                activity.toast(ErrorInfo);
            }
        });
    }

    /**
     * Fills the dialog from HonorClass and HonorNext, picks a badge from HonorTitle and saves the
     * title and class, then shows the view.
     */
    private void showHonorDialog(JSONObject json) {
        final View honorView = LayoutInflater.from(activity).inflate(R.layout.view_updatehoner, null);
        final TextView txtGrade = ((TextView) honorView.findViewById(R.id.txtGrade)), txtDistance = ((TextView) honorView.findViewById(R.id.txtDistance));
        ImageView imgClose = (ImageView) honorView.findViewById(R.id.imgClose), imgGrade = (ImageView) honorView.findViewById(R.id.imgGrade);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(honorView);
            }
        });
        txtGrade.setText(json.optString("HonorClass"));
        // HonorNext is shown with a kilometre suffix appended.
        txtDistance.setText(json.optString("HonorNext") + "公里");

        // Only these three titles have badge images; any other title leaves imgGrade with its
        // layout background.
        if (json.optString("HonorTitle").equals("健走达人")) {
            imgGrade.setBackgroundResource(R.drawable.grade_jzdr);
        } else if (json.optString("HonorTitle").equals("神行太保")) {
            imgGrade.setBackgroundResource(R.drawable.grade_sxtb);
        } else if (json.optString("HonorTitle").equals("健走之星")) {
            imgGrade.setBackgroundResource(R.drawable.grade_jzzx);
        }

        // Saving here keeps handleHonorData from reopening the dialog on the next load when the
        // server data is unchanged.
        shareUtil.setStringValue("WalkGrade", json.optString("HonorTitle"));
        shareUtil.setStringValue("WalkGradeLv", json.optString("HonorClass"));
        DialogUtil.showFragment(honorView);
    }

    /**
     * 日期刷新
     */
    private void refreshToday() {
        // One instant feeds both the display format and the request format, so the label and the
        // query always name the same day.
        Calendar nowTime = Calendar.getInstance();
        calendar = Calendar.getInstance();
        txtDate.setText(SFDateUtil.getStringByFormat(nowTime.getTime(), "yyyy年MM月dd日"));
        loadSportData(SFDateUtil.getStringByFormat(nowTime.getTime(), "yyyy-MM-dd"));
    }

    /**
     * 请求一天的数据
     *
     * @param date
     */
    private void loadSportData(final String date) {
        // The progress dialog opened here is removed in both onSuccess and onFailure.
        DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activity, "method=3121&iGetType=4" +
                "&guid=" + activity.getGUID() + "&dtCLSJ=" + date, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                handleSportData((JSONObject) jsonObject);
            }

            @SuppressLint("DefaultLocale")
            public void handleSportData(JSONObject json) {
                DialogUtil.removeDialog(activity);
                // SJBS drives both the ring and the step text; optInt falls back to 0 when the key
                // is missing.
                circleProgressBar.setProgress(json.optInt("SJBS", 0));
                txtCircleStep.setText(json.optString("SJBS"));
                // Formatted to two decimals, so 123.456 shows as 123.46. optDouble gives NaN when
                // the key is absent.
                txtCircleCal.setText(String.format("%.2f", json.optDouble("RLXH")));
                // BXJL is divided by 1000 before formatting, so 4530 shows as 4.53.
                txtDistance.setText(String.format("%.2f", json.optDouble("BXJL") / 1000));
            }

            @Override
            public void onFailure(int ErrorNo, String ErrorInfo) {
                DialogUtil.removeDialog(activity);
                // On failure every figure is reset to zero, so values from an earlier load are not
                // left on screen.
                circleProgressBar.setProgress(0);
                txtCircleStep.setText("0");
                txtCircleCal.setText("0.00");
                txtDistance.setText("0.00");
                activity.toast(ErrorInfo);
            }
        });
    }

}
