/*
 * Shows the user's past games as a paged list, ten rows per server request with method=3103.
 * setupViews sets up the XRecyclerView with only load-more enabled and makes the first request
 * behind a progress dialog. Each later load-more waits one second, then asks for the page that
 * starts at the number of rows parsed so far. parseResponse appends each page to newItems, copies
 * that page's rows into historyItems and builds the adapter on the first response. Tapping a row
 * opens GamePalyActivity with that game's iBSID and sBSMC.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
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
import wxga.lanroren.cn.adapter.GameHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class GameHistoryActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private TextView emptyText;
    private XRecyclerView recyclerView;
    private GameHistoryAdapter adapter;

    private List<GameItem> historyItems = new ArrayList<GameItem>();
    /**
     * Collects every parsed row across all pages; its size is the startRowIndex of the next
     * request, and the page each response adds is copied from here into historyItems.
     */
    private List<GameItem> newItems = new ArrayList<GameItem>();
    private JSONObject responseJson = null;
    /**
     * Only set here, so every row opened from this screen passes isMyGame=true to
     * GamePalyActivity.
     */
    private boolean isMyGame = true;
    private String requestUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamehistory);
        // Status bar tinting and light mode are applied only when getSysType returns a nonzero
        // value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        setupViews();
    }

    private void setupViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(itemClickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        titleText.setText(R.string.History_Game);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);//下拉刷新样式
        recyclerView.setLoadingMoreProgressStyle(7);//上拉加载样式
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);  //禁止下拉刷新
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // Waits one second before requesting the next page, so the load-more footer stays
                // visible meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, after two full pages newItems.size() is 20, so
                        // startRowIndex=20 asks for rows 21 to 30.
                        requestUrl = "method=3103&guid="
                                + getGUID() + "&bGPBZ=false&bOrgFlag=false&startRowIndex="
                                + newItems.size() + "&maximumRows=10";
                        loadHistory(requestUrl, false);
                    }
                }, 1000);
            }
        });

        requestUrl = "method=3103&guid="
                + getGUID() + "&bGPBZ=false&bOrgFlag=false&startRowIndex=0&maximumRows=10";
        // Only this first request passes true and shows the progress dialog; later pages rely on
        // the list footer instead.
        loadHistory(requestUrl, true);
    }

    /**
     * 监听返回、item
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {  //返回
                finish();
            } else if (v.getId() == R.id.rlHistory) {
                Intent gamePlayIntent = new Intent(GameHistoryActivity.this, GamePalyActivity.class);
                // The clicked row's tag must be its position written as a decimal string; it is
                // parsed into an index into historyItems.
                gamePlayIntent.putExtra("iBSID", historyItems.get(Integer.parseInt(v.getTag().toString())).getiBSID());
                gamePlayIntent.putExtra("sBSMC", historyItems.get(Integer.parseInt(v.getTag().toString())).getsBSMC());
                gamePlayIntent.putExtra("isMyGame", isMyGame);
                startActivity(gamePlayIntent);
            }
        }
    };

    /**
     * 历史约球
     */
    private void loadHistory(String request, boolean isLoading) {
        if (isLoading) {
            DialogUtil.showProgressDialog(GameHistoryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(GameHistoryActivity.this, request, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = (JSONObject) obj;
                parseResponse(json);
                // Runs after parsing, whatever the result, so the footer can trigger the next
                // load.
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onFailure(int retCode, String errMsg) {
                DialogUtil.removeDialog(GameHistoryActivity.this);
                toast(errMsg);
                recyclerView.loadMoreComplete();
                // A failure on the first load still installs an adapter over the empty list, so
                // the empty view is shown.
                if (adapter == null) {
                    adapter = new GameHistoryAdapter(GameHistoryActivity.this, historyItems, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(emptyText);
                }
            }

            public void parseResponse(JSONObject json) {
                DialogUtil.removeDialog(GameHistoryActivity.this);
                responseJson = json;
                JSONArray history;
                try {
                    // If Result is false, nothing is appended and no adapter is created; a missing
                    // Result or Value key throws and shows the Load_Error toast.
                    if (responseJson.getBoolean("Result")) {
                        history = responseJson.getJSONArray("Value");
                        // 本页之前已加载的条数
                        int startIndex = newItems.size();
                        if (history != null && history.length() > 0) {
                            for (int i = 0; i < history.length(); i++) {
                                GameItem gameItem = new GameItem();
                                JSONObject historyObject = history.getJSONObject(i);
                                gameItem.setsBSMC(historyObject.optString("BSMC", ""));                 //活动名称
                                gameItem.setsPHOTO(historyObject.optString("PHOTO", ""));               //活动头像
                                gameItem.setiBSID(historyObject.optInt("BSID", 0));                 //活动ID
                                gameItem.setiCJRS(historyObject.optInt("CJRS", 0));                 //参加人数
                                gameItem.setiRSXZ(historyObject.optInt("RSXZ", 0));                 //人数限制
                                gameItem.setsKSRQ(historyObject.optString("KSRQ", ""));                 //开始日期
                                gameItem.setsJSRQ(historyObject.optString("JSRQ", ""));                 //结束日期
                                gameItem.setbSELF(historyObject.optBoolean("SELF", false));               //是否是创建人
                                // Rows on this screen always start with bRunGame false.
                                gameItem.setbRunGame(false);
                                newItems.add(gameItem);
                            }
                        }
                        // Copies only this response's rows. For example, with 10 rows already in
                        // newItems and 10 new ones, indexes 10 to 19 are added; an empty page adds
                        // nothing.
                        historyItems.addAll(newItems.subList(startIndex, newItems.size()));
                        if (adapter == null) {
                            // The adapter keeps the historyItems list itself, so later addAll
                            // calls show up after notifyDataSetChanged.
                            adapter = new GameHistoryAdapter(GameHistoryActivity.this, historyItems, itemClickListener);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setEmptyView(emptyText);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }
}
