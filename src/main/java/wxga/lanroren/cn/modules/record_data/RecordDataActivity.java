/*
 * Shows the latest weight, blood pressure, blood sugar and blood lipid readings on one screen. A
 * single batched request fetches all four, and the response is written into the bound text views.
 * Each category can be entered by hand, measured with a bound device, or bound first through the
 * device list. onResume reloads the stored devices. A device click marks which category is
 * pending. onActivityResult uses that mark to turn a bind result into a prompt to measure, and
 * reloads the readings when an input or measure screen returns.
 */
package wxga.lanroren.cn.modules.record_data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.device.lss5.s5MeasureActivity;
import wxga.lanroren.cn.device.maibobo.Measure_9804_Activity;
import wxga.lanroren.cn.device.measure.BGKXMeasureActivity;
import wxga.lanroren.cn.device.measure.BGMeasureActivity;
import wxga.lanroren.cn.device.measure.BPMeasureActivity;
import wxga.lanroren.cn.device.measure.WeightMeasureActivity;
import wxga.lanroren.cn.me.mydevice.DeviceAllActivity;
import wxga.lanroren.cn.model.DeviceDataInfo;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Shared state: the has/device fields are refreshed in onResume, the pending flags are set by
 * clicks, and the view fields are filled by loadData's callback.
 */
public class RecordDataActivity extends BaseActivity {
    //<editor-fold desc="属性">
    private final int deviceRequestCode = 1;
    private final int inputRequestCode = 2;
    //已绑定的设备
    private boolean hasWeightDevice = false;
    private boolean hasBpDevice = false;
    private boolean hasBgDevice = false;
    /**
     * Device records from DataHelper. Their standardName picks the measure screen, and nickName,
     * standardName, Address and picName are passed to it as extras.
     */
    private DeviceDataInfo.DeviceDataInfos weightDevice = null;
    private DeviceDataInfo.DeviceDataInfos bpDevice = null;
    private DeviceDataInfo.DeviceDataInfos bgDevice = null;
    /**
     * At most one of these is true at a time, because each device click sets its own flag and
     * clears the other two. Input clicks leave them untouched, so the last device category stays
     * pending afterwards.
     */
    private boolean pendingWeight = false;
    private boolean pendingBp = false;
    private boolean pendingBg = false;
    //体重数据
    private TextView weightTime;
    private TextView weightView;
    private TextView bmiView;
    private TextView pbfView;
    //血压数据
    private TextView bpTime;
    private TextView sysView;
    private TextView diaView;
    private TextView prView;
    //血糖数据
    private TextView bsTime;
    private TextView rbsView;
    private TextView fpgView;
    private TextView pbsView;
    /**
     * Never reset between loads, so a reload compares new readings against the date kept from
     * earlier loads as well. The 2002 branch blanks the label but not this field.
     */
    private String bsLatestTime;
    //血脂数据
    private TextView bfTime;
    private TextView zdgzView;
    private TextView gyszView;
    private TextView gdgcView;
    private TextView ddgcView;
    /**
     * Same role as bsLatestTime, for the lipid section.
     */
    private String bfLatestTime;

    /**
     * Markers for a reading whose date is older than its section's latest date. The response
     * handler only ever makes them visible, which is why hideOldImages runs before every reload.
     */
    private ImageView rbsOldImage;
    private ImageView fpgOldImage;
    private ImageView pbsOldImage;
    private ImageView zdgzOldImage;
    private ImageView gyszOldImage;
    private ImageView gdgcOldImage;
    private ImageView ddgcOldImage;

    //</editor-fold>

