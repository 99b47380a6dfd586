/*
 * Shows one day's exercise calorie total inside the host PunchCardActivity and opens the photo and
 * text exercise check-in screens for that day. The host pushes updates through refreshHandler.
 * Each update sets the calorie text and copies the date shown by the host into recordDate. Both
 * launchers send that date as "RQ" with request code 1. When a launched screen reports a refresh,
 * the result handler flags the host for refresh, stores the returned date in shared preferences
 * and may show a points prompt.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.ShareUtil;

public class ExerciseRecordFragment extends Fragment {
    private BaseActivity activity;
    /**
     * recordDate is assigned only in the handler, so it stays null until the host sends its first
     * message.
     */
    private String recordDate;//记录当前日期
    private ShareUtil shareUtil;
    private TextView calorieView;

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            calorieView.setText(String.valueOf(msg.obj));
            recordDate = ((PunchCardActivity) activity).txtDate.getText().toString();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // llFood and llSport switch the host to pages 0 and 1. Both publish rows start screens
            // for result with the same request code 1, so onActivityResult treats their returns
            // alike.
            if (v.getId() == R.id.llFood) {
                ((PunchCardActivity) activity).showPage(0);
            } else if (v.getId() == R.id.llSport) {
                ((PunchCardActivity) activity).showPage(1);
            } else if (v.getId() == R.id.rel_exerciserecord_photo) {//图片发表(照片数字打卡界面)
                Intent startRecord = new Intent(activity, PhotoPunchCardActivity.class);
                startRecord.putExtra("RQ", recordDate);
                startRecord.putExtra("Type", 1);
                startActivityForResult(startRecord, 1);
            } else if (v.getId() == R.id.rel_exerciserecord_word) {//文字发表
                Intent startWord = new Intent(activity, ExerciseWordActivity.class);
                startWord.putExtra("RQ", recordDate);
                startActivityForResult(startWord, 1);
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        ((PunchCardActivity) activity).setHandler(refreshHandler, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is the host that was passed to onAttach. The later casts to
        // PunchCardActivity rely on that host type.
        activity = (BaseActivity) getContext();
        shareUtil = new ShareUtil(activity, "WXGAhealth");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_exerciserecord, container, false);
        LinearLayout llFood = (LinearLayout) myView.findViewById(R.id.llFood);
        LinearLayout llSport = (LinearLayout) myView.findViewById(R.id.llSport);
        llFood.setOnClickListener(clickListener);
        llSport.setOnClickListener(clickListener);
        calorieView = (TextView) myView.findViewById(R.id.txtYDRL);

        RelativeLayout recordPhoto = (RelativeLayout) myView.findViewById(R.id.rel_exerciserecord_photo);//图片发表
        recordPhoto.setOnClickListener(clickListener);
        RelativeLayout recordWord = (RelativeLayout) myView.findViewById(R.id.rel_exerciserecord_word);//文字发表
        recordWord.setOnClickListener(clickListener);
        return myView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExerciseWordActivity returns its own launching intent, so the "RQ" read here is the same
        // date this fragment sent.
        if (requestCode == 1) {
            if (data != null && data.getExtras() != null) {
                //判断是否刷新数据
                boolean isRefresh = data.getExtras().getBoolean("isRefresh", false);
                if (isRefresh) {
                    ((PunchCardActivity) activity).setIsRefresh(true);
                    shareUtil.setStringValue("FHPDietExptimeDate", data.getExtras().getString("RQ"));//修改饮食打卡日期
                    // A JFSL of 110 or 510 is shown as a fixed 10-point award plus a 100- or
                    // 500-point streak bonus. Any other positive count is shown as it stands, and
                    // a negative count shows nothing.
                    if (data.getExtras().getInt("JFSL", 0) != 0) {//获取积分数量
                        if (data.getExtras().getInt("JFSL", 0) == 110) {
                            ((PunchCardActivity) activity).initPromptView("完成打卡\n" + "本次奖励积分: " + 10 + "积分\n连续打卡30天赠送积分：100积分");
                        } else if (data.getExtras().getInt("JFSL", 0) == 510) {
                            ((PunchCardActivity) activity).initPromptView("完成打卡\n" + "本次奖励积分: " + 10 + "积分\n连续打卡90天赠送积分：500积分");
                        } else if (data.getExtras().getInt("JFSL", 0) > 0) {
                            ((PunchCardActivity) activity).initPromptView("完成打卡\n" + "本次奖励积分: " + data.getExtras().getInt("JFSL") + "积分");
                        }
                    }
                }
            }
        }
    }
}
