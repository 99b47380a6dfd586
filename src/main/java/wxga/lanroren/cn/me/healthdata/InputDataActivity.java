/*
 * Shows a list of data items for one type and subject, lets the user fill them in, and sends the
 * entered values back to the server. On creation the type and subject names come from the
 * launching intent, a JSON request fills the shared dataList, and the adapter built in initViews
 * renders it once the reply is parsed. Saving reads each row's views and blocks submission when a
 * required field is blank or a field holds exactly "0". Otherwise it issues a second request whose
 * query string carries one parameter per non-empty field. The activity finishes with
 * RESULT_FIRST_USER after a successful save and RESULT_CANCELED on back.
 */
package wxga.lanroren.cn.me.healthdata;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DataItemAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 录入数据页面
 */
public class InputDataActivity extends BaseActivity {
    /**
     * List view whose rows save() reads back to collect the typed values.
     */
    private SFListView listView;
    private DataItemAdapter adapter;
    /**
     * Type and subject from the intent; both go into the query string of the load and save
     * requests without encoding, and the subject also serves as the title.
     */
    private String typeName;
    private String subjectName;
    /**
     * Rows parsed from the load reply, each a map with Key, Name, Unit, Value and NotNull; the
     * adapter is given this same list, so filling it and calling notifyDataSetChanged updates the
     * view.
     */
    private List<HashMap<String, String>> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inputdata);
        if(StatusBarUtil.getSysType(this)!= 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        Intent intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");

        // Runs before initViews because loadData assigns the fresh list that the adapter is then
        // handed.
        loadData();
        initViews();
        //软键盘弹出时调整布局大小，初始隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows a progress dialog and requests the items for the current type and subject; the reply's
     * "Value" array becomes one map per row.
     */
    private void loadData() {
        dataList = new ArrayList<>();
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=3327&guid=" + getGUID() + "&sType=" + typeName
                + "&sSubject=" + subjectName, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                parseData((JSONObject) data);
            }

            // "Key" and "Name" are required in each element; a missing one throws JSONException,
            // which ends the loop so only earlier rows are kept, while the finally block still
            // refreshes the list and closes the dialog.
            public void parseData(JSONObject jobjData) {
                try {
                    JSONArray jArr = jobjData.getJSONArray("Value");
                    for (int i = 0; i < jArr.length(); i++) {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("Key", jArr.getJSONObject(i).getString("Key"));
                        dataMap.put("Name", jArr.getJSONObject(i).getString("Name"));
                        dataMap.put("Unit", jArr.getJSONObject(i).optString("Unit"));
                        //数据保留一位小数
                        String value = jArr.getJSONObject(i).optString("Value");
                        // An empty value is stored as "" so the edit field starts blank.
                        if (!TextUtils.isEmpty(value)){
                            if (SFCheckUtil.isDouble(value)&&SFCheckUtil.isNumberic(value)){
                                // Numeric text is rounded to one decimal place; because
                                // String.valueOf on a double always prints a fraction digit, a
                                // reply value of "70" is shown as "70.0".
                                double v = SFMathUtil.round(Double.parseDouble(jArr.getJSONObject(i).optString("Value")),1).doubleValue();
                                dataMap.put("Value", String.valueOf(v));
                            }else{
                                // Non-numeric text is kept as received.
                                dataMap.put("Value", jArr.getJSONObject(i).optString("Value"));
                            }
                        }else{
                            dataMap.put("Value", "");
                        }
                        // A missing NotNull defaults to "false", so an item is optional unless the
                        // reply marks it.
                        dataMap.put("NotNull", jArr.getJSONObject(i).optString("NotNull", "false"));
                        //NotNull  true为必填项
                        dataList.add(dataMap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    adapter.notifyDataSetChanged();
                    DialogUtil.removeDialog(InputDataActivity.this);
                }
            }

            @Override
            public void onFailure(int code, final String msg) {
                // On failure the dialog is closed and the server message is toasted; dataList
                // stays empty.
                DialogUtil.removeDialog(InputDataActivity.this);
                toast(msg);
            }
        });
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.txtTitle)).setText(subjectName);
        listView = (SFListView) findViewById(R.id.lvDataItem);
        ((Button) findViewById(R.id.btnSave)).setOnClickListener(clickListener);
        adapter = new DataItemAdapter(this, dataList);
        listView.setAdapter(adapter);
    }

    /**
     * Shared by the back image and the save button, which are told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // RESULT_CANCELED tells the caller nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
            } else if (v.getId() == R.id.btnSave) {
                save();
            }
        }
    };

    private void save() {
        // Comma-joined names of required fields left blank.
        StringBuilder missingRequiredNames = new StringBuilder();  //必填项为空
        // Comma-joined names of fields whose text is exactly "0"; "0.0" or "00" are not caught
        // here.
        StringBuilder zeroValueNames = new StringBuilder();  //数值为0
        final StringBuilder url = new StringBuilder("method=3328&guid=");
        HashMap<String, String> paramsMap = new HashMap<>();
        url.append(getGUID()).append("&sType=").append(typeName).append("&sSubject=").append(subjectName);
        // A row lands in only one bucket, tested in this order: blank required, zero, or sent as a
        // parameter; a blank optional row is skipped.
        for (int i = 0; i < listView.getCount(); i++) {
            View itemView = listView.getChildAt(i);
            EditText edtValue = (EditText) itemView.findViewById(R.id.edtDataItem);
            TextView txtName = (TextView) itemView.findViewById(R.id.txtDataItem);
            // The name view's tag is read as a boolean, so only the text "true", in any letter
            // case, marks the row required.
            if (Boolean.parseBoolean(txtName.getTag().toString()) && TextUtils.isEmpty(edtValue.getText().toString())) {
                //必填项为空
                if (!TextUtils.isEmpty(missingRequiredNames.toString())) {
                    missingRequiredNames.append(",");
                }
                /*去除单位*/
                String name = txtName.getText().toString();
                // Strips the unit suffix so the message shows the bare name; for example "Weight(
                // kg)" becomes "Weight". A name without "(" followed by a space is kept whole.
                if (name.contains("( ")){
                    name = name.substring(0 , name.indexOf("( "));
                }
                missingRequiredNames.append(name);
            } else if(edtValue.getText().toString().equals("0")){
                if (!TextUtils.isEmpty(zeroValueNames.toString())) {
                    zeroValueNames.append(",");
                }
                String name2 = txtName.getText().toString();
                if (name2.contains("( ")){
                    name2 = name2.substring(0 , name2.indexOf("( "));
                }
                zeroValueNames.append(name2);
            }else if (!TextUtils.isEmpty(edtValue.getText().toString())) {
                // Each sent field adds "&key=value" after the fixed type and subject parameters.
                url.append("&");
                paramsMap.put(edtValue.getTag().toString(), edtValue.getText().toString());
                // The parameter name comes from the edit text's tag, and the typed value is
                // appended URL-encoded.
                url.append(edtValue.getTag().toString()).append("=").append(Uri.encode(edtValue.getText().toString()));
            }
        }
        // The save request is sent only when both problem lists are empty.
        if (TextUtils.isEmpty(missingRequiredNames.toString())&&TextUtils.isEmpty(zeroValueNames.toString())){
            SFAccessQueue.getInstance().setOnJsonCall(this, url.toString(), "", true, true, new ISFDataListener() {
                @Override
                public void onSuccess(Object data) {
                    parseData((JSONObject) data);
                }

                public void parseData(JSONObject data) {
                    // RESULT_FIRST_USER tells the caller data was saved; on failure the activity
                    // stays open with the entered values.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }

                @Override
                public void onFailure(int code, final String msg) {
                    toast(msg);
                }
            });
        }else{
            // When both kinds of problem occur, only the blank-required message is shown; zero
            // values are reported on a later save once those fields are filled.
            if (!TextUtils.isEmpty(missingRequiredNames.toString())){
                missingRequiredNames.append("\u4e3a\u5fc5\u8981\u6570\u636e\uff0c\u8bf7\u5f55\u5165\u540e\u4fdd\u5b58\uff01");
                // The alert's listeners do nothing, so it only informs; the user corrects the
                // fields and presses save again.
                DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        missingRequiredNames.toString(), false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onNegativeClick() {}
                            @Override
                            public void onPositiveClick() {}
                        });
            }else {
                zeroValueNames.append("\u7684\u6570\u636e\u4e0d\u80fd\u4e3a0\uff0c\u8bf7\u91cd\u65b0\u5f55\u5165\u4fdd\u5b58\uff01");
                DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        zeroValueNames.toString(), false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onNegativeClick() {}
                            @Override
                            public void onPositiveClick() {}
                        });
            }
        }
    }
}