    //<editor-fold desc="生命周期">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_data);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(RecordDataActivity.this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(RecordDataActivity.this);
        }
        // initViews must run before loadData, because the response callback writes straight into
        // the fields initViews assigns.
        initViews();
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Devices are queried again on every resume, so a device bound on another screen is picked
        // up. A null result clears the has flag.
        weightDevice = DataHelper.queryDeviceByCategory(this, "fat");
        bpDevice = DataHelper.queryDeviceByCategory(this, "bp");
        bgDevice = DataHelper.queryDeviceByCategory(this, "bg");

        hasWeightDevice = weightDevice != null;
        hasBpDevice = bpDevice != null;
        hasBgDevice = bgDevice != null;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // extras stays null when no result Intent came back; both cases below guard against that
        // differently.
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }
        switch (requestCode) {
            // Result of DeviceAllActivity. The pending flag tells which category the isBind extra
            // refers to.
            case deviceRequestCode: //绑定设备回调
                if (data != null) {
                    boolean isBind;
                    // After a successful bind the device is queried again, so the dialog's
                    // positive button has the newly stored record to read from.
                    if (pendingWeight) {
                        isBind = extras.getBoolean("isBind");
                        // A failed bind lowers the flag here. onResume sets it again from the stored device.
                        hasWeightDevice = isBind;
                        if (isBind) {
                            weightDevice = DataHelper.queryDeviceByCategory(this, "fat");
                            DialogUtil.showAlertDialog(RecordDataActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                                    "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            Intent intent = null;
                                            // Same routing as the weight click handler: an exact
                                            // "LS_S5" name uses s5MeasureActivity, and any other
                                            // name uses WeightMeasureActivity.
                                            if (weightDevice.standardName.equals("LS_S5"))
                                                intent = new Intent(RecordDataActivity.this, s5MeasureActivity.class);
                                            else
                                                intent = new Intent(RecordDataActivity.this, WeightMeasureActivity.class);
                                            intent.putExtra("nickName", weightDevice.nickName);
                                            intent.putExtra("standardName", weightDevice.standardName);
                                            intent.putExtra("Address", weightDevice.Address);
                                            intent.putExtra("picName", weightDevice.picName);
                                            // Started with inputRequestCode, so returning from
                                            // measurement goes through the reload branch below,
                                            // not the bind branch.
                                            startActivityForResult(intent, inputRequestCode);
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                        }

                    } else if (pendingBp) {
                        // Same sequence as the weight branch, for the "bp" category.
                        isBind = extras.getBoolean("isBind");
                        hasBpDevice = isBind;
                        if (isBind) {
                            bpDevice = DataHelper.queryDeviceByCategory(this, "bp");
                            DialogUtil.showAlertDialog(RecordDataActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                                    "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            Intent intent = null;
                                            // Matched with contains rather than equals, so any
                                            // name that includes "BP06D2" routes to
                                            // Measure_9804_Activity.
                                            if (bpDevice.standardName.contains("BP06D2"))
                                                intent = new Intent(RecordDataActivity.this, Measure_9804_Activity.class);
                                            else
                                                intent = new Intent(RecordDataActivity.this, BPMeasureActivity.class);
                                            intent.putExtra("nickName", bpDevice.nickName);
                                            intent.putExtra("standardName", bpDevice.standardName);
                                            intent.putExtra("Address", bpDevice.Address);
                                            intent.putExtra("picName", bpDevice.picName);
                                            startActivityForResult(intent, inputRequestCode);
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                        }

                    } else if (pendingBg) {
                        isBind = extras.getBoolean("isBind");
                        hasBgDevice = isBind;
                        if (isBind) {
                            // Same sequence again for "bg". The routing is exact-match "Dortano"
                            // to BGMeasureActivity, otherwise BGKXMeasureActivity.
                            bgDevice = DataHelper.queryDeviceByCategory(this, "bg");
                            DialogUtil.showAlertDialog(RecordDataActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                                    "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            Intent intent = null;
                                            if (bgDevice.standardName.equals("Dortano"))
                                                intent = new Intent(RecordDataActivity.this, BGMeasureActivity.class);
                                            else
                                                intent = new Intent(RecordDataActivity.this, BGKXMeasureActivity.class);
                                            intent.putExtra("nickName", bgDevice.nickName);
                                            intent.putExtra("standardName", bgDevice.standardName);
                                            intent.putExtra("Address", bgDevice.Address);
                                            intent.putExtra("picName", bgDevice.picName);
                                            // Only the blood sugar measure screens get this extra,
                                            // here and in the click handler alike.
                                            intent.putExtra("HASDataActivity", false);
                                            startActivityForResult(intent, inputRequestCode);
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                        }
                    }
                }
                break;
            case inputRequestCode: //输入或测量数据返回
                assert extras != null;
                // When blood pressure is the pending category, any return with this code reloads,
                // whether or not IsRefresh was sent. Because input clicks never clear the flag,
                // that also covers the manual input screens opened after a blood pressure device
                // click.
                if (pendingBp) {
                    hideOldImages();
                    loadData();
                } else {
                    // With no extras, or with IsRefresh missing, nothing is reloaded and the
                    // current values and old-reading markers stay on screen.
                    boolean isRefresh = extras != null && extras.getBoolean("IsRefresh", false);
                    if (isRefresh) {
                        hideOldImages();
                        loadData();
                    }
                }
                break;
            default:
                break;
        }
    }

    //</editor-fold>

    //<editor-fold desc="方法">
    private void initViews() {

        // Header, input buttons and device buttons are only needed here to attach listeners. The
        // reading views and markers are kept in fields for the response handler.
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        TextView tvWEIInput = (TextView) findViewById(R.id.tvWEIInput);
        TextView tvBPInput = (TextView) findViewById(R.id.tvBPInput);
        TextView tvBSInput = (TextView) findViewById(R.id.tvBSInput);
        TextView tvBFInput = (TextView) findViewById(R.id.tvBFInput);

        weightTime = (TextView) findViewById(R.id.tvWEITime);
        weightView = (TextView) findViewById(R.id.tvWEI);
        bmiView = (TextView) findViewById(R.id.tvBMI);
        pbfView = (TextView) findViewById(R.id.tvPBF);

        bpTime = (TextView) findViewById(R.id.tvBPTime);
        sysView = (TextView) findViewById(R.id.tvSYS);
        diaView = (TextView) findViewById(R.id.tvDIA);
        prView = (TextView) findViewById(R.id.tvPR);

        bsTime = (TextView) findViewById(R.id.tvBSTime);
        rbsView = (TextView) findViewById(R.id.tvRBS);
        fpgView = (TextView) findViewById(R.id.tvFPG);
        pbsView = (TextView) findViewById(R.id.tvPBS);

        bfTime = (TextView) findViewById(R.id.tvBFTime);
        zdgzView = (TextView) findViewById(R.id.tvZDGZ);
        gyszView = (TextView) findViewById(R.id.tvGYSZ);
        gdgcView = (TextView) findViewById(R.id.tvGDGC);
        ddgcView = (TextView) findViewById(R.id.tvDDGC);

        TextView tvWEIDevice = (TextView) findViewById(R.id.tvWEIDevice);
        TextView tvBPDevice = (TextView) findViewById(R.id.tvBPDevice);
        TextView tvBSDevice = (TextView) findViewById(R.id.tvBSDevice);
        TextView tvBFDevice = (TextView) findViewById(R.id.tvBFDevice);

        rbsOldImage = (ImageView) findViewById(R.id.imgRBSOld);
        fpgOldImage = (ImageView) findViewById(R.id.imgFPGOld);
        pbsOldImage = (ImageView) findViewById(R.id.imgPBSOld);
        zdgzOldImage = (ImageView) findViewById(R.id.imgZDGZOld);
        gyszOldImage = (ImageView) findViewById(R.id.imgGYSZOld);
        gdgcOldImage = (ImageView) findViewById(R.id.imgGDGCOld);
        ddgcOldImage = (ImageView) findViewById(R.id.imgDDGCOld);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        txtTitle.setText(R.string.Record_data);

        // Every clickable view shares the one listener, which dispatches on the view id. It is a
        // field initialiser, so it already exists when onCreate calls initViews.
        tvWEIInput.setOnClickListener(clickListener);
        tvBPInput.setOnClickListener(clickListener);
        tvBSInput.setOnClickListener(clickListener);
        tvBFInput.setOnClickListener(clickListener);
        imgBack.setOnClickListener(clickListener);
        tvWEIDevice.setOnClickListener(clickListener);
        tvBPDevice.setOnClickListener(clickListener);
        tvBSDevice.setOnClickListener(clickListener);
        tvBFDevice.setOnClickListener(clickListener);

    }

    private void hideOldImages() {
        // Clears the markers set by the previous response before loadData runs again.
        rbsOldImage.setVisibility(View.GONE);
        fpgOldImage.setVisibility(View.GONE);
        pbsOldImage.setVisibility(View.GONE);
        zdgzOldImage.setVisibility(View.GONE);
        gyszOldImage.setVisibility(View.GONE);
        gdgcOldImage.setVisibility(View.GONE);
        ddgcOldImage.setVisibility(View.GONE);
    }

    private void loadData() {

        // The progress dialog is removed at the start of both onSuccess and onFailure.
        DialogUtil.showProgressDialog(RecordDataActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        //体重：7  血压：2  血糖：3  血脂：16
        String requestString = "method=2012&guid=" + getGUID() + "&iSJLX=7&iGetType=6" +
                "\r\n" +
                "method=2012&guid=" + getGUID() + "&iSJLX=2&iXM=1&iGetType=6" +
                "\r\n" +
                "method=2012&guid=" + getGUID() + "&iSJLX=3&iXM=1,2,3&iGetType=6" +
                "\r\n" +
                "method=2012&guid=" + getGUID() + "&iSJLX=16&iXM=212,213,214,215&iGetType=6";

        // The request string holds four lines joined by CRLF. The response array is read back by
        // position, 0 to 3 in the same order as the lines, so reordering one without the other
        // puts data under the wrong headings. The iXM lists match the cases handled below: 1, 2
        // and 3 for CLSD, and 212 to 215 for CLXM.
        SFAccessQueue accessQueue = SFAccessQueue.getInstance();
        accessQueue.setOnJsonCall(getBaseContext(), requestString, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The cast assumes the queue delivers a JSONArray for this batched
                        // request.
                        JSONArray jsonArray = (JSONArray) obj;
                        handleResponse(jsonArray);
                    }

                    public void handleResponse(JSONArray result) {
                        DialogUtil.removeDialog(RecordDataActivity.this);
                        // Sections run in order inside one try. A JSONException in one skips every
                        // later section, leaving it showing old values, while earlier sections
                        // stay updated.
                        try {
                            //体重
                            if (result.optJSONObject(0).getBoolean("Result")) {
                                // Each section object carries Result. On true, Value holds the
                                // data; on false, ErrCode 2002 shows placeholders and any other
                                // code shows the server's Message.
                                JSONObject item = result.optJSONObject(0).getJSONObject("Value");
                                // Only the first 10 characters of CLSJ, the date part, are shown.
                                // CLSJ must therefore be at least 10 characters long, or substring
                                // throws.
                                weightTime.setText(item.getString("CLSJ").substring(0, 10));
                                weightView.setText(formatNumber(item.optDouble("WEI"), 1));
                                bmiView.setText(formatNumber(item.optDouble("BMI"), 1));
                                // isNull is true both for a missing key and for JSON null. The
                                // stored value is scaled by 100 before display, so 0.25 becomes
                                // 25.0 and is shown as "25.0".
                                if (!item.isNull("PBF")) {
                                    double pbf = item.optDouble("PBF") * 100;
                                    pbfView.setText(formatNumber(pbf, 1));
                                } else {
                                    pbfView.setText("--");
                                }
                            } else if (result.optJSONObject(0).getInt("ErrCode") == 2002) {
                                // Code 2002 is handled as a silent empty state: the date is
                                // blanked and each value shows "--", with no toast.
                                weightTime.setText("");
                                weightView.setText("--");
                                bmiView.setText("--");
                                pbfView.setText("--");
                            } else {
                                // Any other failure leaves this section's views as they were and
                                // shows the message.
                                toast(result.optJSONObject(0).getString("Message"));
                            }

                            //血压
                            if (result.optJSONObject(1).getBoolean("Result")) {
                                JSONObject item = result.optJSONObject(1).getJSONObject("Value");
                                bpTime.setText(item.getString("CLSJ").substring(0, 10));
                                // SYS and DIA are shown as returned, without formatNumber
                                // rounding.
                                sysView.setText(item.getString("SYS"));
                                diaView.setText(item.getString("DIA"));
                                // A pulse of 0 is shown as "--"; getInt throws if PR is absent,
                                // which ends in the Load_Error toast.
                                if (item.getInt("PR") != 0)
                                    prView.setText(item.getString("PR"));
                                else
                                    prView.setText("--");
                            } else if (result.optJSONObject(1).getInt("ErrCode") == 2002) {
                                bpTime.setText("");
                                sysView.setText("--");
                                diaView.setText("--");
                                prView.setText("--");
                            } else {
                                toast(result.optJSONObject(1).getString("Message"));
                            }

                            //血糖
                            if (result.optJSONObject(2).getBoolean("Result")) {
                                // Unlike weight and blood pressure, Value here is an array with
                                // one entry per reading.
                                JSONArray item = result.optJSONObject(2).optJSONArray("Value");
                                // First pass: reduce all entries to the latest day. It starts from
                                // the kept bsLatestTime if one exists, otherwise from the first
                                // entry's date.
                                for (int i = 0; i < item.length(); i++) {
                                    // latestDate returns "" on a parse failure. The empty check
                                    // then makes the next entry's date the new starting point,
                                    // rather than comparing against "".
                                    if (TextUtils.isEmpty(bsLatestTime))
                                        bsLatestTime = item.optJSONObject(i).getString("CLSJ").substring(0, 10);
                                    else
                                        bsLatestTime = latestDate(bsLatestTime, item.optJSONObject(i).getString("CLSJ"));
                                }
                                bsTime.setText(bsLatestTime);
                                // Second pass: the latest day must already be known before any
                                // entry can be judged old.
                                for (int i = 0; i < item.length(); i++) {
                                    // CLSD values 1, 2 and 3 select the random, fasting and
                                    // postprandial views. Other values are ignored, and when two
                                    // entries share a value the later one in the array wins.
                                    switch (item.optJSONObject(i).getInt("CLSD")) {
                                        case 1:
                                            // BS arrives as a string and is parsed with
                                            // Double.valueOf, so non-numeric text throws
                                            // NumberFormatException, which the JSONException catch
                                            // does not cover.
                                            rbsView.setText(formatNumber(Double.valueOf(item.optJSONObject(i).getString("BS")), 1));
                                            // An entry dated earlier than the section's latest day
                                            // gets its marker, so one section can show values from
                                            // different days.
                                            if (!bsLatestTime.equals(item.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                rbsOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            fpgView.setText(formatNumber(Double.valueOf(item.optJSONObject(i).getString("BS")), 1));
                                            if (!bsLatestTime.equals(item.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                fpgOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            pbsView.setText(formatNumber(Double.valueOf(item.optJSONObject(i).getString("BS")), 1));
                                            if (!bsLatestTime.equals(item.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                pbsOldImage.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            } else if (result.optJSONObject(2).getInt("ErrCode") == 2002) {
                                bsTime.setText("");
                                rbsView.setText("--");
                                fpgView.setText("--");
                                pbsView.setText("--");
                            } else {
                                toast(result.optJSONObject(2).getString("Message"));
                            }

                            //血脂
                            if (result.optJSONObject(3).getBoolean("Result")) {
                                // The lipid section repeats the blood sugar logic, using
                                // bfLatestTime, keyed by CLXM, with values from CLJG.
                                JSONArray item = result.optJSONObject(3).optJSONArray("Value");
                                for (int i = 0; i < item.length(); i++) {
                                    if (TextUtils.isEmpty(bfLatestTime))
                                        bfLatestTime = item.optJSONObject(i).getString("CLSJ").substring(0, 10);
                                    else
                                        bfLatestTime = latestDate(bfLatestTime, item.optJSONObject(i).getString("CLSJ"));
                                }
                                bfTime.setText(bfLatestTime);
                                for (int i = 0; i < item.length(); i++) {
                                    // CLXM values 212 to 215 correspond one to one with the iXM
                                    // list sent for this section.
                                    switch (item.optJSONObject(i).getInt("CLXM")) {
                                        case 212:
                                            zdgzView.setText(formatNumber(Double.valueOf(item.optJSONObject(i).getString("CLJG")), 1));
                                            if (!bfLatestTime.equals(item.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                zdgzOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 213:
                                            gyszView.setText(formatNumber(Double.valueOf(item.optJSONObject(i).getString("CLJG")), 1));
                                            if (!bfLatestTime.equals(item.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                gyszOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 214:
                                            gdgcView.setText(formatNumber(Double.valueOf(item.optJSONObject(i).getString("CLJG")), 1));
                                            if (!bfLatestTime.equals(item.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                gdgcOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 215:
                                            ddgcView.setText(formatNumber(Double.valueOf(item.optJSONObject(i).getString("CLJG")), 1));
                                            if (!bfLatestTime.equals(item.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                ddgcOldImage.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            } else if (result.optJSONObject(3).getInt("ErrCode") == 2002) {
                                bfTime.setText("");
                                zdgzView.setText("--");
                                gyszView.setText("--");
                                gdgcView.setText("--");
                                ddgcView.setText("--");
                            } else {
                                toast(result.optJSONObject(3).getString("Message"));
                            }
                        } catch (JSONException e) {
                            // Load_Error is shown instead of a server message, because the failure
                            // came from parsing, not from the server.
                            e.printStackTrace();
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String responseString) {
                        // The network failure case shows responseString directly and changes no
                        // views.
                        DialogUtil.removeDialog(RecordDataActivity.this);
                        toast(responseString);
                    }
                });

    }

    // 返回两个日期中较晚的一个（只比较前10位的日期部分），解析失败时返回空串
    private String latestDate(String time1, String time2) {
        // Stays "" if parsing throws, which is how callers detect a failed comparison.
        String latest = "";
        // Both inputs are cut to their first 10 characters, the yyyy-MM-dd part. Two timestamps on
        // the same day at different times therefore compare equal.
        if (time1.length() > 10)
            time1 = time1.substring(0, 10);
        if (time2.length() > 10)
            time2 = time2.substring(0, 10);
        try {
            // Identical date strings skip parsing and return time1.
            if (!time1.equals(time2)) {
                // A new SimpleDateFormat is built per call. Callers pass strings from the
                // response, so each one must match yyyy-MM-dd after truncation.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
                Long date1 = df.parse(time1).getTime();
                Long date2 = df.parse(time2).getTime();

                // A later time2 returns the truncated time2. When time1 is later, control falls
                // through to return time1.
                if (date1 <= date2) {
                    if (date1 < date2) {
                        latest = time2;
                    }
                    return latest;
                }
            }
            latest = time1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return latest;
    }

    private String formatNumber(Double number, int i) {
        // BigDecimal.valueOf uses the double's shortest decimal string. For example, 65.25
        // rounds to "65.3". number must not be null or NaN: unboxing null throws, and BigDecimal
        // rejects NaN with NumberFormatException.
        BigDecimal bd = BigDecimal.valueOf(number);
        // setScale also pads, so a whole value such as 70 comes out as "70.0" when i is 1.
        bd = bd.setScale(i, BigDecimal.ROUND_HALF_UP); // 四舍五入保留i位小数
        return bd.toString();
    }
    //</editor-fold>

    //<editor-fold desc="监听事件">
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The four input buttons open manual entry screens with inputRequestCode. Their return
            // reloads only when they send IsRefresh, or when blood pressure is the pending
            // category.
            if (v.getId() == R.id.tvWEIInput) {
                Intent intent = new Intent(RecordDataActivity.this, InputCWeightActivity.class);
                startActivityForResult(intent, inputRequestCode);
            } else if (v.getId() == R.id.tvBPInput) {
                Intent intent = new Intent(RecordDataActivity.this, InputCBPActivity.class);
                startActivityForResult(intent, inputRequestCode);
            } else if (v.getId() == R.id.tvBSInput) {
                Intent intent = new Intent(RecordDataActivity.this, InputCBSActivity.class);
                startActivityForResult(intent, inputRequestCode);
            } else if (v.getId() == R.id.tvBFInput) {
                Intent intent = new Intent(RecordDataActivity.this, InputCBFActivity.class);
                startActivityForResult(intent, inputRequestCode);
            } else if (v.getId() == R.id.tvWEIDevice) {
                Intent intent;
                // Marked before launching, so onActivityResult knows which category a bind result
                // belongs to.
                pendingWeight = true;
                pendingBp = false;
                pendingBg = false;
                // A bound device goes straight to its measure screen. Otherwise the device list
                // opens filtered to "fat", and its result arrives under deviceRequestCode.
                if (hasWeightDevice) {
                    if (weightDevice.standardName.equals("LS_S5"))
                        intent = new Intent(RecordDataActivity.this, s5MeasureActivity.class);
                    else
                        intent = new Intent(RecordDataActivity.this, WeightMeasureActivity.class);
                    intent.putExtra("nickName", weightDevice.nickName);
                    intent.putExtra("standardName", weightDevice.standardName);
                    intent.putExtra("Address", weightDevice.Address);
                    intent.putExtra("picName", weightDevice.picName);
                    startActivityForResult(intent, inputRequestCode);
                } else {
                    intent = new Intent(RecordDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "fat");
                    startActivityForResult(intent, deviceRequestCode);
                }
            } else if (v.getId() == R.id.tvBPDevice) {
                Intent intent;
                // Same flow as weight, for the "bp" category.
                pendingBp = true;
                pendingWeight = false;
                pendingBg = false;
                if (hasBpDevice) {
                    if (bpDevice.standardName.contains("BP06D2"))
                        intent = new Intent(RecordDataActivity.this, Measure_9804_Activity.class);
                    else
                        intent = new Intent(RecordDataActivity.this, BPMeasureActivity.class);
                    intent.putExtra("nickName", bpDevice.nickName);
                    intent.putExtra("standardName", bpDevice.standardName);
                    intent.putExtra("Address", bpDevice.Address);
                    intent.putExtra("picName", bpDevice.picName);
                    startActivityForResult(intent, inputRequestCode);
                } else {
                    intent = new Intent(RecordDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bp");
                    startActivityForResult(intent, deviceRequestCode);
                }
            } else if (v.getId() == R.id.tvBSDevice) {
                Intent intent;
                // Same flow for the "bg" category, with the HASDataActivity extra as in the bind
                // branch.
                pendingBg = true;
                pendingBp = false;
                pendingWeight = false;
                if (hasBgDevice) {
                    if (bgDevice.standardName.equals("Dortano"))
                        intent = new Intent(RecordDataActivity.this, BGMeasureActivity.class);
                    else
                        intent = new Intent(RecordDataActivity.this, BGKXMeasureActivity.class);
                    intent.putExtra("nickName", bgDevice.nickName);
                    intent.putExtra("standardName", bgDevice.standardName);
                    intent.putExtra("Address", bgDevice.Address);
                    intent.putExtra("picName", bgDevice.picName);
                    intent.putExtra("HASDataActivity", false);
                    startActivityForResult(intent, inputRequestCode);
                } else {
                    intent = new Intent(RecordDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bg");
                    startActivityForResult(intent, deviceRequestCode);
                }
            } else if (v.getId() == R.id.tvBFDevice) {
                // The lipid device button sets no pending flag and starts no screen; it only shows
                // a toast.
                toast("没有相关设备");
            } else if (v.getId() == R.id.imgBack) {
                // Finishing sets no result for the caller.
                finish();
            }
        }
    };
    //</editor-fold>
}
