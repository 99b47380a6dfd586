/*
 * Lets the user enter up to four numeric readings, for total cholesterol, triglyceride, HDL and
 * LDL, with a measurement time, and saves them in a single server call. The time starts at the
 * current minute and can be changed through a wheel picker shown in a dialog fragment. Saving
 * needs at least one filled field, and every filled value must be above zero. It then builds
 * matching comma-separated lists of item codes and values and submits them. Close, back and a
 * successful save all leave through finishWithResult, which tells the caller whether anything was
 * saved.
 */
package wxga.lanroren.cn.modules.record_data;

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

public class InputCBFActivity extends BaseActivity {
    private TextView timeView;
    private View wheelContainer;
    private EditText totalCholesterolEdit;
    private EditText triglycerideEdit;
    private EditText hdlEdit;
    private EditText ldlEdit;
    /**
     * Item codes and their values in the same order, rebuilt on each save press and read by
     * submitRecord.
     */
    private String itemCodes;
    private String itemValues;
    /**
     * Set only after a successful save and returned to the caller as the IsRefresh extra.
     */
    private boolean refreshed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_cbf);

        // The status bar is styled only when getSysType returns a non-zero value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        initViews();
    }

    private void initViews() {
        LinearLayout llTime = (LinearLayout) findViewById(R.id.llTime);
        timeView = (TextView) findViewById(R.id.tvTime);
        ImageView btnClose = (ImageView) findViewById(R.id.imgClose);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        totalCholesterolEdit = (EditText) findViewById(R.id.edtSSY);
        triglycerideEdit = (EditText) findViewById(R.id.edtGTF);
        hdlEdit = (EditText) findViewById(R.id.edtHDL);
        ldlEdit = (EditText) findViewById(R.id.edtLDL);
        // Every field gets the same pair of filters: a RangeFilter built with 100 and a
        // DecimalsFilter built with 2.
        totalCholesterolEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});
        triglycerideEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});
        hdlEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});
        ldlEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});

        btnSave.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);
        llTime.setOnClickListener(clickListener);

        Date date = new Date();
        // The format stops at minutes because submitRecord appends ":00" to this text to form the
        // time it sends.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        timeView.setText(dateFormat.format(date));
    }

    /**
     * As a field initializer it is set during construction, before onCreate calls initViews, so it
     * is not null when attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llTime) {
                // showTimePicker inflates a new wheelContainer on each call, so it must run before
                // the container is shown.
                showTimePicker();
                DialogUtil.showFragment(wheelContainer);
            }
            else if (v.getId() == R.id.imgClose) {
                finishWithResult();
            }
            else if (v.getId() == R.id.btnSave) {
                if (TextUtils.isEmpty(totalCholesterolEdit.getText()) && TextUtils.isEmpty(triglycerideEdit.getText())
                        && TextUtils.isEmpty(hdlEdit.getText()) && TextUtils.isEmpty(ldlEdit.getText())) {
                    toast("数据不能为空");
                }
                else {
                    // isSubmit stays true only if every non-empty field parses to a value above
                    // zero. A bad field shows a toast, but the later fields are still checked.
                    // Example: with triglyceride 1.5 and LDL 2.8 filled and the rest empty, the
                    // codes are "213,215" and the values "1.5,2.8".
                    boolean isSubmit = true;

                    itemCodes = "";
                    itemValues = "";

                    if (!TextUtils.isEmpty(totalCholesterolEdit.getText())) {
                        float totalCholesterol = Float.parseFloat(totalCholesterolEdit.getText().toString());

                        if (totalCholesterol <= 0) {
                            toast(R.string.SSY_input_empty);
                            isSubmit = false;
                        }
                        else {
                            itemCodes = "212";
                            itemValues = totalCholesterolEdit.getText().toString();
                        }
                    }

                    // Like the fields after it, a comma is added only when an earlier field
                    // already put a code in the list, so neither list starts with a comma.
                    if (!TextUtils.isEmpty(triglycerideEdit.getText())) {
                        float triglycerides = Float.parseFloat(triglycerideEdit.getText().toString());

                        if (triglycerides <= 0) {
                            toast(R.string.SSY_input_empty);
                            isSubmit = false;
                        }
                        else if (!TextUtils.isEmpty(itemCodes)) {
                            itemCodes += "," + "213";
                            itemValues += "," + triglycerideEdit.getText().toString();
                        }
                        else {
                            itemCodes = "213";
                            itemValues = triglycerideEdit.getText().toString();
                        }
                    }

                    if (!TextUtils.isEmpty(hdlEdit.getText())) {
                        float hdl = Float.parseFloat(hdlEdit.getText().toString());

                        if (hdl <= 0) {
                            toast(R.string.SSY_input_empty);
                            isSubmit = false;
                        }
                        else if (!TextUtils.isEmpty(itemCodes)) {
                            itemCodes += "," + "214";
                            itemValues += "," + hdlEdit.getText().toString();
                        }
                        else {
                            itemCodes = "214";
                            itemValues = hdlEdit.getText().toString();
                        }
                    }

                    if (!TextUtils.isEmpty(ldlEdit.getText())) {
                        float ldl = Float.parseFloat(ldlEdit.getText().toString());

                        if (ldl <= 0) {
                            toast(R.string.SSY_input_empty);
                            isSubmit = false;
                        }
                        else if (!TextUtils.isEmpty(itemCodes)) {
                            itemCodes += "," + "215";
                            itemValues += "," + ldlEdit.getText().toString();
                        }
                        else {
                            itemCodes = "215";
                            itemValues = ldlEdit.getText().toString();
                        }
                    }

                    if (isSubmit) {
                        submitRecord();
                    }
                }
            }
        }
    };

    private void submitRecord() {
        // Codes go in iXM and values in CLJG as matching comma lists; the time gains seconds, so
        // "HH:mm" text is sent as "HH:mm:00".
        String methodParam = "method=2011&iSJLX=16&iXM=" + itemCodes + "&iSBLX=0&guid=" + getGUID() +
                "&CLJG=" + itemValues + "&dtTime=" + timeView.getText().toString() + ":00";
        SFAccessQueue.getInstance().setOnJsonCall(this, methodParam, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                onSaved((JSONObject) o);
            }

            @Override
            public void onFailure(int iCode, String sMsg) {
                toast(sMsg);
            }

            // Setting refreshed before finishing makes the caller receive IsRefresh as true.
            public void onSaved(JSONObject response) {
                toast("成功");
                refreshed = true;
                finishWithResult();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns through finishWithResult so the caller always gets a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishWithResult() {
        // The launching intent is reused as the result with IsRefresh added; RESULT_OK is returned
        // whether or not anything was saved.
        Intent intent = getIntent();

        intent.putExtra("IsRefresh", refreshed);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Inflates a new wheel dialog on each call and passes timeView, the five wheels and both
     * buttons to WheelUtil, along with 1900 and the current year minus 1900. The dialog's own time
     * label starts from timeView's text.
     */
    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();

        wheelContainer = LayoutInflater.from(this).inflate(R.layout.wheel_date_new, null);
        WheelView wheelYear = (WheelView) wheelContainer.findViewById(R.id.wheelDateYear);
        WheelView wheelMonth = (WheelView) wheelContainer.findViewById(R.id.wheelDateMonth);
        WheelView wheelDay = (WheelView) wheelContainer.findViewById(R.id.wheelDateDay);
        WheelView wheelHour = (WheelView) wheelContainer.findViewById(R.id.wheelHH);
        WheelView wheelMin = (WheelView) wheelContainer.findViewById(R.id.wheelMM);
        // 0xff333333 is an opaque dark grey for the wheel values.
        wheelDay.setValueTextColor(0xff333333);
        wheelMonth.setValueTextColor(0xff333333);
        wheelYear.setValueTextColor(0xff333333);
        wheelHour.setValueTextColor(0xff333333);
        wheelMin.setValueTextColor(0xff333333);
        Button btnSure = (Button) wheelContainer.findViewById(R.id.btnWSave);
        Button btnCancel = (Button) wheelContainer.findViewById(R.id.imgWClose);
        TextView wheelTimeView = (TextView) wheelContainer.findViewById(R.id.tvWTime);
        wheelTimeView.setText(timeView.getText());

        WheelUtil.initWheelDateTimePickers(this, timeView, 16, R.drawable.wheel_select_line_green, wheelYear, wheelMonth, wheelDay, wheelHour, wheelMin, btnSure, btnCancel,
                0, 0, 0, 0, 0,
                1900, calendar.get(Calendar.YEAR) - 1900, true);
    }
}
