/*
 * Shows the health-data items of one subject, fetched with request method 3327 through
 * SFAccessQueue, and lets the user open an item's history or edit the subject. onCreate reads the
 * intent extras, wires the views, backs the ListView with dataList through ViewDataAdapter and
 * then calls loadData. loadData clears the list, shows a progress dialog and picks one of two
 * parsers: a single JSON object in the usual case, or a two-element JSON array when blood glucose
 * ("血糖") is viewed in family mode. Each parser removes the dialog, fills dataList, sets the time
 * label and notifies the adapter. Returning from InputDataActivity with RESULT_FIRST_USER triggers
 * a fresh loadData.
 */
package wxga.lanroren.cn.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.ViewDataAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 查看数据
 */
public class ViewDataActivity extends BaseActivity {
    /**
     * typeName and subjectName come from the "typename" and "subjectname" extras and are sent in
     * every request; subjectName is also the title and selects the parser in loadData.
     */
    private String typeName, subjectName, uid;
    /**
     * When true, the edit entry is hidden and uid is added to each request as sUID.
     */
    private boolean cFamily;
    /**
     * Shared with the adapter; each row map holds the keys Name, Unit, Key and Value, and both
     * parsers append to it.
     */
    private List<HashMap<String, String>> dataList;
    private ViewDataAdapter adapter;
    /**
     * Shows the single Time value that the parsers pick across all rows with
     * SFDateUtil.dateCompare.
     */
    private TextView timeView;
    /**
     * Sent with startActivityForResult for InputDataActivity and checked again in
     * onActivityResult, so both must stay the same value.
     */
    int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewdata);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }

        Intent intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");
        cFamily = intent.getBooleanExtra("CFamily", false);
        // Only sent to the server when cFamily is true, but always forwarded to
        // DataHistoryActivity.
        uid = getIntent().getStringExtra("UID");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);

        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(subjectName);
        timeView = (TextView) findViewById(R.id.txtTime);

        LinearLayout lineEdit = (LinearLayout) findViewById(R.id.lineEdit);
        // Family mode is read-only here, so the edit entry gets no listener and is removed from
        // the layout.
        if (cFamily) {
            lineEdit.setVisibility(View.GONE);
        } else {
            lineEdit.setOnClickListener(clickListener);
        }

        ListView listView = (ListView) findViewById(R.id.lvViewData);
        dataList = new ArrayList<>();
        adapter = new ViewDataAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A row opens its history only if SFCheckUtil accepts its Value as a number or a
                // double; any other value, text included, only shows a toast.
                if (!SFCheckUtil.isNumberic(dataList.get(position).get("Value")) && !SFCheckUtil.isDouble(dataList.get(position).get("Value"))) {
                    toast("非数值没有历史曲线");
                } else {
                    Intent intent = new Intent(ViewDataActivity.this, DataHistoryActivity.class);
                    // This row name is routed to type "一般检查" and subject "餐后2小时血糖", the same pair
                    // that the second request in loadData's glucose case asks for; all other rows
                    // reuse this screen's type and subject.
                    if (dataList.get(position).get("Name").equals("血糖值(餐后2小时)")) {
                        intent.putExtra("typename", "一般检查");
                        intent.putExtra("subjectname", "餐后2小时血糖");
                    } else {
                        intent.putExtra("typename", typeName);
                        intent.putExtra("subjectname", subjectName);
                    }
                    intent.putExtra("itemname", dataList.get(position).get("Name"));
                    intent.putExtra("itemkey", dataList.get(position).get("Key"));
                    intent.putExtra("UID", uid);
                    intent.putExtra("CFamily", cFamily);
                    startActivity(intent);
                }
            }
        });
        loadData(subjectName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a return from the edit screen (request code 1) with RESULT_FIRST_USER reloads; a
        // cancel or any other result leaves the list as it is.
        if (requestCode == this.requestCode && resultCode == RESULT_FIRST_USER) {
            loadData(subjectName);

        }
    }

    /**
     * One listener serves both the back image and the edit layout and tells them apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.lineEdit) {
                Intent intent = new Intent(ViewDataActivity.this, InputDataActivity.class);
                intent.putExtra("typename", typeName);
                intent.putExtra("subjectname", subjectName);
                startActivityForResult(intent, requestCode);
            }
        }
    };

    /**
     * Builds the request for the given subject, clears the list and sends one SFAccessQueue call
     * whose response type depends on sType: 0 expects a JSONObject, 1 expects a JSONArray.
     */
    private void loadData(String subject) {
        String strURL;
        int sType = 0;
        // Family-mode glucose joins two requests with "\r\n" in one call: the first for this
        // screen's type and subject, the second for type "一般检查" and subject "餐后2小时血糖", both for
        // the same sUID. The response is then cast to a JSONArray whose element 0 answers the
        // first and element 1 the second.
        if (subject.equals("血糖") && cFamily) {
            strURL = "method=3327&guid=" + getGUID() + "&sType=" + typeName + "&sSubject=" + subjectName + "&sUID=" + uid + "\r\nmethod=3327&guid=" + getGUID() + "&sUID=" + uid + "&sType=一般检查&sSubject=餐后2小时血糖";
            sType = 1;
        } else {
            if (cFamily) {
                strURL = "method=3327&guid=" + getGUID() + "&sType=" + typeName + "&sSubject=" + subjectName + "&sUID=" + uid;
            } else {
                // Without family mode no sUID is sent.
                strURL = "method=3327&guid=" + getGUID() + "&sType=" + typeName + "&sSubject=" + subjectName;
            }
        }
        // Clearing and notifying first empties the visible list while the request is running, and
        // stops a reload from appending to the old rows.
        dataList.clear();
        adapter.notifyDataSetChanged();
        // Each callback path below removes this dialog before doing anything else.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        if (sType == 0) {
            SFAccessQueue.getInstance().setOnJsonCall(this, strURL, "", true, true, new ISFDataListener() {
                @Override
                public void onSuccess(Object response) {
                    parseObject((JSONObject) response);

                }

                @Override
                public void onFailure(int code, String strResp) {
                    DialogUtil.removeDialog(ViewDataActivity.this);
                    toast(strResp);
                }

                // Reads the "Value" array of the response; Name and Key are required (getString
                // throws JSONException if they are missing), while Unit, Value and Time fall back
                // to empty strings through optString.
                public void parseObject(JSONObject jsonObject) {
                    DialogUtil.removeDialog(ViewDataActivity.this);
                    try {
                        String time = "";
                        JSONArray DataArray = jsonObject.getJSONArray("Value");
                        for (int i = 0; i < DataArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Name", DataArray.getJSONObject(i).getString("Name"));
                            map.put("Unit", DataArray.getJSONObject(i).optString("Unit"));
                            map.put("Key", DataArray.getJSONObject(i).getString("Key"));
                            String value = DataArray.getJSONObject(i).optString("Value");
                            if (TextUtils.isEmpty(value)) {
                                map.put("Value", "");
                            } else {
                                // Only a value accepted by both isDouble and isNumberic goes
                                // through SFMathUtil.round with 1 and is stored back as the string
                                // of its double; any other non-empty value is stored unchanged.
                                if (SFCheckUtil.isDouble(value) && SFCheckUtil.isNumberic(value)) {
                                    map.put("Value", String.valueOf(SFMathUtil.round(Double.parseDouble(DataArray.getJSONObject(i).optString("Value")), 1).doubleValue()));
                                } else {
                                    map.put("Value", DataArray.getJSONObject(i).optString("Value"));
                                }
                            }
                            // The first non-empty Time seeds the pick. After that, a later
                            // non-empty Time replaces it whenever dateCompare(current, candidate)
                            // is positive, and empty Times are skipped. If the first rows have no
                            // Time, seeding waits for the first row that has one.
                            if (TextUtils.isEmpty(time)) {
                                time = DataArray.getJSONObject(i).optString("Time");
                            } else {
                                if (!TextUtils.isEmpty(DataArray.getJSONObject(i).optString("Time"))) {
                                    if (SFDateUtil.dateCompare(time, DataArray.getJSONObject(i).optString("Time")) > 0) {
                                        time = DataArray.getJSONObject(i).optString("Time");
                                    }
                                }
                            }
                            dataList.add(map);
                        }
                        // Set only after the loop; it stays empty when no row has a Time or the
                        // array is empty.
                        timeView.setText(time);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
            });
        } else {
            SFAccessQueue.getInstance().setOnJsonCall(this, strURL, "", true, true, new ISFDataListener() {
                @Override
                public void onSuccess(Object response) {
                    parseArray((JSONArray) response);

                }

                @Override
                public void onFailure(int code, String strResp) {
                    DialogUtil.removeDialog(ViewDataActivity.this);
                    toast(strResp);
                }

                // Handles the two-part glucose response: rows from element 0 go first, then rows
                // from element 1, and each part is added only if its "Result" flag is true.
                public void parseArray(JSONArray jsonarray) {
                    DialogUtil.removeDialog(ViewDataActivity.this);
                    String timeA = "", timeB = "";
                    try {
                        // If the array has fewer than two elements, getJSONObject throws, so
                        // nothing is added and the Load_Error toast is shown.
                        JSONObject FBGObject = jsonarray.getJSONObject(0);
                        JSONObject GHBMObject = jsonarray.getJSONObject(1);
                        if (FBGObject.getBoolean("Result")) {
                            JSONArray FBGJSONArray = FBGObject.getJSONArray("Value");
                            for (int i = 0; i < FBGJSONArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("Name", FBGJSONArray.getJSONObject(i).getString("Name"));
                                map.put("Unit", FBGJSONArray.getJSONObject(i).optString("Unit"));
                                map.put("Key", FBGJSONArray.getJSONObject(i).getString("Key"));
                                // Unlike parseObject, values here are stored exactly as received,
                                // without rounding.
                                map.put("Value", FBGJSONArray.getJSONObject(i).optString("Value"));
                                // timeA follows the same seed-and-replace rule as parseObject, but
                                // only over the rows of the first part.
                                if (TextUtils.isEmpty(timeA)) {
                                    timeA = FBGJSONArray.getJSONObject(i).optString("Time");
                                } else {
                                    if (!TextUtils.isEmpty(FBGJSONArray.getJSONObject(i).optString("Time"))) {
                                        if (SFDateUtil.dateCompare(timeA, FBGJSONArray.getJSONObject(i).optString("Time")) > 0) {
                                            timeA = FBGJSONArray.getJSONObject(i).optString("Time");
                                        }
                                    }
                                }
                                dataList.add(map);
                            }
                        }
                        if (GHBMObject.getBoolean("Result")) {
                            JSONArray GHBMJSONArray = GHBMObject.getJSONArray("Value");
                            for (int i = 0; i < GHBMJSONArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("Name", GHBMJSONArray.getJSONObject(i).getString("Name"));
                                map.put("Unit", GHBMJSONArray.getJSONObject(i).optString("Unit"));
                                map.put("Key", GHBMJSONArray.getJSONObject(i).getString("Key"));
                                map.put("Value", GHBMJSONArray.getJSONObject(i).optString("Value"));
                                // timeB is picked the same way, over the rows of the second part
                                // only.
                                if (TextUtils.isEmpty(timeB)) {
                                    timeB = GHBMJSONArray.getJSONObject(i).optString("Time");
                                } else {
                                    if (!TextUtils.isEmpty(GHBMJSONArray.getJSONObject(i).optString("Time"))) {
                                        if (SFDateUtil.dateCompare(timeB, GHBMJSONArray.getJSONObject(i).optString("Time")) > 0) {
                                            timeB = GHBMJSONArray.getJSONObject(i).optString("Time");
                                        }
                                    }
                                }
                                dataList.add(map);
                            }
                            // The label is set only when the second part's Result is true. Between
                            // the two picks, timeB wins when dateCompare(timeA, timeB) is
                            // positive, which is the same rule used within each list; otherwise
                            // timeA is shown.
                            if (SFDateUtil.dateCompare(timeA, timeB) > 0) {
                                timeView.setText(timeB);
                            } else {
                                timeView.setText(timeA);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
            });
        }
    }

}
