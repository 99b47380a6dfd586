/*
 * Displays one day of sport data and lets the user step to neighbouring records with previous and
 * next buttons. The start date comes from the fragment arguments. Each request sends the currently
 * shown date and a getType code, so the server picks which record comes back. A successful reply
 * is copied into the numeric fields and then pushed into the views by fillViews. The progress
 * label's width is scaled from the container size, which is measured once after layout and before
 * the first load, so loading has to wait for that measurement.
 */
package wxga.lanroren.cn.me.healthdata.sport;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;

/**
 * 运动--运动日常数据详情
 *
 */
@SuppressLint("SimpleDateFormat")
public class Sport_RC_Fragment extends Fragment {
    /**
     * Host activity, used as the Context for network calls, toasts, colours and dp-to-px
     * conversion.
     */
    private BaseActivity activity;
    // 当前显示数据的时间
    private String time;
    // 目标步数
    private int targetSteps;
    // 本日步数
    private int actualSteps;
    // 本日距离
    private int distanceMeters;
    // 本日静坐时间
    private int sitIdleTime;
    // 本日走动时间
    private int walkTime;
    // 本日活动时间
    private int activeTime;
    // 本日卡路里
    private double calories;
    // 本日活动消耗
    private double activeCalories;
    // 本日总消耗
    private double totalCalories;
    /**
     * Shows the record date, normalised to yyyy-MM-dd by fillViews.
     */
    private TextView timeView;
    // 本日步数文本
    private TextView stepsView;
    // 本日距离文本
    private TextView distanceView;
    // 本日静坐文本
    private TextView sitIdleView;
    // 本日走动文本
    private TextView walkView;
    // 本日卡路里文本
    private TextView calorieView;
    // 本日活动消耗文本
    private TextView activeCalorieView;
    // 本日总消耗文本
    private TextView totalCalorieView;
    // 进度显示文本
    private TextView progressText;
    // 本日活动时间文本
    private TextView activeTimeView;
    // 目标步数文本
    private TextView targetView;
    // 完成进度条的容器
    private FrameLayout progressFrame;
    /**
     * The last response object, kept even when its Result flag is false.
     */
    private JSONObject data;
    // 本日监测百分比
    private double percent;
    // 本日监测完成百分比条宽度
    private int frameWidth;
    // 本日监测完成百分比条高度
    private int frameHeight;
    // 时间信息
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must extend BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hf_sport_rc, container, false);
        // 上一条
        ImageView prew;
        // 下一条
        ImageView next;

        // Without arguments, time stays null and the first request is sent without a dtTime
        // parameter.
        if (getArguments() != null) {
            time = getArguments().getString("sCLSJ");
        }
        // 获取上一条，下一条按钮
        prew = (ImageView) view.findViewById(R.id.hf_rc_prew);
        next = (ImageView) view.findViewById(R.id.hf_rc_next);
        timeView = (TextView) view.findViewById(R.id.txt_hf_rc_time);// 时间
        distanceView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_YDJL);// 本日距离
        stepsView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_YDBS);// 本日步数
        progressText = (TextView) view.findViewById(R.id.hf_sport_rc_txt_WCMB);
        activeCalorieView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_HDXH);
        calorieView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_KXXH);
        totalCalorieView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_RLXH);
        walkView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_ZCHD);
        sitIdleView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_ZCKX);
        activeTimeView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_HDSJ);

        targetView = (TextView) view.findViewById(R.id.hf_sport_rc_txt_MBBS);// 目标步数
        progressFrame = (FrameLayout) view.findViewById(R.id.hf_sport_rc_fl_WCMB);

        // Runs after the first layout pass, so the container's measured width and height are
        // non-zero when read. Loading starts only here because updateProgressWidth depends on
        // those sizes.
        progressFrame.post(new Runnable() {
            @Override
            public void run() {
                frameWidth = progressFrame.getWidth();
                frameHeight = progressFrame.getHeight();
                // getType 6 is the initial load. The failure branch shows no toast for it.
                loadData(time,6);
            }
        });
        //下一页
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each successful reply overwrites time with the shown record's date, so repeated
                // taps keep stepping from the record on screen.
                loadData(time, 1);
            }
        });
        //上一页
        prew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(time, 2);
            }
        });
        return view;
    }


    /**
     * Builds the request from getType and the optional date, queues it through SFAccessQueue, and
     * on success copies the reply's Value object into the fields before refreshing the views. The
     * getType parameter is captured by the listener to choose which toast to show when no record
     * comes back.
     */
    private void loadData(String time, int getType) {
        String jsonUrl = null;
        if (time == null) {
            jsonUrl = "method=2012&iSJLX=9&iXM=1&iGetType=" + getType;
        } else {
            jsonUrl = "method=2012&iSJLX=9&iXM=1&iGetType=" + getType + "&dtTime=" + time;
        }
        // The session GUID from the host activity is appended in both forms of the query.
        jsonUrl += "&guid=" + activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, jsonUrl, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject object = (JSONObject) result;
                        handleResult(object);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Network or server failures only show the error text. The fields and
                        // views keep their previous values.
                        activity.toast(error_msg);
                    }

                    public void handleResult(JSONObject result) {
                        data = result;
                        try {
                            // A reply without a Result key makes getBoolean throw JSONException.
                            // That is caught below, so nothing on screen changes.
                            if (data != null && data.getBoolean("Result")) {
                                JSONObject value = data.getJSONObject("Value");
                                // The qualified name is required because the time parameter of
                                // loadData shadows the field inside this listener.
                                Sport_RC_Fragment.this.time = value.optString("CLSJ");
                                //获取目标步数等
                                targetSteps = value.optInt("MBBS", 0);
                                actualSteps = value.optInt("SJBS", 0);
                                distanceMeters = value.optInt("BXJL", 0);
                                activeTime = value.optInt("HDSJ", 0);
                                sitIdleTime = value.optInt("ZCKX", 0);
                                walkTime = value.optInt("ZCHD", 0);
                                totalCalories = value.optDouble("RLXH", 0);
                                calories = value.optDouble("KXXH", 0);
                                activeCalories = value.optDouble("HDXH", 0);
                                fillViews();
                            } else {
                                // Code 1 (next) reports that this is already the newest record.
                                // Code 2 (previous) reports that it is already the last one. Other
                                // codes stay silent.
                                if (getType == 1) {
                                    Toast.makeText(activity, "已经是最新一条数据！",
                                            Toast.LENGTH_SHORT).show();
                                } else if (getType == 2) {
                                    Toast.makeText(activity, "已经是最后一条数据！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 方法：给各个控件赋值
     */
    private void fillViews() {
        try {
            // SimpleDateFormat.parse(String) reads only a leading date, so a value with a trailing
            // time part is shown as the date alone. An unparsable value throws ParseException, and
            // the previous text stays.
            timeView.setText(dateFormat.format(dateFormat.parse(time)));// 时间
        } catch (ParseException e) {
            e.printStackTrace();
        }
        targetView.setText(String.valueOf(targetSteps));// 目标步数
        // Distance arrives in metres and is shown in kilometres with one decimal. For example,
        // 2345 becomes "2.3".
        distanceView.setText(String.format("%.1f", distanceMeters / 1000.0));// 本日距离
        stepsView.setText(String.valueOf(actualSteps));// 本日步数
        activeCalorieView.setText(String.format("%.0f", activeCalories));// 本日消耗
        calorieView.setText(String.format("%.0f", calories));// 本日卡路里
        totalCalorieView.setText(String.format("%.0f", totalCalories));// 运动总消耗
        // For example, 4500 steps against a 10000-step target gives 45.0. A target of 0 yields 0
        // instead of dividing by zero.
        percent = targetSteps > 0 ? ((double) actualSteps / (double) targetSteps) * 100 : 0;
        progressText.setText((String.format("%.1f", percent) + "%"));
        formatDuration(activeTimeView, activeTime);// 本日活动时间
        formatDuration(walkView, walkTime);// 本日走动时间
        formatDuration(sitIdleView, sitIdleTime);// 本日静坐时间
        // This must come after percent is set above, since the width is derived from it.
        updateProgressWidth();
    }

    /**
     * 方法：更新进度条宽度
     */
    private void updateProgressWidth() {
        // Scaled width is frameWidth * percent / 100. With frameWidth 600 px and percent 45 it is
        // 270 px. If 60 dp converts to 180 px, 270 lies between 180 and 600, so the label gets 270
        // px.
        int dip2px = (int) SFMobileUtil.dip2px(activity, 60);
        if (frameWidth > (int) (frameWidth * percent / 100) && (int) (frameWidth * percent / 100) > dip2px) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (frameWidth * percent / 100), frameHeight);
            progressText.setLayoutParams(params);
        } else if ((int) (frameWidth * percent / 100) <= dip2px) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    dip2px, frameHeight);
            progressText.setLayoutParams(params);
        } else if (percent >= 100) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    frameWidth, frameHeight);
            progressText.setLayoutParams(params);
        }
    }

    /**
     * 格式化TextView
     *
     * @param view
     * @param seconds
     *            转换成时间的秒数值
     */
    private void formatDuration(TextView view, int seconds) {
        // Splits seconds into whole hours and leftover minutes and drops the remaining seconds,
        // except when the total is under a minute. Numbers get a 20 dp span and unit words a 12 dp
        // span, all in dimGray.
        SpannableStringBuilder builder = null;
        // 得到小时数
        int hour = seconds / 3600;
        // 转换成时间格式之后得到分钟数
        int min = seconds % 3600 / 60;
        // 算出“时”数值的位数
        int hourLength = String.valueOf(hour).length();
        // 算出“分”数值的位数
        int minLength = String.valueOf(min).length();
        // 当activeTime不足60秒时“秒”数值的位数
        int secLength = 0;
        // Example: 3725 seconds gives hour 1 and min 2, so the text is "1小时2分钟". The spans are 0–1
        // (20 dp), 1–3 (12 dp, the two-character hour unit), 3–4 (20 dp) and 4–6 (12 dp, the
        // two-character minute unit).
        if (hour > 0) {
            String string = String.valueOf(hour) + "小时" + String.valueOf(min)
                    + "分钟";
            builder = new SpannableStringBuilder(string);

            // 当大于0小时的时候设置小时字体样式
            /***设置小时大小和颜色样式****/
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            // Span offsets depend on the unit words being exactly two characters. Changing the
            // text would require changing these indexes.
            builder.setSpan(colorSpan, 0, hourLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int dip = (int) SFMobileUtil.dip2px(activity, 20);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, 0, hourLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 当大于0小时的时候设置“时”字字体样式
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            builder.setSpan(colorSpan, hourLength, hourLength + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dip = (int) SFMobileUtil.dip2px(activity, 12);
            sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, hourLength, hourLength + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 当大于0小时的时候,设置分钟字体样式
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            builder.setSpan(colorSpan, hourLength + 2, hourLength + 2 + minLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dip = (int) SFMobileUtil.dip2px(activity, 20);
            sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, hourLength + 2, hourLength + 2 + minLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 当大于0小时的时候设置“分钟”两字的字体样式
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            builder.setSpan(colorSpan, hourLength + 2 + minLength, hourLength + 2
                    + minLength + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dip = (int) SFMobileUtil.dip2px(activity, 12);
            sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, hourLength + 2 + minLength, hourLength + 2
                    + minLength + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (min > 0) {// 当小于1小时的时候
            // Only reached when hour is 0, so the text is just minutes plus the two-character
            // unit.
            String string = String.valueOf(min) + "分钟";
            builder = new SpannableStringBuilder(string);

            // 当大于0分钟的时候设置分钟字体样式
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            builder.setSpan(colorSpan, 0, minLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int dip = (int) SFMobileUtil.dip2px(activity, 20);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, 0, minLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 当大于0分钟的时候设置“分钟”两字的字体样式
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            builder.setSpan(colorSpan, minLength, minLength + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dip = (int) SFMobileUtil.dip2px(activity, 12);
            sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, minLength, minLength + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (min == 0 && seconds > 0) {// 当小于1分钟的时候
            // Here hour and min are both 0, so seconds is between 1 and 59 and the unit word is a
            // single character.
            String string = String.valueOf(seconds) + "秒";
            builder = new SpannableStringBuilder(string);
            secLength = String.valueOf(seconds).length();
            // 当大于0秒的时候设置秒字体样式
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            builder.setSpan(colorSpan, 0, secLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int dip = (int) SFMobileUtil.dip2px(activity, 20);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, 0, secLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 当大于0秒的时候设置“秒”字的字体样式
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dimGray));
            builder.setSpan(colorSpan, secLength, secLength + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dip = (int) SFMobileUtil.dip2px(activity, 12);
            sizeSpan = new AbsoluteSizeSpan(dip);
            builder.setSpan(sizeSpan, secLength, secLength + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When seconds is 0 or negative, no branch runs and builder is still null, which clears
        // the text.
        view.setText(builder);
    }
}
