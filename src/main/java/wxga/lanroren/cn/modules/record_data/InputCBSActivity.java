/*
 * Lets the user type one blood-sugar value of one of three kinds, picked with radio buttons,
 * together with a time, and stores it with a single method 2011 request through SFAccessQueue. The
 * radio listener keeps type, the three isRdBtn flags and the button colours in step, and clears
 * the value on each change. The save button validates the value and calls saveBloodSugar. The time
 * is shown to the minute while timeSuffix keeps the seconds for the request. isRefresh becomes
 * true on a successful store, and finishWithResult hands it back on close, back or success.
 */
package wxga.lanroren.cn.modules.record_data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.DecimalsFilter;
import wxga.lanroren.cn.util.RangeFilter;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 手动录入血糖
 *
 */
public class InputCBSActivity extends BaseActivity {
    private EditText valueEdit;
    private TextView timeText;
    /**
     * Seconds part ":ss" of the time at creation, appended to the minute-precision time shown on
     * screen when saving.
     */
    private String timeSuffix;
    private boolean isRefresh = false;
    /**
     * Exactly one of these flags is true at a time, matching type; they only choose which
     * empty-input message to show.
     */
    private boolean isRdBtn1Active = true;
    private boolean isRdBtn2Active = false;
    private boolean isRdBtn3Active = false;
    /**
     * Sent as iXM: 1, 2 or 3 for the first, second or third radio button, with the first as the
     * starting choice.
     */
    private int type = 1;
    private RadioButton radioButton1, radioButton2, radioButton3;
    private View wheelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_cbs);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
    }

    private void initViews() {
        LinearLayout timeLay = (LinearLayout) findViewById(R.id.llTime);
        timeText = (TextView) findViewById(R.id.tvTime);
        RadioGroup rdGroup = (RadioGroup) findViewById(R.id.rdGroup);
        radioButton1 = (RadioButton) findViewById(R.id.rdBtn1);
        radioButton2 = (RadioButton) findViewById(R.id.rdBtn2);
        radioButton3 = (RadioButton) findViewById(R.id.rdBtn3);
        valueEdit = (EditText) findViewById(R.id.edtInput);
        valueEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});
        ImageView imgClose = (ImageView) findViewById(R.id.imgClose);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(clickListener);

        imgClose.setOnClickListener(clickListener);
        timeLay.setOnClickListener(clickListener);
        // Both substrings come from formatting the same Date, so they agree; a string ending
        // 08:30:45 shows 08:30 and stores ":45" in timeSuffix.
        Date d = new Date();
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeText.setText(sdfDateTime.format(d).substring(0, 16));
        timeSuffix = sdfDateTime.format(d).substring(16, 19);

        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each branch highlights the chosen button with font_bp, greys the other two and
                // updates the flags and type. It also clears the input, so a value typed for one
                // kind is not saved as another.
                if (checkedId == R.id.rdBtn1) {
                    radioButton1.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_bp));
                    radioButton2.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.dimGray));
                    radioButton3.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.dimGray));
                    isRdBtn1Active = true;
                    isRdBtn2Active = false;
                    isRdBtn3Active = false;
                    type = 1;
                    valueEdit.setText("");
                } else if (checkedId == R.id.rdBtn2) {
                    radioButton1.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.dimGray));
                    radioButton2.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_bp));
                    radioButton3.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.dimGray));
                    isRdBtn1Active = false;
                    isRdBtn2Active = true;
                    isRdBtn3Active = false;
                    type = 2;
                    valueEdit.setText("");
                } else if (checkedId == R.id.rdBtn3) {
                    radioButton1.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.dimGray));
                    radioButton2.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.dimGray));
                    radioButton3.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_bp));
                    isRdBtn1Active = false;
                    isRdBtn2Active = false;
                    isRdBtn3Active = true;
                    type = 3;
                    valueEdit.setText("");
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llTime) {
                // showTimePicker must run before showFragment because it assigns wheelLayout.
                showTimePicker();
                DialogUtil.showFragment(wheelLayout);
            } else if (v.getId() == R.id.imgClose) {
                finishWithResult();
            } else if (v.getId() == R.id.btnSave) {
                // Empty or non-positive input blocks the save, and the message shown depends on
                // which kind is selected.
                if (TextUtils.isEmpty(valueEdit.getText()) || Float.parseFloat(valueEdit.getText().toString()) <= 0) {
                    if (isRdBtn1Active)
                        toast(R.string.RBS_input_empty);
                    else if (isRdBtn2Active)
                        toast(R.string.FBS_input_empty);
                    else if (isRdBtn3Active)
                        toast(R.string.PBS_input_empty);
                } else {
                    saveBloodSugar();
                }
            }
        }
    };

    /**
     * With type 2, value 5.6, a shown time ending 08:30 and suffix ":45", the request sends iXM=2,
     * BS=5.6 and a dtTime ending 08:30:45. The seconds stay those from opening even after the
     * picker changes the time, since nothing here updates timeSuffix.
     */
    private void saveBloodSugar() {
        String json = "method=2011&iSJLX=3&iXM=" + type + "&iSBLX=0&guid=" + getGUID()
                + "&BS=" + valueEdit.getText().toString()
                + "&dtTime=" + timeText.getText().toString() + timeSuffix;

        SFAccessQueue.getInstance().setOnJsonCall(this , json, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                onRecordSaved((JSONObject) result);
            }

            // No second request follows; success ends the activity at once with IsRefresh true.
            public void onRecordSaved(JSONObject result) {
                toast("成功");
                isRefresh = true;
                finishWithResult();
            }

            // When the request fails, the activity stays open with the input kept, so save can be
            // pressed again.
            @Override
            public void onFailure(int errorCode, String result) {
                toast(result);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult so the caller still receives the IsRefresh extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Always returns RESULT_OK with the launching Intent; IsRefresh stays false unless a record
     * was stored.
     */
    private void finishWithResult() {
        Intent myIntent = getIntent();
        myIntent.putExtra("IsRefresh", isRefresh);
        setResult(Activity.RESULT_OK, myIntent);
        finish();
    }

    private void showTimePicker() {
        // Read when the picker opens, so the year bound tracks the current year.
        final Calendar calendar = Calendar.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new layout is inflated on every open and replaces the one held in wheelLayout.
        wheelLayout = inflater.inflate(R.layout.wheel_date_new, null);
        WheelView wvYear = (WheelView) wheelLayout.findViewById(R.id.wheelDateYear);
        WheelView wvMonth = (WheelView) wheelLayout.findViewById(R.id.wheelDateMonth);
        WheelView wvDay = (WheelView) wheelLayout.findViewById(R.id.wheelDateDay);
        WheelView wvHour = (WheelView) wheelLayout.findViewById(R.id.wheelHH);
        WheelView wvMinute = (WheelView) wheelLayout.findViewById(R.id.wheelMM);
        wvDay.setValueTextColor(-13421773);
        wvMonth.setValueTextColor(-13421773);
        wvYear.setValueTextColor(-13421773);
        wvHour.setValueTextColor(-13421773);
        wvMinute.setValueTextColor(-13421773);
        Button btnOK = (Button) wheelLayout.findViewById(R.id.btnWSave);
        Button btnClose = (Button) wheelLayout.findViewById(R.id.imgWClose);

        TextView tips = (TextView) wheelLayout.findViewById(R.id.tvWTime);
        // The picker header starts out showing the time currently on screen.
        tips.setText(timeText.getText());

        // timeText is handed to the pickers along with the OK and close buttons; the year
        // arguments are 1900 and the current year minus 1900.
        WheelUtil.initWheelDateTimePickers(this, timeText, 16, R.drawable.wheel_select_line_green,
                wvYear, wvMonth, wvDay, wvHour, wvMinute, btnOK, btnClose,
                0, 0, 0, 0, 0,
                1900, calendar.get(Calendar.YEAR) - 1900, true);
    }
}
