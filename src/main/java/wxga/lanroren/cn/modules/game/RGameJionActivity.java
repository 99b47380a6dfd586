/*
 * Lists and searches groups that can be joined, loading ten rows per page into an items list
 * shared with an RGameJionAdapter. onResume restarts the plain list from row 0, and the search
 * button restarts it with an encoded query. XRecyclerView's load-more callback fetches the next
 * page from items.size() after a one-second delay. The adapter is created by the first reply,
 * success or failure, so the empty layout is attached only once loading has ended. Row taps reach
 * the same click listener and open RGameHomePageActivity with that row's group id and count.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.RGameJionAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.RGameJionItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 加入运动、小组或团体搜索界面
 */

public class RGameJionActivity extends BaseActivity {
    private ImageView backButton, searchButton;
    private TextView titleView, emptyTextView;
    private EditText searchEdit;
    private LinearLayout emptyLayout;
    private XRecyclerView recyclerView;
    private RGameJionAdapter adapter;
    private String requestUrl;
    /**
     * Rows shared with the adapter; its size is the start index of the next page.
     */
    private List<RGameJionItem> items = new ArrayList<>();
    private JSONObject response = null;

    /**
     * searching selects which request onLoadMore pages. orgOnly comes from the bOrgFlag extra, is
     * sent in every request and is passed on to the home page.
     */
    private boolean searching = false, orgOnly = false;
    /**
     * URI-encoded search text, kept for paging while searching is true.
     */
    private String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rgamejion);
        if(StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Read before initView so every request built later carries the flag.
        orgOnly = getIntent().getBooleanExtra("bOrgFlag", false);
        initView();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);//返回按钮
        searchButton = (ImageView) findViewById(R.id.imgSearch);//搜索按钮
        titleView = (TextView) findViewById(R.id.txtTitle);//抬头
        emptyTextView = (TextView) findViewById(R.id.tvEmpty);//缺省显示
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);//缺省显示
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);//列表
        searchEdit = (EditText) findViewById(R.id.edtID);//搜索输入框
        titleView.setText(R.string.Jion_Run_Group_Games);
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is turned off, so onRefresh stays empty and only load-more paging is
        // used.
        recyclerView.setPullRefreshEnabled(false);//是否刷新
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Each load-more waits one second on a new Handler before building the URL, so the
                // offset reads items.size() when the delay ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, with 20 rows loaded the next page requests startRowIndex=20
                        // and maximumRows=10, with or without the query.
                        if(searching)
                            requestUrl = "method=3212&guid=" + getGUID() + "&bOrgFlag=" + orgOnly + "&iMinCYSL=1&sQuery=" + searchQuery
                                    + "&startRowIndex=" + items.size() + "&maximumRows=10";
                        else
                            requestUrl = "method=3212&guid=" + getGUID() + "&bOrgFlag=" + orgOnly + "&iMinCYSL=1&startRowIndex=" + items.size() + "&maximumRows=10";
                        loadList(requestUrl, false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Queues the request and appends each returned group to items. No Result flag is checked, so
     * any reply with a Value array is parsed. Success and failure both remove the dialog and call
     * loadMoreComplete to release the footer.
     */
    private void loadList(String url, final boolean isProgress) {
        if (isProgress)
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this,url,"",true,true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(final JSONObject mResponse) {
                DialogUtil.removeDialog(RGameJionActivity.this);
                recyclerView.loadMoreComplete();
                response = mResponse;
                try {
                    // A reply without a Value array throws here and ends in a load-error toast.
                    JSONArray jsonArray = response.getJSONArray("Value");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RGameJionItem item = new RGameJionItem();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Missing fields default to 0, empty strings or false, except CYSL,
                            // which defaults to 1.
                            item.setiGPID(jsonObject.optInt("GPID",0));
                            item.setsGNAME(jsonObject.optString("GNAME",""));
                            item.setsGDESC(jsonObject.optString("GDESC",""));
                            item.setsICON(jsonObject.optString("ICON",""));
                            item.setsKHNC(jsonObject.optString("KHNC",""));
                            item.setbJRYZ(jsonObject.optBoolean("JRYZ",false));
                            item.setbRZBZ(jsonObject.optBoolean("RZBZ",false));
                            item.setiCYSL(jsonObject.optInt("CYSL",1));
                            item.setiSLXZ(jsonObject.optInt("SLXZ",0));
                            item.setiSFBZ(jsonObject.optInt("SFBZ",0));
                            items.add(item);
                        }
                    }
                    // The adapter is created on the first response, or in onFailure, so the
                    // empty layout is attached only after the first load ends. Later responses
                    // only notify the adapter.
                    if (adapter == null) {
                        adapter = new RGameJionAdapter(RGameJionActivity.this,items,clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(emptyLayout);
                    } else
                        adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                DialogUtil.removeDialog(RGameJionActivity.this);
                recyclerView.loadMoreComplete();
                toast(error);
                // The adapter is created here too, so the empty layout appears even when the first
                // load fails.
                if (adapter == null) {
                    adapter = new RGameJionAdapter(RGameJionActivity.this,items,clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(emptyLayout);
                }
            }
        });
    }

    /**
     * Handles back, search and row taps. Rows get this listener through the adapter constructor.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack)
                finish();
            else if (view.getId() == R.id.imgSearch) {
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    if (!items.isEmpty()) {
                        items.clear();
                        // The adapter is still null if no reply has arrived yet, hence the check
                        // before notifying.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    searchQuery = Uri.encode(searchEdit.getText().toString().trim());
                    // A new search restarts paging at row 0 with ten rows.
                    requestUrl = "method=3212&guid=" + getGUID() + "&bOrgFlag=" + orgOnly + "&iMinCYSL=1&sQuery=" + searchQuery
                            + "&startRowIndex=0&maximumRows=10";
                    loadList(requestUrl, true);
                    // For searches the empty text switches to a no-results message; onResume
                    // restores the default prompt.
                    emptyTextView.setText("没有找到您想要的...");
                    searching = true;
                } else
                    toast("搜索条件不能为空");
            } else if (view.getId() == R.id.rlGame) {//进入小组详情界面
                Intent intent = new Intent(RGameJionActivity.this,RGameHomePageActivity.class);
                // The row's tag holds its position as text, which is parsed to index items. The
                // group id and count from that item are passed on.
                intent.putExtra("iGPID",items.get(Integer.parseInt(view.getTag().toString())).getiGPID());
                intent.putExtra("iCYSL",items.get(Integer.parseInt(view.getTag().toString())).getiCYSL());
                intent.putExtra("bOrgFlag", orgOnly);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen drops any search results and reloads the first plain page.
        // searching is reset afterwards, so load-more pages the plain list.
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        requestUrl = "method=3212&guid=" + getGUID() + "&bOrgFlag=" + orgOnly + "&iMinCYSL=1&startRowIndex=0&maximumRows=10";
        emptyTextView.setText(R.string.Game_Empty_Prompt6);//缺省显示
        loadList(requestUrl, true);
        searching = false;
    }
}
