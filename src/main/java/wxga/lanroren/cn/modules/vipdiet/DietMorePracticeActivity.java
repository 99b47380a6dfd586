/*
 * Lists other ways to prepare a single food, named by the "mSCMC" extra. onCreate reads the
 * extras, and initViews attaches an adapter to practiceList. loadPractices then queries the server
 * with the URL-encoded name. Its callback stores the response, fillPracticeList appends one map
 * per returned item, and the adapter is notified. Tapping a row opens DietNutritionActivity with
 * that item's CPID and CPMC, plus the date and meal value this screen received.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DietMorePracticeAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class DietMorePracticeActivity extends BaseActivity {

    private ImageView backButton;
    /**
     * The same instance is handed to the adapter in initViews, then filled in place and never
     * replaced.
     */
    private List<HashMap<String, String>> practiceList = new ArrayList<>();
    private DietMorePracticeAdapter practiceAdapter;
    private JSONObject responseObject = null;

    private String foodName;
    /**
     * The "SSCB" extra, defaulting to 1 when absent, passed on unchanged to the next screen.
     */
    private int mealType;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dietmorepractice);

        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        foodName = getIntent().getStringExtra("mSCMC");
        mealType = getIntent().getIntExtra("SSCB", 1);
        date = getIntent().getStringExtra("CJRQ");

        // Order matters: initViews assigns backButton, which bindListeners uses, and creates
        // practiceAdapter, which the response callback notifies.
        initViews();
        bindListeners();
        loadPractices();
    }

    private void initViews(){
        //活动标题
        backButton = (ImageView) findViewById(R.id.imgBack);
        TextView titleView = (TextView) this.findViewById(R.id.txtTitle);
        titleView.setText(foodName + "更多做法");

        //列表数据
        ListView dietListView = (ListView) findViewById(R.id.lvDiet);
        // When the list has no rows, the noData view shows, including after an empty or failed
        // response.
        dietListView.setEmptyView((TextView) findViewById(R.id.noData));
        practiceAdapter = new DietMorePracticeAdapter(this, practiceList);
        dietListView.setAdapter(practiceAdapter);
        dietListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the maps built in fillPracticeList, keyed CPID, CPMC and CPTP.
                HashMap<String, String> practiceItem = (HashMap) parent.getItemAtPosition(position);

                Intent intent = new Intent(DietMorePracticeActivity.this, DietNutritionActivity.class);

                intent.putExtra("mCPID", practiceItem.get("CPID"));
                intent.putExtra("mCPMC", practiceItem.get("CPMC"));
                intent.putExtra("CJRQ", date);
                intent.putExtra("SSCB", mealType);

                // More is false here, whereas BreakfastFragment sends true; mSCMC is not
                // forwarded.
                intent.putExtra("More", false);
                intent.putExtra("AddRecord", true);

                startActivity(intent);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPractices() {
        // Uri.encode percent-escapes the name, so spaces, '&' or non-ASCII characters do not break
        // the query string.
        String method = "method=2091&&iVer=2&guid=" + getGUID() + "&sQuery=" + Uri.encode(foodName);

        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, method, "2091", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(DietMorePracticeActivity.this);

                // Kept in a field so fillPracticeList can read it.
                responseObject = response;
                fillPracticeList();
                practiceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(DietMorePracticeActivity.this);
                toast(s);
            }
        });
    }

    private void fillPracticeList() {
        // optJSONArray returns null when Value is missing or not an array, and then no rows are
        // added. optString yields "" for absent keys.
        JSONArray valueArray = responseObject.optJSONArray("Value");

        if (valueArray != null && valueArray.length() > 0) {
            for (int i = 0; i < valueArray.length(); i++) {
                HashMap<String, String> practiceItem = new HashMap<>();
                JSONObject item = valueArray.optJSONObject(i);

                practiceItem.put("CPID", item.optString("CPID"));
                practiceItem.put("CPMC", item.optString("CPMC"));
                practiceItem.put("CPTP", item.optString("CPTP"));

                practiceList.add(practiceItem);
            }
        }
    }
}
