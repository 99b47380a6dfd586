/*
 * Shows today's latest workout summary beside a circular progress ring and starts GPS tracking
 * when the run button is pressed, asking for runtime permission first on newer Android versions.
 * When its view is created, it requests the user's run honor from the server (method 3075) and
 * keeps the reply in honorInfo. When the tab becomes visible, it fills today's figures and
 * compares the server honor with the grade saved in local preferences. If they differ, or nothing
 * is saved yet, it shows an upgrade dialog and saves the new grade. The request is asynchronous,
 * so the check only has data if the reply arrived before the tab turned visible.
 */
package wxga.lanroren.cn.modules.walk;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;

public class RunFragment extends Fragment {
    private BaseActivity activity;

    private TextView dateText;
    private TextView distanceText;
    private TextView paceText;
    private TextView timeText;
    private TextView calText;

    private Circleprogressbar progressBar;

    private ShareUtil shareUtil;

    /**
     * Set in onCreateView. setUserVisibleHint can be called before the views exist, and this flag
     * keeps it from touching null widgets.
     */
    private boolean viewCreated = false;
    private boolean isVisibleToUser = false;

    boolean loaded = true;

    /**
     * Stays null until a 3075 request succeeds; while it is null the upgrade check does nothing.
     */
    private JSONObject honorInfo = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                activity.finish();
            } else if (v.getId() == R.id.btnRun) {
                // On API 23 and above, a true return from requestFragmentPermission (request code
                // 5) starts tracking at once. When permissions are asked for instead, the answer
                // arrives in onRequestPermissionsResult, which starts tracking there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestFragmentPermission(activity, RunFragment.this, 5)) {
                        activity.gotoActivity(WalkTrackForGPSActivity.class);
                    }
                } else {
                    activity.gotoActivity(WalkTrackForGPSActivity.class);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; any other host makes this cast throw.
        activity = (BaseActivity) this.getContext();
        // Tables are ensured here because fillTodayWorkout queries the workout table.
        DataHelper.CreateWayPointTable(activity);
        DataHelper.CreateWorkoutTable(activity);
        // The preferences named "WXGAhealth" hold the saved RunGrade and RunGradeLv values used by
        // the upgrade check.
        shareUtil = new ShareUtil(activity, "WXGAhealth");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cView = inflater.inflate(R.layout.fragment_run, container, false);

        Button runButton = (Button) cView.findViewById(R.id.btnRun);
        runButton.setOnClickListener(clickListener);

        dateText = (TextView) cView.findViewById(R.id.txtDate);
        distanceText = (TextView) cView.findViewById(R.id.txtRunDistance);
        paceText = (TextView) cView.findViewById(R.id.txtPace);
        timeText = (TextView) cView.findViewById(R.id.txtRunTime);
        calText = (TextView) cView.findViewById(R.id.txtRunCal);

        progressBar = (Circleprogressbar) cView.findViewById(R.id.circleProgressBarRun);
        // With a maximum of 100, setUserVisibleHint fills the ring completely (100) when the tab
        // is shown and empties it (0) when hidden.
        progressBar.setMax(100);
        viewCreated = true;
        // Starts the asynchronous honor request as soon as the view exists, so the reply can be
        // ready before the user switches to this tab.
        loadHonorData();
        return cView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes only when this tab is the visible one. With no workout today, it still shows
        // today's date in the form 2024年05月01日-style year, month and day.
        if (isVisibleToUser) {
            if (!this.fillTodayWorkout()) {
                dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Hints that arrive before the view exists only record visibility; the next onResume
        // refreshes the figures.
        if (viewCreated) {
            int value = 0;
            if (this.isVisibleToUser) {
                value = 100;
                if (!this.fillTodayWorkout()) {
                    dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
                }
                // The honor dialog is checked only when the tab becomes visible, not in onResume.
                showHonorUpdateIfNeeded();
            }
            progressBar.setProgress(value);
        }
    }

    /**
     * 加载荣誉数据
     */
    private void loadHonorData() {
        // Sends method 3075 with the user's GUID. On success the reply is cast to JSONObject and
        // stored; on failure the server message is shown as a toast.
        SFAccessQueue.getInstance().setOnJsonCall(
                activity,
                "method=3075&guid=" + activity.getGUID(),
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object pObject) {
                        setHonorInfo((JSONObject) pObject);
                    }

                    @Override
                    public void onFailure(int pI, String pS) {
                        activity.toast(pS);
                    }
                });
    }

    private void setHonorInfo(JSONObject data) {
        honorInfo = data;
    }

    /**
     * 如果需要的话显示荣誉升级框
     */
    private void showHonorUpdateIfNeeded() {
        // The check runs only after the reply has arrived and its "Result" flag is true.
        if (honorInfo != null && honorInfo.optBoolean("Result")) {
            if (shareUtil.hasValue("RunGrade") && shareUtil.hasValue("RunGradeLv")) {
                //服务端返回的荣誉与本地保存的荣誉信息不一致
                if (!shareUtil.getStringValue("RunGrade", "小旋风").endsWith(honorInfo.optString("HonorTitle"))
                        || !shareUtil.getStringValue("RunGradeLv", "新手").endsWith(honorInfo.optString("HonorClass"))) {
                    showUpgradeDialog();
                }
            } else {
                // With no saved grade at all, for example on first use, the dialog is shown
                // unconditionally.
                showUpgradeDialog();
            }
        }
    }

    /**
     * 显示荣誉升级的对话框
     */
    private void showUpgradeDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.view_updatehoner, null);
        TextView lblGrade = (TextView) dialogView.findViewById(R.id.txtGrade);
        TextView lblDistance = (TextView) dialogView.findViewById(R.id.txtDistance);
        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.imgClose);
        ImageView imgGrade = (ImageView) dialogView.findViewById(R.id.imgGrade);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogView);
            }
        });
        // The dialog shows HonorClass and HonorNext with a kilometre unit. A HonorTitle other than
        // the three listed leaves the image at its layout default.
        lblGrade.setText(honorInfo.optString("HonorClass"));
        lblDistance.setText(honorInfo.optString("HonorNext") + "公里");
        if (honorInfo.optString("HonorTitle").equals("飞毛腿")) {
            imgGrade.setBackgroundResource(R.drawable.grade_fmt);
        } else if (honorInfo.optString("HonorTitle").equals("闪电侠")) {
            imgGrade.setBackgroundResource(R.drawable.grade_sdx);
        } else if (honorInfo.optString("HonorTitle").equals("小旋风")) {
            imgGrade.setBackgroundResource(R.drawable.grade_xxf);
        }
        // The grade is saved before the dialog is displayed, so the same honor does not trigger
        // the dialog again on later visits.
        shareUtil.setStringValue("RunGrade", honorInfo.optString("HonorTitle"));
        shareUtil.setStringValue("RunGradeLv", honorInfo.optString("HonorClass"));

        DialogUtil.showFragment(dialogView);
    }

    /**
     * 读取并填充当日的跑步运动数据，如果当日有跑步运动数据则显示否则不显示
     *
     * @return 正确得到当日数据则返回true，否则返回false
     */
    private boolean fillTodayWorkout() {

        // A null map means no workout today, and the caller then shows only the date. "distance"
        // is divided by 1000 for display. For example, 5230 gives "5.2" under %.1f. It must be an
        // integer string, since it is also read with parseInt. "duration" is passed to secToTime
        // and to the pace calculation.
        HashMap<String, String> todayWorkout = DataHelper.getTodayLastWorkout(activity);
        if (todayWorkout != null) {
            dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy年MM月dd日"));
            paceText.setText(SFDateUtil.formatMinAndSec(WalkUtil.getAvgPace(
                    Integer.parseInt(todayWorkout.get("duration")),
                    Double.parseDouble(todayWorkout.get("distance")) / 1000.0
            )));
            distanceText.setText(String.format("%.1f", Integer.parseInt(todayWorkout.get("distance")) / 1000.0));
            calText.setText(String.format("%.1f", Double.parseDouble(todayWorkout.get("calorie"))));
            timeText.setText(SFDateUtil.secToTime(Integer.parseInt(todayWorkout.get("duration"))));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults, "")) {
            activity.gotoActivity(WalkTrackForGPSActivity.class);
        }
    }
}
