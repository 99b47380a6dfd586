/*
 * Shows a list of diet plan entries, but only after checking that the user's body data is
 * complete. onCreate restores a comma-joined selection string from ShareUtil storage and builds
 * the views. loadDietData then asks the server for weight and height, and only when both are
 * non-zero does loadDietList fetch today's list and pass its strings, with the selection, to
 * Data7DietAdapter. Tapping an entry through bindOnClick adds its tag to the selection, rebuilds
 * the adapter, saves the selection and opens VipDietActivity with the tag as "dtCJRQ". weight,
 * height, selectedItems and selectedDiet are shared between the network callbacks and the click
 * handler.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.Data7DietAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Data7DietActivity extends BaseActivity {
    private TextView updateTimeView;
    private ListView listView;
    private JSONArray dietArray;
    private Data7DietAdapter adapter;
    /**
     * Each element of the server's Value array as a string, in server order; created in initViews
     * and only ever appended to.
     */
    private List<String> selectedItems;
    /**
     * Comma-joined tags of tapped entries, persisted under "data7diet"; starts as "" when nothing
     * is stored.
     */
    private String selectedDiet;
    private ShareUtil shareUtil = null;
    private TextView emptyView;

    /**
     * Both stay 0 unless the response has Result true and carries WEI and HEI; 0 is treated as
     * missing.
     */
    private double weight = 0;
    private double height = 0;
    private RelativeLayout dataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data7_diet);
        RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.relTitleLay);
        // Status bar styling is applied only when getSysType returns a non-zero value.
        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, titleLay, true);
            StatusBarUtil.statusBarLightMode(this);
        }

        shareUtil = new ShareUtil(this,"WXGAhealth");
        selectedDiet =shareUtil.getStringValue("data7diet", "");
        // Once the stored string reaches 220 characters, the first 110 are dropped; e.g. a
        // 250-character string keeps its last 140. The cut counts characters, so it can fall
        // inside a tag.
        if (selectedDiet.length() >= 220)
            selectedDiet = selectedDiet.substring(110, selectedDiet.length());

        // initViews must run first, because the response callbacks write to emptyView,
        // updateTimeView, dataLayout and selectedItems, which it assigns.
        initViews();

        loadDietData();
    }

    private void initViews(){
        ImageView backBtn = (ImageView) findViewById(R.id.imgBack);
        backBtn.setOnClickListener(backClickListener);

        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        dataLayout = (RelativeLayout) findViewById(R.id.rlData);

        titleView.setText(R.string.vip_diet);

        updateTimeView = (TextView) findViewById(R.id.txtGXSJ);
        listView = (ListView) findViewById(R.id.lvData);
        selectedItems = new ArrayList<>();
    // 设置背景透明度
        updateTimeView.getBackground().mutate().setAlpha(61);
    }

    private void loadDietData() {
        // The dialog is removed in both the success and failure callbacks.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String method = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";

        SFAccessQueue.getInstance().setOnJsonCall(this, method, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }
            // If Result is false, weight and height keep 0 and the message lists both as missing.
            // A JSONException, such as a missing Result key, is only printed, and the empty view
            // stays hidden.
            public void handleResponse(JSONObject response){
                DialogUtil.removeDialog(Data7DietActivity.this);

                try {
                    if (response.getBoolean("Result")) {
                        JSONObject jsonObject = response.getJSONObject("Value");
                        weight = jsonObject.optDouble("WEI", 0);
                        height = jsonObject.optDouble("HEI", 0);
                    }

                    // A comma is added only before a second name. With height 0 and weight 65 the
                    // result is "身高"; with both 0 it is "身高,体重".
                    String missingFields = "";
                    if (height == 0) {
                        missingFields += !missingFields.isEmpty() ? "," : "";
                        missingFields += "身高";
                    }
                    if (weight == 0) {
                        missingFields += !missingFields.isEmpty() ? "," : "";
                        missingFields += "体重";
                    }

                    // The text is set on every response but made visible only in the else branch
                    // below.
                    emptyView.setText("您的" + missingFields + "数据尚未完善，我们将在您的数据完善后开始为您推送膳食方案。");

                    if (missingFields.isEmpty()){
                        loadDietList();
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                        updateTimeView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(Data7DietActivity.this);
                toast(s);
            }
        });
    }

    private void loadDietList(){
        // The request is for today's date on the device clock, formatted yyyy-MM-dd as dtRQ.
        String method = "method=3810&iType=1&guid=" + getGUID() + "&dtRQ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");

        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), method, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleDietList((JSONObject) o);
            }

            public void handleDietList(JSONObject response){
                // With Result false nothing on screen changes. With an empty array, only
                // updateTimeView is made visible, and its text is not set.
                if (response.optBoolean("Result")) {
                    dietArray = response.optJSONArray("Value");
                    if (dietArray.length() != 0) {
                        // GXSJ is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy/MM/dd"
                        // followed by 更新.
                        Date newDate = SFDateUtil.getDateByFormat(response.optString("GXSJ"), "yyyy-MM-dd HH:mm:ss");
                        updateTimeView.setText(SFDateUtil.getStringByFormat(newDate, "yyyy/MM/dd") + "更新");

                        for (int i = 0; i < dietArray.length(); i++) {
                            selectedItems.add(dietArray.optString(i));
                        }

                        dataLayout.setVisibility(View.VISIBLE);

                        // The adapter receives bindOnClick, so taps on its rows call back into
                        // this activity.
                        adapter = new Data7DietAdapter(Data7DietActivity.this, selectedItems, selectedDiet, bindOnClick);
                        listView.setAdapter(adapter);
                    }
                    updateTimeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // Failure code 2002 puts the next-day message in the empty view instead of a
                // toast; every other code shows the server text as a toast.
                if (i == 2002) {
                    emptyView.setText("我们将在次日开始为您推送膳食方案");
                    emptyView.setVisibility(View.VISIBLE);
                    updateTimeView.setVisibility(View.GONE);
                } else {
                    toast(s);
                }
            }
        });
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgBack:
                    Data7DietActivity.this.finish();
                    break;
            }
        }
    };
    /**
     * The tapped view's tag is used as a string. With selectedDiet "a", tag "b" gives "a,b";
     * tapping "b" again leaves "a,b", because contains already finds it.
     */
    public View.OnClickListener bindOnClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(selectedDiet))
            {
                selectedDiet = (String) v.getTag();
            }
            else{
                if (!selectedDiet.contains((String) v.getTag()))
                {
                    selectedDiet += ","+ v.getTag();
                }
            }

            // The adapter is rebuilt rather than notified, since it takes the selection string in
            // its constructor.
            adapter = new Data7DietAdapter(Data7DietActivity.this, selectedItems, selectedDiet, bindOnClick);
            listView.setAdapter(adapter);
            // Saved before leaving, so the next onCreate restores the updated selection.
            shareUtil.setStringValue("data7diet", selectedDiet);
            Intent intent = new Intent(Data7DietActivity.this, VipDietActivity.class);
            intent.putExtra("dtCJRQ", (String) v.getTag());
            startActivity(intent);
        }
    };
};
