/*
 * Lists the dates of past diet recommendations, ten rows per request to method 3810 with iType 2.
 * A pull down reloads from row 0, and a pull up asks for the next ten, starting at the number of
 * rows already shown. Each reply's Value array is turned into maps keyed CJRQ and appended to
 * historyItems, the list the adapter reads. Tapping a row opens VipDietActivity with that date as
 * dtCJRQ.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DietProgrammeHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class VipDietHistoryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
                                                                    PullToRefreshView.OnHeaderRefreshListener{
    private ImageView backButton;
    /**
     * Shared with the adapter and changed in place, so each change must be followed by
     * notifyDataSetChanged.
     */
    private List<HashMap<String, String>> historyItems;
    private DietProgrammeHistoryAdapter dietProgrammeHistoryAdapter;
    private PullToRefreshView dietProgrammePullPullToRefreshView;
    private int startRowIndex;
    private JSONObject response;
    private Intent intent;

    public VipDietHistoryActivity(){
        historyItems = new ArrayList<>();
        startRowIndex = 0;
        response = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dietprogrammehistory);
        if(StatusBarUtil.getSysType(this)!= 0){
            StatusBarUtil.transparencyBar(VipDietHistoryActivity.this, findViewById(R.id.relTitleLay),true);
        }
        initViews();
        bindBackButton();
        loadFirstPage();
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.imgBack);
        TextView titleTextView = (TextView) findViewById(R.id.txtTitle);
        titleTextView.setText("推荐历史");
        ListView dietListView = (ListView) findViewById(R.id.lvDiet);

        dietProgrammePullPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
        dietProgrammePullPullToRefreshView.setOnHeaderRefreshListener(this);
        dietProgrammePullPullToRefreshView.setOnFooterRefreshListener(this);
        TextView nodataTxt = (TextView) findViewById(R.id.noData);
        // The no-data text is shown whenever historyItems is empty.
        dietListView.setEmptyView(nodataTxt);

        dietProgrammeHistoryAdapter = new DietProgrammeHistoryAdapter(this, historyItems);
        dietListView.setAdapter(dietProgrammeHistoryAdapter);
        dietListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is a map built in parseItems, so CJRQ holds the date string from the
                // reply.
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                intent = new Intent(VipDietHistoryActivity.this, VipDietActivity.class);
                intent.putExtra("dtCJRQ", map.get("CJRQ"));
                startActivity(intent);
            }
        });
    }

    private void bindBackButton(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The request starts after a one second delay, and the footer is closed as soon as it is
        // sent, not when the reply arrives.
        dietProgrammePullPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With 20 rows loaded, startRowIndex becomes 20 and the next ten rows are
                // requested.
                startRowIndex = historyItems.size();
                String param = "method=3810&iType=2&guid=" + getGUID() + "&startRowIndex=" + startRowIndex + "&maximumRows=10";
                // Paging requests show no progress dialog; only the first page does.
                requestHistory(param, false);
                dietProgrammePullPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        dietProgrammePullPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFirstPage();
                dietProgrammePullPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    private void loadFirstPage(){
        startRowIndex = 0;
        // The list is emptied now and the adapter is told straight away.
        if(!historyItems.isEmpty()){
            historyItems.clear();
            dietProgrammeHistoryAdapter.notifyDataSetChanged();
        }
        String param = "method=3810&iType=2&guid=" + getGUID() + "&startRowIndex=0&maximumRows=10";
        requestHistory(param, true);
    }

    private void requestHistory(String param, final boolean loading){
        if(loading){
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "3810", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int iCode, String sErr) {
                DialogUtil.removeDialog(VipDietHistoryActivity.this);
                toast(sErr);
            }

            // removeDialog runs even when no dialog was shown for a paging request.
            protected void handleResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(VipDietHistoryActivity.this);
                response = jsonObject;
                parseItems();
                dietProgrammeHistoryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends to the current list rather than replacing it; each Value entry is read as a string
     * with optString.
     */
    private void parseItems(){
        JSONArray items = response.optJSONArray("Value");
        if(items != null && items.length() > 0){
            for(int i = 0; i < items.length(); i++){
                HashMap<String, String> map = new HashMap<>();
                map.put("CJRQ", items.optString(i));
                historyItems.add(map);
            }
        }else if(historyItems.size() > 0){
            toast(R.string.AllLoad);
        }
    }
}
