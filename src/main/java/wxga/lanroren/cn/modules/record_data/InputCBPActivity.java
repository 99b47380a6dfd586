/*
 * Lets the user type a blood-pressure reading with a time and submit it in two server calls
 * through SFAccessQueue. The first is a method 2011 request that stores the record. The second is
 * a method 3315 request that asks for an evaluation and carries profile values read from
 * ShareUtil. The save button checks SYS and DIA, saveBloodPressure stores the record and chains
 * requestEvaluation, and storedRequest lets a retry skip the store step when nothing changed.
 * isRefresh is shared by both callbacks and finishWithResult, which hands it back to the caller on
 * close, back or a finished evaluation.
 */
package wxga.lanroren.cn.modules.record_data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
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
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 手动录入血压
 *
 */
public class InputCBPActivity extends BaseActivity {
    /**
     * SYS and DIA are required, while PR is optional and is sent only when it parses above zero.
     */
    private EditText sysEdit, diaEdit, prEdit;
    private TextView timeView;
    /**
     * Reported to the caller as the IsRefresh extra; it becomes true as soon as the record is
     * stored.
     */
    private boolean isRefresh = false;
    // The record last stored, so that a retry after a failed evaluation doesn't store it again.
    private String storedRequest;
    /**
     * Holds the picker layout built by the latest showTimePicker call, which onClick passes to
     * DialogUtil right after.
     */
    private View wheelLayout;
    private ShareUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_cbp);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
    }

    private void initViews() {
        // Profile store read by requestEvaluation for the khxb and birthDay values sent with the
        // evaluation.
        shareUtil = new ShareUtil(this, "WXGAhealth");
        LinearLayout timeLay = (LinearLayout) findViewById(R.id.llTime);
        timeView = (TextView) findViewById(R.id.tvTime);
        sysEdit = (EditText) findViewById(R.id.edtSYS);
        diaEdit = (EditText) findViewById(R.id.edtDIA);
        prEdit = (EditText) findViewById(R.id.edtPR);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        ImageView imgClose = (ImageView) findViewById(R.id.imgClose);

        sysEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});
        diaEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});
        prEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});

        imgClose.setOnClickListener(clickListener);
        timeLay.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);

        // The time starts at the current moment, shown to the minute; saveBloodPressure adds ":00"
        // so the request carries a seconds field.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        timeView.setText(sdf.format(d));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // showTimePicker must run first because it creates the wheelLayout that showFragment
            // displays.
            if (v.getId() == R.id.llTime) {
                showTimePicker();
                DialogUtil.showFragment(wheelLayout);
            } else if (v.getId() == R.id.btnSave) {
                // SYS is checked before DIA, so only the first failing field is reported; a value
                // of 0 is treated like an empty field.
                if (TextUtils.isEmpty(sysEdit.getText()) || Float.parseFloat(sysEdit.getText().toString()) <= 0) {
                    toast(R.string.SYS_input_empty);
                } else if (TextUtils.isEmpty(diaEdit.getText()) || Float.parseFloat(diaEdit.getText().toString()) <= 0) {
                    toast(R.string.DIA_input_empty);
                } else {
                    saveBloodPressure();
                }
            } else if (v.getId() == R.id.imgClose) {
                finishWithResult();
            }
        }
    };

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
     * Returns RESULT_OK in every case and reuses the launching Intent, so a close before anything
     * is stored returns IsRefresh false.
     */
    private void finishWithResult() {
        Intent myIntent = getIntent();
        myIntent.putExtra("IsRefresh", isRefresh);
        setResult(Activity.RESULT_OK, myIntent);
        finish();
    }

    private void saveBloodPressure() {
        String jsonString;
        // There are two request shapes, and the PR parameter is left out without a positive PR;
        // e.g. SYS 120, DIA 80, empty PR and a shown time ending 08:30 give
        // ...&SYS=120&DIA=80&dtTime=...08:30:00.
        if (TextUtils.isEmpty(prEdit.getText()) || Float.parseFloat(prEdit.getText().toString()) <= 0) {
            jsonString = "method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + getGUID()
                    + "&SYS=" + sysEdit.getText().toString()
                    + "&DIA=" + diaEdit.getText().toString()
                    + "&dtTime=" + timeView.getText().toString() + ":00";
        } else {
            jsonString = "method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + getGUID()
                    + "&SYS=" + sysEdit.getText().toString()
                    + "&DIA=" + diaEdit.getText().toString()
                    + "&PR=" + prEdit.getText().toString()
                    + "&dtTime=" + timeView.getText().toString() + ":00";
        }
        // storedRequest is set only after a successful store, so a match means the same reading,
        // GUID and time were saved by an earlier press whose evaluation failed.
        if (jsonString.equals(storedRequest)) {
            // This reading is already stored; only the evaluation request is still outstanding.
            requestEvaluation();
            return;
        }

        SFAccessQueue.getInstance().setOnJsonCall(this, jsonString, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                onSubmitted((JSONObject) result);
            }

            public void onSubmitted(JSONObject result) {
                // Remembers the exact request before evaluating, so a later press with unchanged
                // fields goes straight to requestEvaluation.
                storedRequest = jsonString;
                isRefresh = true;
                requestEvaluation();
            }

            // When the store fails, storedRequest keeps its previous value and the activity stays
            // open for another try.
            @Override
            public void onFailure(int errorCode, String result) {
                toast(result);
            }
        });
    }

    private void requestEvaluation() {
        String jsonString;
        // Uses the same PR rule as saveBloodPressure, so the evaluation carries PR exactly when
        // the stored record does.
        if (TextUtils.isEmpty(prEdit.getText()) || Float.parseFloat(prEdit.getText().toString()) <= 0) {
            // KHXB falls back to 0 and CSRQ to an empty value when the profile lacks them; AGE is
            // derived by SFDateUtil from the same birthDay string.
            String khxb = "&KHXB=" + shareUtil.getIntValue("khxb", 0);
            String csrq = "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
            String age = "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""));
            jsonString = "method=3315&iPGLB=4&guid=" + getGUID() + age + khxb + csrq + "&SYS=" + sysEdit.getText() + "&DIA=" + diaEdit.getText();
        } else {
            String khxb = "&KHXB=" + shareUtil.getIntValue("khxb", 0);
            String csrq = "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
            String age = "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""));
            jsonString = "method=3315&iPGLB=4&guid=" + getGUID() + age + khxb + csrq + "&SYS=" + sysEdit.getText() + "&DIA=" + diaEdit.getText() + "&PR=" + prEdit.getText();
        }

        SFAccessQueue.getInstance().setOnJsonCall(this, jsonString, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                onEvaluationSaved((JSONObject) result);
            }

            public void onEvaluationSaved(JSONObject result) {
                toast(R.string.Save_Success);
                // isRefresh turns true once the record is stored, so the caller refreshes even
                // if the evaluation fails.
                isRefresh = true;
                finishWithResult();
            }

            // A failed evaluation leaves the activity open with storedRequest already set, so
            // pressing save again repeats only this request.
            @Override
            public void onFailure(int errorCode, String result) {
                toast(result);
            }
        });
    }

    private void showTimePicker() {
        // The calendar is read when the picker opens, so the year bound follows the current year.
        final Calendar calendar = Calendar.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh layout is inflated on every open and replaces the previous wheelLayout.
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
        tips.setText(timeView.getText());

        // timeView is handed to the pickers along with the OK and close buttons; the year
        // arguments are 1900 and the current year minus 1900, taken from the calendar above.
        WheelUtil.initWheelDateTimePickers(this, timeView, 16, R.drawable.wheel_select_line_green,
                wvYear, wvMonth, wvDay, wvHour, wvMinute, btnOK, btnClose,
                0, 0, 0, 0, 0,
                1900, calendar.get(Calendar.YEAR) - 1900, true);
    }
}
