/*
 * Records a body-composition measurement: the user enters a weight, an optional body-fat
 * percentage and a measurement time, then saves. Saving chains two SFAccessQueue calls.
 * fetchReferenceValues first loads the stored height, waist and hip into fields, and only its
 * success handler calls submitRecords, which reads those fields to compute BMI and sends the
 * records together with the assessment requests. The save button is disabled when saving starts
 * and re-enabled on the failure and completion paths that follow. The saved flag becomes true only
 * after a confirmed save and is handed back to the caller by finishWithResult as IsRefresh.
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
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.DecimalsFilter;
import wxga.lanroren.cn.util.RangeFilter;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 录入体成分数据
 */

public class InputCWeightActivity extends BaseActivity {

    /**
     * Height, waist and hip start at 0 and are overwritten only when the reference response
     * carries them. submitRecords sends whatever they hold, so a missing record goes out as 0.
     */
    private double height;
    private double waist;
    private double hip;
    private TextView timeView;
    /**
     * Becomes true only when both saved records are confirmed; finishWithResult reports it to the
     * caller.
     */
    private boolean saved = false;
    private EditText weightEdit;
    private EditText bodyFatEdit;
    private Button saveButton;
    /**
     * Holds the most recently inflated picker so the click handler can show it right after
     * showDatePicker builds it.
     */
    private View datePickerView;
    private ShareUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_cweight);
        // 设置沉浸式
        if (StatusBarUtil.getSysType(InputCWeightActivity.this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // 初始化组件
        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // 声明偏好设置
        shareUtil = new ShareUtil(this, "WXGAhealth");

        // 获取组件
        LinearLayout timeLay = (LinearLayout) findViewById(R.id.llTime);
        timeView = (TextView) findViewById(R.id.tvTime);
        weightEdit = (EditText) findViewById(R.id.edtWEI);
        bodyFatEdit = (EditText) findViewById(R.id.edtPBF);
        ImageView closeView = (ImageView) findViewById(R.id.imgClose);
        saveButton = (Button) findViewById(R.id.btnSave);

        // 事件
        timeLay.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        // 限定输入范围
        weightEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(1)});
        bodyFatEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(1)});

        // 默认以当前时间作为测量时间
        Date nowDate = new Date();
        // The minute-precision format matters because submitRecords appends ":00" to this text to
        // supply the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        timeView.setText(sdf.format(nowDate));
    }

    /**
     * 事件调用
     *
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here, so the caller always receives RESULT_OK with the IsRefresh
            // flag rather than a plain cancel.
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 带返回参数关闭
     */
    private void finishWithResult() {
        // 设置返回参数，已经保存过数据就会刷新
        Intent intent = InputCWeightActivity.this.getIntent();
        // The launching intent is reused as the result, so any extras it arrived with go back
        // alongside IsRefresh.
        intent.putExtra("IsRefresh", saved);
        InputCWeightActivity.this.setResult(RESULT_OK, intent);
        // 关闭
        InputCWeightActivity.this.finish();
    }

    /**
     * 请求基础数据
     */
    private void fetchReferenceValues() {
        // Two requests are joined with a line break and sent in one call. The response array keeps
        // this order: element 0 answers the height request and element 1 the waist and hip
        // request.
        String para = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6\r\n" +
                "method=2012&guid=" + getGUID() + "&iSJLX=8&iGetType=6";

        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), para, "UpdateKey",
                true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONArray jDatas = (JSONArray) data;
                        handleReferences(jDatas);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Saving stops here, so the button disabled by the click handler has to be
                        // released.
                        saveButton.setEnabled(true);
                        toast(strMsg);
                    }

                    // 处理返回的数据
                    public void handleReferences(JSONArray jDatas) {
                        // Only the first element's Result gates the save; a false Result stops the
                        // chain without any message.
                        if (jDatas.optJSONObject(0).optBoolean("Result")
                                && jDatas.optJSONObject(0).optBoolean("Result")) {
                            // 身高
                            JSONObject jsonHealthReference = jDatas.optJSONObject(0).optJSONObject("Value");
                            if (jsonHealthReference != null) {
                                // optDouble falls back to 0 when HEI is absent or not numeric, and
                                // submitRecords then sends BMI as 0.
                                height = jsonHealthReference.optDouble("HEI", 0);
                            }

                            // 腰围臀围
                            // A member with no waist or hip record keeps both at 0.
                            jsonHealthReference = jDatas.optJSONObject(1) == null ? null
                                    : jDatas.optJSONObject(1).optJSONObject("Value");
                            if (jsonHealthReference != null) {
                                waist = jsonHealthReference.optDouble("WAI", 0);
                                hip = jsonHealthReference.optDouble("HIP", 0);
                            }

                            // 提交数据
                            submitRecords();
                        } else {
                            saveButton.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * 获取四舍五入的float
     */
    private float round(Double value, int maxDecimals) {
        // The double is wrapped in a BigDecimal, rounded half-up at the given scale, then narrowed
        // to float. For example, 22.857 at scale 2 becomes 22.86.
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(maxDecimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 提交体检记录到公卫
     */
    private void submitRecords() {
        // For BMI, height is divided by 100 and rounded to two places before squaring. With weight
        // 70 and height 175 this gives 70 / 1.75² = 22.857, which is sent as 22.86.
        String strData = "";
        // Ends up holding two assessment lines that share the same height, weight, sex and
        // birth-date fragment; only the second line adds waist and hip. The age in both comes from
        // SFDateUtil.getAge on the stored birthDay.
        String strPgData;
        // 体重
        float weight = Float.parseFloat(weightEdit.getText().toString());
        // BMI
        // With no height on record BMI is sent as 0.
        Float bmi = height > 0 ? round(weight / Math.pow(round(height / 100, 2), 2), 2) : 0f;
        // PBF录入了才提交
        if (TextUtils.isEmpty(bodyFatEdit.getText()) || Float.parseFloat(bodyFatEdit.getText().toString()) <= 0) {

            // Without a body-fat value above 0, both records of the pair omit PBF. Weight is sent
            // as the raw text the user typed, not the parsed float.
            strData = "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() +
                    "&BMI=" + (bmi) + "&dtTime=" + timeView.getText().toString() + ":00\r\nmethod=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + height +
                    "&WEI=" + weightEdit.getText().toString() + "&BMI=" + (bmi) + "&dtTime=" + timeView.getText().toString() + ":00";

            // 生理年龄评估参数
            strPgData = "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() +
                    "&KHXB=" + shareUtil.getIntValue("khxb", 0) + "&CSRQ=" + shareUtil.getStringValue("birthDay", "");

            // 生理年龄和超重肥胖评估
            strPgData = "method=3315&iPGLB=1&guid=" + getGUID() + strPgData +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "\r\n" +
                    "method=3315&iPGLB=2&guid=" + getGUID() + strPgData +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "" +
                    "&WAI=" + waist + "&HIP=" + hip;
        } else {

            // Body fat is sent as a fraction, so 25.5 entered becomes about 0.255.
            strData = "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() +
                    "&BMI=" + (bmi) + "&PBF=" + Float.parseFloat(bodyFatEdit.getText().toString()) / 100 + "&dtTime=" + timeView.getText().toString() + ":00\r\nmethod=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + height +
                    "&WEI=" + weightEdit.getText().toString() + "&BMI=" + (bmi) + "&PBF=" + Float.parseFloat(bodyFatEdit.getText().toString()) / 100 + "&dtTime=" + timeView.getText().toString() + ":00";

            // 生理年龄评估参数
            strPgData = "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() +
                    "&KHXB=" + shareUtil.getIntValue("khxb", 0) + "&CSRQ=" + shareUtil.getStringValue("birthDay", "");

            // 生理年龄和超重肥胖评估
            strPgData = "method=3315&iPGLB=1&guid=" + getGUID() + strPgData +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "\r\n" +
                    "method=3315&iPGLB=2&guid=" + getGUID() + strPgData +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "" +
                    "&WAI=" + waist + "&HIP=" + hip;
        }
        // 生成评估参数
        strData += "\r\n" + strPgData;

        // The combined request carries the two records followed by the two assessment lines.
        // handleSaveResponse checks only elements 0 and 1, which are the two records.
        SFAccessQueue.getInstance().setOnJsonCall(InputCWeightActivity.this, strData, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONArray jData = (JSONArray) data;
                        handleSaveResponse(jData);
                    }

                    public void handleSaveResponse(JSONArray jData) {
                        try {
                            if (jData.getJSONObject(0).getBoolean("Result")
                                    && jData.getJSONObject(1).getBoolean("Result")) {
                                // Set before finishWithResult so the result tells the caller to
                                // refresh.
                                saved = true;
                                toast("保存成功");
                                // 隐藏键盘
                                SFMobileUtil.closeKeyboard(InputCWeightActivity.this);
                                // 关闭
                                finishWithResult();
                            } else {
                                // Only the first element's message is shown, even when the second
                                // record is the one that failed.
                                toast(jData.getJSONObject(0).getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The button is released here after a success, a rejected save or a
                            // malformed response alike.
                            saveButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // 解除保存按钮锁定
                        saveButton.setEnabled(true);
                        toast(strMsg);
                    }
                });
    }

    /**
     * 日期滚动选择
     */
    private void showDatePicker() {
        // 当前日期
        Calendar c = Calendar.getInstance();

        // 加载日期选择
        datePickerView = LayoutInflater.from(this).inflate(R.layout.wheel_date_new, null);
        // 时间数据
        WheelView wheelYear = (WheelView) datePickerView.findViewById(R.id.wheelDateYear);
        WheelView wheelMonth = (WheelView) datePickerView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDay = (WheelView) datePickerView.findViewById(R.id.wheelDateDay);
        WheelView wheelH = (WheelView) datePickerView.findViewById(R.id.wheelHH);
        WheelView wheelM = (WheelView) datePickerView.findViewById(R.id.wheelMM);

        // 自定义文字颜色
        wheelDay.setValueTextColor(0xff333333);
        wheelMonth.setValueTextColor(0xff333333);
        wheelYear.setValueTextColor(0xff333333);
        wheelH.setValueTextColor(0xff333333);
        wheelM.setValueTextColor(0xff333333);

        // 控制按钮
        Button btnSave = (Button) datePickerView.findViewById(R.id.btnWSave);
        Button btnClose = (Button) datePickerView.findViewById(R.id.imgWClose);
        // 标题
        TextView tvTitle = (TextView) datePickerView.findViewById(R.id.tvWTime);
        // The dialog title starts with the time currently shown on the form.
        tvTitle.setText(timeView.getText());

        // 初始化控件
        WheelUtil.initWheelDateTimePicker(this, timeView, 16, R.drawable.wheel_select_line_green,
                wheelYear, wheelMonth, wheelDay, wheelH, wheelM, btnSave, btnClose, 0,
                0, 0, 0, 0, 1900, c.get(Calendar.YEAR) - 1900, true);

    }

    /**
     * This field initializer runs at construction, so the listener is already set when onCreate
     * calls initViews and registers it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 日期选择
            if (v.getId() == R.id.llTime) {
                // A fresh picker view is built on each tap, then shown through DialogUtil from the
                // field it was stored in.
                showDatePicker();
                // 显示对话框
                DialogUtil.showFragment(datePickerView);
            }
            // 关闭
            else if (v.getId() == R.id.imgClose) {
                finishWithResult();
            }
            // 录入
            else if (v.getId() == R.id.btnSave) {
                // 判断数据，体重必录
                if (!TextUtils.isEmpty(weightEdit.getText())
                        && Float.parseFloat(weightEdit.getText().toString()) > 0) {
                    // 获取基础数据
                    saveButton.setEnabled(false);
                    // The button stays disabled until a response handler re-enables it, which
                    // blocks repeat submissions while requests are in flight.
                    fetchReferenceValues();
                } else {
                    toast("请输入正确的体重");
                }
            }
        }
    };
}
