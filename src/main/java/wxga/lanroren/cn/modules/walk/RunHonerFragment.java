/*
 * Shows the user's running honor: title, class, distance still needed for the next level, a point
 * count derived from distance, calories and time. All of this comes from a method 3075 request
 * made when the view is created. The reward button asks the server for points with method 3077
 * when at least 100 points have been counted; otherwise it shows a "not enough points" alert. The
 * points field links the two: the request callback fills it, and the click listener reads it.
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
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;

public class RunHonerFragment extends Fragment {
    private BaseActivity activity;
    private TextView gradeNameText;
    private TextView gradeText;
    private TextView gradeLeftText;
    private TextView distanceText;
    private TextView calorieText;
    private TextView timeText;
    private Button pointButton;
    private ImageView honorImage;

    /**
     * Zero until the 3075 reply is processed, so a tap before then always gets the "not enough
     * points" alert.
     */
    private int points;

    private View.OnClickListener pointClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGetPoint) {
                // The button is hidden on the first tap whatever the outcome, and stays hidden
                // until the view is re-created.
                pointButton.setVisibility(View.INVISIBLE);

                // 100 is the threshold: with fewer points no server call is made.
                if (points < 100) {
                    // Both dialog callbacks are empty, so the buttons only dismiss the alert.
                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提示", getResources().getString(R.string.notenoughpoint),
                            true, true, false,
                            new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {

                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                } else {
                    // Sends method 3077 with the user's GUID. On success, the "Value" field of the
                    // reply is shown as the number of points credited.
                    SFAccessQueue.getInstance().setOnJsonCall(
                            activity,
                            "method=3077&guid=" + activity.getGUID(),
                            "", true, true, new ISFDataListener() {
                                @Override
                                public void onSuccess(Object pObject) {
                                    showPointResult((JSONObject) pObject);
                                }

                                private void showPointResult(JSONObject data) {
                                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提示",
                                            "恭喜您！\n" + String.valueOf(data.optInt("Value")) + "积分奖励已发送至您的账户！",
                                            true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                                                @Override
                                                public void onPositiveClick() {

                                                }

                                                @Override
                                                public void onNegativeClick() {

                                                }
                                            });
                                }

                                @Override
                                public void onFailure(int pI, String pS) {
                                    activity.toast(pS);
                                }
                            });
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) this.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cView = inflater.inflate(R.layout.fragment_runhoner, container, false);
        gradeNameText = (TextView) cView.findViewById(R.id.txtGradeName);
        gradeText = (TextView) cView.findViewById(R.id.txtGrade);
        gradeLeftText = (TextView) cView.findViewById(R.id.txtGradeLeft);
        distanceText = (TextView) cView.findViewById(R.id.txtYDJL);
        calorieText = (TextView) cView.findViewById(R.id.txtRLXH);
        timeText = (TextView) cView.findViewById(R.id.txtYDSJ);
        pointButton = (Button) cView.findViewById(R.id.btnGetPoint);
        pointButton.setOnClickListener(pointClickListener);
        honorImage = (ImageView) cView.findViewById(R.id.imgHoner);
        // The request is sent on every view creation, so the figures refresh whenever this page's
        // view is rebuilt.
        loadHonorInfo();

        return cView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载荣誉信息
     */
    private void loadHonorInfo() {
        SFAccessQueue.getInstance().setOnJsonCall(
                activity,
                "method=3075&guid=" + activity.getGUID(),
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object pObject) {
                        showHonorInfo((JSONObject) pObject);
                    }

                    private void showHonorInfo(JSONObject data) {

                        try {
                            int dist = data.optInt("YDJL");
                            // Rounds YDJL/1000 to the nearest whole number, with halves going up,
                            // for non-negative values. For example, 12345 gives 123.45 + 5 =
                            // 128.45, which truncates to 128 and then divides to 12. A value of
                            // 12500 gives 130, and then 13.
                            points = ((int) ((dist / 100.0) + 5.0)) / 10;
                            String grade = data.optString("HonorTitle");
                            gradeNameText.setText(grade);
                            gradeText.setText(data.optString("HonorClass"));
                            gradeLeftText.setText(data.optString("HonorNext"));
                            // A title other than these three leaves the honor image as it was.
                            if (grade.equals("飞毛腿")) {
                                honorImage.setBackgroundResource(R.drawable.honor_fmt);
                            } else if (grade.equals("闪电侠")) {
                                honorImage.setBackgroundResource(R.drawable.honor_sdx);
                            } else if (grade.equals("小旋风")) {
                                honorImage.setBackgroundResource(R.drawable.honor_xxf);
                            }
                            // The distance label shows the derived point count, not the raw YDJL
                            // value.
                            distanceText.setText(String.valueOf(points));
                            // getDouble and getInt throw JSONException when RLXH or YDSJ is
                            // missing or not numeric. The error toast then appears after the
                            // earlier labels have already been updated.
                            calorieText.setText(String.valueOf(SFMathUtil.round(data.getDouble("RLXH"), 1)));
                            timeText.setText(SFDateUtil.formatTime(data.getInt("YDSJ")));
                        } catch (JSONException e) {
                            activity.toast(R.string.Load_Error);
                        }

                    }

                    @Override
                    public void onFailure(int pI, String pS) {
                        activity.toast(pS);
                    }
                });
    }
}
