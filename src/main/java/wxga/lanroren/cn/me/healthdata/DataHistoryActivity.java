/*
 * Shows the history of one health measurement as a list and a chart, for a time range picked with
 * a radio group. The measurement comes from Intent extras, and loadHistory sends them with a range
 * code. On success, the X labels and Y values are appended to xLabels and yValues, buildRecords
 * turns them into list rows and chart offsets, and showChart draws from those shared lists.
 * Changing the range clears every shared list and the rows before the next request, so each load
 * works on index 0 of freshly filled lists.
 */
package wxga.lanroren.cn.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DataHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.chart.SFChart;
import wxga.lanroren.cn.util.StatusBarUtil;

public class DataHistoryActivity extends BaseActivity{
    private DataHistoryAdapter adapter;
    /**
     * Set once from the Intent extras in onCreate and sent with every request. uid is sent only in
     * family mode.
     */
    private String  typeName, subjectName, itemKey, itemName, uid;
    private List<HashMap<String, String>> records;
    private boolean familyMode=false;
    private LinearLayout chartContainer;
    private RadioGroup radioGroup = null;

    /**
     * Range code for the whole history. It also makes buildRecords measure offsets in months
     * rather than days.
     */
    private final int rangeAll = 99;
    private final int pageSize = 50;
    /**
     * Per-load chart inputs. dateDiffs and yValues go to the chart, while xLabels supplies the
     * date text for rows and offsets.
     */
    private List<double[]> dateDiffs=new ArrayList<double[]>();
    private List<String[]> xLabels=new ArrayList<>();
    private List<double[]> yValues=new ArrayList<>();

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datahistory);
        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        }
        Intent i = this.getIntent();
        typeName = i.getStringExtra("typename");
        subjectName = i.getStringExtra("subjectname");
        itemKey = i.getStringExtra("itemkey");
        itemName = i.getStringExtra("itemname");
        // CFamily defaults to false when the extra is absent. In that case UID is read but never
        // sent.
        familyMode = i.getBooleanExtra("CFamily", false);
        uid = getIntent().getStringExtra("UID");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(backClickListener);

        ((TextView)findViewById(R.id.txtTitle)).setText(itemName);

        records = new ArrayList<HashMap<String, String>>();

        ListView lstData = (ListView) findViewById(R.id.lstData);
        lstData.setEmptyView((TextView)findViewById(R.id.txtNoData));
        adapter = new DataHistoryAdapter(DataHistoryActivity.this, records);
        lstData.setAdapter(adapter);
        /* 显示图表 */
        chartContainer= (LinearLayout) findViewById(R.id.lineChart);
        radioGroup = (RadioGroup)findViewById(R.id.rdoDateType);
        // Clearing and notifying before the request empties the list at once. It also means
        // buildRecords reads index 0 as the new range's data rather than a previous one.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dateDiffs.clear();
                xLabels.clear();
                yValues.clear();
                records.clear();
                adapter.notifyDataSetChanged();
                // Week sends range 11, Month sends 21, and any other checked button sends rangeAll
                // (99).
                if(radioGroup.getCheckedRadioButtonId()==R.id.rb_Week) {
                    loadHistory(true, 11);
                }else if(radioGroup.getCheckedRadioButtonId()==R.id.rb_Month){
                    loadHistory(true, 21);
                }else{
                    loadHistory(true, rangeAll);
                }
            }
        });
        /* 载入最新数据 */
        loadHistory(true, rangeAll);
    }

    /**
     * 载入历史记录
     */
    private void loadHistory(final boolean needMessage, final int iDate) {
        // Both callers pass true, so the dialog is shown for every load.
        if (needMessage) {
            DialogUtil.showProgressDialog(DataHistoryActivity.this,
                    R.anim.progress_circular, getResources().getString(R.string.Loading));
        }

        StringBuilder paras = new StringBuilder();
        paras.append("method=3325&iVer=2");
        paras.append("&guid=" + getGUID()); // 用户ID
        paras.append("&sType=");
        paras.append(typeName);
        paras.append("&sSubject=");
        paras.append(subjectName);
        paras.append("&sKey=");
        paras.append(itemKey);
        paras.append("&iSJFW=");
        paras.append(iDate);
        // sUID is appended only when the screen was opened in family mode.
        if(familyMode){
            paras.append("&sUID=");
            paras.append(uid);
        }
        String url = paras.toString();
        SFAccessQueue.getInstance().setOnJsonCall(DataHistoryActivity.this, url,
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object jToken) {
                        handleSuccess((JSONObject) jToken);
                    }

                    protected void handleSuccess(JSONObject jobj) {
                        DialogUtil.removeDialog(DataHistoryActivity.this);
                        try {
                            // getJSONObject throws when Value is missing or not an object, which
                            // shows Load_Error.
                            JSONObject jobject = jobj.getJSONObject("Value");
                            /**
                             * 移除以前画的图
                             */
                            chartContainer.removeAllViews();

                            if (null != jobject) {
                                // The chart container is emptied before this check, so a Value
                                // lacking X or Y leaves no chart and no new rows. KSSJ and JSSJ
                                // are read from the top-level response, not from Value.
                                if(jobject.has("X") && jobject.has("Y") ){
                                    xLabels.add(parseStrings(jobject.getJSONArray("X")));
                                    yValues.add(parseDoubles(jobject.getJSONArray("Y")));
                                    //填充Values
                                    buildRecords(iDate, jobj.getString("KSSJ"));
                                    //显示图表
                                    showChart(iDate, jobj.getString("KSSJ"), jobj.getString("JSSJ"));
                                }
                            }
                            // Runs whether or not rows were added, refreshing the list and its
                            // empty view.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }
                    }

                    // 网络访问失败
                    @Override
                    public void onFailure(int statusCode, String failResult) {
                        DialogUtil.removeDialog(DataHistoryActivity.this);
                        toast(failResult);
                    }
                });
    }


    /**
     * 将最新数据放置到records和diffs里面
     */
    private void buildRecords(int dataRange, String kssj) {
        // Reads index 0 and relies on the lists having been cleared before this load.
        String[] xStr = xLabels.get(0);
        double[] diffs = new double[xStr.length];
        double[] yval = yValues.get(0);
        // Rows are added from the last X entry to the first, while diffs is filled front to back.
        // With three labels, j=2 adds the row for xStr[2] and sets diffs[0] from xStr[0]. Then j=0
        // adds the row for xStr[0] and sets diffs[2] from xStr[2].
        for (int j = xStr.length - 1; j >= 0; j--) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("value", String.valueOf(yval[j]));
            map.put("date", xStr[j]);

            records.add(map);
            // For rangeAll the offset from KSSJ is counted in months; for the other ranges it is
            // counted in days.
            if(dataRange==rangeAll){
                // A label of at most 10 characters gets " 00:00:00" appended, so both arguments
                // share the yyyy-MM-dd HH:mm:ss shape. Longer labels are passed unchanged.
                diffs[xStr.length - 1 - j] = SFDateUtil.diffMonths(kssj + " 00:00:00",
                        xStr[xStr.length - 1 - j].length() > 10 ? xStr[xStr.length - 1 - j] : (xStr[xStr.length - 1 - j] + " 00:00:00"),
                        "yyyy-MM-dd HH:mm:ss");
            }else {
                diffs[xStr.length - 1 - j] = SFDateUtil.daysDiff(kssj + " 00:00:00",
                        xStr[xStr.length - 1 - j].length() > 10 ? xStr[xStr.length - 1 - j] : (xStr[xStr.length - 1 - j] + " 00:00:00"));
            }
            dateDiffs.add(diffs);
        }

    }

    /**
     * 显示图表
     */
    private void  showChart(int dataRange,String kssj,String jssj){
        // The chart receives the item name, range code, start and end times, offsets and values.
        // It is added to the container that handleSuccess emptied.
        chartContainer.addView(SFChart.getInstance().GetHealthDataHistory(this, itemName, dataRange, kssj, jssj, dateDiffs, yValues));
    }

    /**
     * optDouble yields NaN for entries that are absent or cannot be read as numbers, so such
     * points become NaN instead of throwing. An empty array gives a zero-length result.
     */
    private double[] parseDoubles(JSONArray ja) {
        double[] data = new double[ja.length()];
        if (ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                data[i] = ja.optDouble(i);
            }
        }
        return data;
    }

    /**
     * optString turns each entry into text. An empty array gives a zero-length result.
     */
    private String[] parseStrings(JSONArray ja) {
        String[] data = new String[ja.length()];

        if (ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                data[i] = ja.optString(i);
            }
        }
        return data;
    }

}
