/*
 * Collects the last registration details (gender, birthday, height and weight) and submits them
 * together with a nickname handed over from the previous screen. Height and weight are read from
 * two horizontal scroll rulers: when a ruler stops, its pixel offset is converted to dp and then
 * to a whole value. Tapping the gender switch moves both rulers to preset values. The birthday is
 * picked on three wheels that open from the birth row and close with the OK button. Both request
 * lines go out in one call, and only when both report success are the values saved through
 * ShareUtil and the main screen opened.
 */
package wxga.lanroren.cn.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONArray;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Regguide3Activity extends BaseActivity {
    private TextView birthdayText, heightText, weightText;
    private SFHorizontalScrollView heightScroll, weightScroll;
    private Switch genderSwitch;
    private LinearLayout birthInputLayout;
    private ImageView birthUpImage;
    private View birthdayCutLine;
    private WheelView yearWheel, monthWheel, dayWheel;
    private ShareUtil shareUtil;
    /**
     * Read from the "KHNC" extra; it stays null when the activity has no intent.
     */
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regguide3);
        StatusBarUtil.transparencyBar(this, null, false);
        shareUtil = new ShareUtil(this, "WXGAhealth");
        Intent intent = getIntent();
        if (intent != null) {
            nickname = intent.getStringExtra("KHNC");
        }
        // Runs after the layout and shareUtil are ready, because the views and listeners it wires
        // depend on both.
        initViews();
    }

    private void initViews() {
        ((RelativeLayout) findViewById(R.id.relCommand)).setOnClickListener(clickListener);
        genderSwitch = (Switch) findViewById(R.id.swGender);
        // A click listener is used rather than a checked-change listener, so each tap applies the
        // defaults for the switch's new state.
        genderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setDefaultMeasures();
            }
        });
        ((LinearLayout) findViewById(R.id.lineBirth)).setOnClickListener(clickListener);
        birthdayText = (TextView) findViewById(R.id.txtCSSJ);
        birthUpImage = (ImageView) findViewById(R.id.imgBirthUp);
        birthdayCutLine = findViewById(R.id.vBirthdayCutLine);
        birthInputLayout = (LinearLayout) findViewById(R.id.lineInputBirth);
        // Must come after birthdayText is found, because the picker reads its current text to
        // choose the starting date.
        initBirthdayPicker();

        heightText = (TextView) findViewById(R.id.txtHeight);
        heightScroll = (SFHorizontalScrollView) findViewById(R.id.height_scroll);
        heightScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the finger lifts, this starts the view's scroller task. Returning false
                // leaves the touch unconsumed, so the scroll view still scrolls normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    heightScroll.startScrollerTask();
                }
                return false;
            }
        });
        heightScroll.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrollX) {
                // Every 7 dp of offset adds one unit above 25, and integer division drops the
                // remainder. For example, 1015 dp gives 1015/7 = 145, plus 25 = 170, which matches
                // the default position. An offset of 0 gives 25 directly.
                if (scrollX == 0) {
                    heightText.setText("25");
                } else {
                    int result = SFMobileUtil.px2dip(Regguide3Activity.this, scrollX);
                    heightText.setText(String.valueOf(result / 7 + 25));
                }
            }
        });

        weightText = (TextView) findViewById(R.id.txtWeight);
        weightScroll = (SFHorizontalScrollView) findViewById(R.id.weight_scroll);
        weightScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    weightScroll.startScrollerTask();
                }
                return false;
            }
        });
        // Weight uses the same scale as height: 245 dp gives 245/7 = 35, plus 25 = 60.
        weightScroll.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrollX) {
                if (scrollX == 0) {
                    weightText.setText("25");
                } else {
                    int result = SFMobileUtil.px2dip(Regguide3Activity.this, scrollX);
                    weightText.setText(String.valueOf(result / 7 + 25));
                }
            }
        });

        // Must run after both scroll views are assigned, because it scrolls them.
        setDefaultMeasures();
        TextView commandText = (TextView) findViewById(R.id.txtComand);
        commandText.setText("完成");
    }

    /**
     * The preset texts match the ruler offsets under the 7 dp per unit scale. For a checked
     * switch, 1015 dp gives 170 and 245 dp gives 60. Otherwise, 945 dp gives 160 and 175 dp gives
     * 50.
     */
    private void setDefaultMeasures() {
        if (genderSwitch.isChecked()) {
            heightText.setText("170");
            weightText.setText("60");
            // The scroll is posted 300 ms later, not done at once, so it runs after the ruler has
            // been laid out. The text is set directly instead of waiting for a scroll-stop
            // callback.
            heightScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    heightScroll.scrollTo((int) SFMobileUtil.dip2px(Regguide3Activity.this, 1015), 0);
                }
            }, 300);
            weightScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weightScroll.scrollTo((int) SFMobileUtil.dip2px(Regguide3Activity.this, 245), 0);

                }
            }, 300);
        } else {
            heightText.setText("160");
            weightText.setText("50");
            heightScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    heightScroll.scrollTo((int) SFMobileUtil.dip2px(Regguide3Activity.this, 945), 0);
                }
            }, 300);
            weightScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weightScroll.scrollTo((int) SFMobileUtil.dip2px(Regguide3Activity.this, 175), 0);

                }
            }, 300);
        }
    }

    private void initBirthdayPicker() {
        Button btn = (Button) findViewById(R.id.btnOK);
        btn.setOnClickListener(clickListener);

        int year, month, day;
        Calendar calendar = Calendar.getInstance();
        // With no birthday text, the wheels start at today's date. Otherwise the text is parsed in
        // the same "yyyy年MM月dd日" form that the OK button writes.
        if (TextUtils.isEmpty(birthdayText.getText())) {
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to give the month shown on the wheel.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(SFDateUtil.getDateByFormat(birthdayText.getText().toString(), "yyyy年MM月dd日"));
            year = calendar2.get(Calendar.YEAR);
            month = calendar2.get(Calendar.MONTH) + 1;
            day = calendar2.get(Calendar.DAY_OF_MONTH);
        }
        yearWheel = (WheelView) findViewById(R.id.wheelDateYear);
        monthWheel = (WheelView) findViewById(R.id.wheelDateMonth);
        dayWheel = (WheelView) findViewById(R.id.wheelDateDay);
        dayWheel.setValueTextColor(0xFFFFBF34);
        monthWheel.setValueTextColor(0xFFFFBF34);
        yearWheel.setValueTextColor(0xFFFFBF34);
        WheelUtil.initWheelDatePicker2(this, 18, R.drawable.wheel_select_line_inner, yearWheel,
                monthWheel, dayWheel, null, year, month, day, 1900, calendar.get(Calendar.YEAR) - 1900, false);
    }

    /**
     * One shared listener handles every registered view, and picks its action by comparing view
     * ids.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.lineBirth) {
                // Opens the wheel panel and hides the cut line. The OK branch below reverses all
                // three visibility changes.
                birthUpImage.setVisibility(View.VISIBLE);
                birthInputLayout.setVisibility(View.VISIBLE);
                birthdayCutLine.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btnOK) {
                // Joins the three wheel items with 年, 月 and 日. Both initBirthdayPicker and
                // handleResult parse this exact format back.
                birthdayText.setText(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()) + "年" +
                        monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()) + "月" +
                        dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()) + "日");
                birthUpImage.setVisibility(View.GONE);
                birthInputLayout.setVisibility(View.GONE);
                birthdayCutLine.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.relCommand) {
                submitRegistration();
            }
        }
    };

    /**
     * Builds two requests in one body, separated by "\r\n". The first sends the profile, with sex
     * 1 when the switch is checked and 2 otherwise. Parsing the texts as doubles sends "170" as
     * "170.0".
     */
    private void submitRegistration() {
        String postParams = "method=3022&guid=" + getGUID() +
                "&height=" + Double.parseDouble(heightText.getText().toString()) +
                "&weight=" + Double.parseDouble(weightText.getText().toString()) +
                "&sex=" + (genderSwitch.isChecked() ? "1" : "2") + "&birthdate=" + birthdayText.getText().toString() +
                "&nickname=" + Uri.encode(nickname);       //完善用户基本数据
        // BMI is weight divided by height squared, times 10000, because height is in centimetres.
        // For example, 60 / 170 / 170 × 10000 ≈ 20.76.
        postParams += "\r\nmethod=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + getGUID() +
                "&HEI=" + Double.parseDouble(heightText.getText().toString()) +
                "&WEI=" + Double.parseDouble(weightText.getText().toString()) +
                "&BMI=" + (Double.parseDouble(weightText.getText().toString()) / Double.parseDouble(heightText.getText().toString()) / Double.parseDouble(heightText.getText().toString()) * 10000);
        // On success the response object is cast to a JSONArray and handed to handleResult.
        SFAccessQueue.getInstance().setOnJsonCall(this, postParams, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONArray jsonArray = (JSONArray) obj;
                handleResult(jsonArray);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                toast(getResources().getString(R.string.Fill_InfoFailed) + ":" + msg);  //提交信息失败
            }

            public void handleResult(JSONArray jsonArray) {
                // The result objects are read by position: index 0 for the profile line and index
                // 1 for the measurement line. Both must report Result true before anything is
                // stored.
                if (jsonArray.optJSONObject(0).optBoolean("Result") && jsonArray.optJSONObject(1).optBoolean("Result")) {
                    shareUtil.setStringValue("nickName", nickname);
                    shareUtil.setIntValue("khxb", genderSwitch.isChecked() ? 1 : 2);
                    // The birthday is stored as yyyy-MM-dd, converted from the on-screen format.
                    shareUtil.setStringValue("birthDay", SFDateUtil.getStringByFormat(SFDateUtil
                            .getDateByFormat(birthdayText.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd"));
                    shareUtil.setFloatValue("height", Float.parseFloat(heightText.getText().toString()));
                    shareUtil.setFloatValue("weight", Float.parseFloat(weightText.getText().toString()));
                    toast(R.string.Fill_InfoSuccess);      //个人信息提交成功
                    gotoActivity(MainActivity.class);
                } else {
                    // Each failed part shows its own message, so two toasts appear when both parts
                    // fail.
                    if (!jsonArray.optJSONObject(0).optBoolean("Result"))
                        toast(jsonArray.optJSONObject(0).optString("Message"));
                    if (!jsonArray.optJSONObject(1).optBoolean("Result"))
                        toast(jsonArray.optJSONObject(1).optString("Message"));
                }
            }
        });
    }
}
