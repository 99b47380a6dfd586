/*
 * Shows a paged history with two tabs: the user's own activities and running-group activities. A
 * RadioGroup switches between them. initViews sends one combined request for the first page of
 * both lists, and handleHistoryResponse fills myGameItems and runGameItems. It also creates the
 * adapter over gameItems, which is refilled from whichever list the active tab selects. Scrolling
 * to the end calls fetchGames for the active list only; it appends the next page and rebuilds
 * gameItems from that list. The isMyGame flag ties these steps together: it picks the tab's list,
 * the bGPBZ value sent in requests, and the flag passed when a row opens GamePalyActivity.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import wxga.lanroren.cn.adapter.GameCompanyHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class GameCompanyHistoryActivity extends BaseActivity {

    private TextView titleView, emptyView;
    private XRecyclerView recyclerView;
    private ImageView backButton; //返回ImageView
    private GameCompanyHistoryAdapter adapter;
    private RadioGroup dateTypeGroup; //我的/跑团活动切换RadioGroup

    private String requestUrl; //请求URL
    /**
     * This is the list handed to the adapter, so the code never reassigns it. It is cleared and
     * refilled in place, then followed by notifyDataSetChanged, whenever the tab changes or a page
     * arrives.
     */
    private List<GameItem> gameItems = new ArrayList<>(); //当前显示的活动item集合
    /**
     * Holds every "mine" row received so far, in arrival order; its size is sent as startRowIndex
     * for the next page, so it must contain exactly the rows already fetched.
     */
    private List<GameItem> myGameItems = new ArrayList<>(); //我的活动集合
    /**
     * Same role as myGameItems for the running-group tab; its size drives startRowIndex for the
     * bGPBZ=true requests.
     */
    private List<GameItem> runGameItems = new ArrayList<>(); //跑团活动集合
    /**
     * Written and read only inside handleGamesResponse, which keeps the latest single-page reply
     * here before parsing it.
     */
    private JSONObject lastResponse = null; //上次服务器响应数据

    private boolean isMyGame = true; //是否是我的
    /**
     * Read from the "bOrgFlag" extra, false if absent, and sent unchanged in every request this
     * screen makes.
     */
    private boolean orgFlag = false; //机构标志


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecompanyhistory);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(itemClickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        dateTypeGroup = (RadioGroup) findViewById(R.id.rdoDateType);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        titleView.setText(R.string.History_Game);
        LinearLayoutManager lin = new LinearLayoutManager(this);
        lin.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lin);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false); //是否启用下拉刷新
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // Left empty because pull-to-refresh is turned off above; only load-more ever triggers
            // a request from the list.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page request is issued after a one-second delay, and loadMoreComplete runs
                // when its reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each tab pages by its own cached count. With 10 rows already in
                        // myGameItems, the URL carries startRowIndex=10&maximumRows=10, asking for
                        // the next ten rows. The second argument to fetchGames decides which list
                        // the reply is appended to.
                        if (isMyGame) {
                            requestUrl = "method=3103&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=false&startRowIndex=" + myGameItems.size() + "&maximumRows=10";
                            fetchGames(requestUrl, true);
                        } else {
                            requestUrl = "method=3103&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=true&startRowIndex=" + runGameItems.size() + "&maximumRows=10";
                            fetchGames(requestUrl, false);
                        }
                    }
                }, 1000);
            }
        });
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs makes no network request; it copies the cached list for the
                // chosen tab into gameItems and redraws, so rows loaded earlier for either tab
                // reappear instantly.
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbMyGame) {
                    isMyGame = true;
                    if (!gameItems.isEmpty()) {
                        gameItems.clear();
                    }
                    gameItems.addAll(myGameItems);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbRunGame) {
                    isMyGame = false;
                    if (!gameItems.isEmpty()) {
                        gameItems.clear();
                    }
                    gameItems.addAll(runGameItems);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Two requests are joined with a CRLF into one call: the first line (bGPBZ=false) is the
        // "mine" list, the second (bGPBZ=true) the running-group list. Both start at row 0 with 10
        // rows. The reply is read by position, element 0 and element 1, so this order must match
        // handleHistoryResponse.
        requestUrl = "method=3103&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=false&startRowIndex=0&maximumRows=10\r\n" +
                "method=3103&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=true&startRowIndex=0&maximumRows=10";
        fetchHistory(requestUrl);
    }

    /**
     * 获取历史活动的数据
     */
    private void fetchHistory(String url) {
        // The progress dialog opened here is removed in both onFailure and handleHistoryResponse,
        // so every outcome of the call closes it.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object object) {
                // The combined request yields an array of two reply objects, unlike fetchGames,
                // whose single request is cast to a JSONObject.
                JSONArray jsonArray = (JSONArray) object;
                handleHistoryResponse(jsonArray);
            }

            @Override
            public void onFailure(int failureCode, String strResult) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                toast(strResult);
            }

            public void handleHistoryResponse(JSONArray jsonArray) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                try {
                    JSONObject myGameResponse = jsonArray.getJSONObject(0); //我的活动响应数据
                    JSONObject runGameResponse = jsonArray.getJSONObject(1); //跑团活动响应数据
                    // getBoolean throws JSONException when "Result" is missing. That jumps to the
                    // catch below, so a malformed "mine" part also skips processing of the
                    // running-group part.
                    boolean myGameResult = myGameResponse.getBoolean("Result"); //我的活动响应结果
                    // The "mine" result is shown only while that tab is active. Running-group
                    // items are kept in runGameItems and shown when their tab is active.
                    if (myGameResult) {
                        JSONArray valueArray = myGameResponse.getJSONArray("Value");
                        if (valueArray != null && valueArray.length() > 0) {
                            for (int i = 0; i < valueArray.length(); i++) {
                                GameItem gameItem = new GameItem();
                                JSONObject itemObject = valueArray.getJSONObject(i);
                                gameItem.setsBSMC(itemObject.optString("BSMC", ""));
                                gameItem.setiBSID(itemObject.optInt("BSID", 0));
                                gameItem.setiCJRS(itemObject.optInt("CJRS", 0));
                                gameItem.setiRSXZ(itemObject.optInt("RSXZ", 0));
                                gameItem.setsKSRQ(itemObject.optString("KSRQ", ""));
                                gameItem.setsJSRQ(itemObject.optString("JSRQ", ""));
                                gameItem.setsPHOTO(itemObject.optString("PHOTO", ""));
                                gameItem.setbSELF(itemObject.optBoolean("SELF", false));
                                gameItem.setbRunGame(false);
                                myGameItems.add(gameItem);
                            }
                        }
                        // gameItems is still empty on this first load, so it ends up equal to
                        // myGameItems when the "mine" tab is active.
                        if (isMyGame) {
                            gameItems.addAll(myGameItems);
                        }
                        // The adapter is built once, on the first reply; later calls only notify
                        // it because it already holds gameItems.
                        if (adapter == null) {
                            adapter = new GameCompanyHistoryAdapter(GameCompanyHistoryActivity.this, gameItems, itemClickListener);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setEmptyView(emptyView);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        toast(myGameResponse.getString("Message"));
                        // The adapter is still created when the "mine" request reports failure, so
                        // the empty view is attached and shown instead of a blank list.
                        if (adapter == null) {
                            adapter = new GameCompanyHistoryAdapter(GameCompanyHistoryActivity.this, gameItems, itemClickListener);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setEmptyView(emptyView);
                        }
                    }
                    boolean runGameResult = runGameResponse.getBoolean("Result"); //跑团活动响应结果
                    if (runGameResult) {
                        JSONArray runGameValueArray = runGameResponse.getJSONArray("Value");
                        if (runGameValueArray != null && runGameValueArray.length() > 0) {
                            for (int i = 0; i < runGameValueArray.length(); i++) {
                                GameItem gameItem = new GameItem();
                                JSONObject itemObject = runGameValueArray.getJSONObject(i);
                                gameItem.setsBSMC(itemObject.optString("BSMC", ""));
                                gameItem.setiBSID(itemObject.optInt("BSID", 0));
                                gameItem.setiCJRS(itemObject.optInt("CJRS", 0));
                                gameItem.setiRSXZ(itemObject.optInt("RSXZ", 0));
                                gameItem.setsKSRQ(itemObject.optString("KSRQ", ""));
                                gameItem.setsJSRQ(itemObject.optString("JSRQ", ""));
                                gameItem.setbSELF(itemObject.optBoolean("SELF", false));
                                // Running-group rows take their image from FQICON, while "mine"
                                // rows use PHOTO; fetchGames follows the same split.
                                gameItem.setsPHOTO(itemObject.optString("FQICON", ""));
                                gameItem.setbRunGame(true);
                                runGameItems.add(gameItem);
                            }
                        }
                        // Both branches of the "mine" block above create the adapter when it is
                        // null, so it is always set here and can be notified directly.
                        if (!isMyGame) {
                            gameItems.addAll(runGameItems);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        toast(runGameResponse.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * 获取累积更多数据
     */
    private void fetchGames(String url, final boolean isMyGame) {
        // The isMyGame parameter shadows the field and is final. The reply is therefore filed
        // under the tab that was active when the request was sent, even if the user switched tabs
        // while it was in flight.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                handleGamesResponse(jsonObject);
            }

            @Override
            public void onFailure(int failureCode, String strResult) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                // loadMoreComplete runs on failure as well, so the list leaves its loading state
                // and a later scroll can request the page again.
                recyclerView.loadMoreComplete();
                toast(strResult);
            }

            public void handleGamesResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                recyclerView.loadMoreComplete();
                // gameItems is cleared first and rebuilt from the whole cached list. For example,
                // 10 cached rows plus a 10-row page leave myGameItems at 20, and gameItems is
                // refilled with all 20.
                if (!gameItems.isEmpty()) {
                    gameItems.clear();
                }
                lastResponse = jsonObject;
                try {
                    boolean result = lastResponse.getBoolean("Result");
                    if (result) {
                        JSONArray valueArray = lastResponse.getJSONArray("Value");
                        if (valueArray != null && valueArray.length() > 0) {
                            if (isMyGame) {
                                for (int i = 0; i < valueArray.length(); i++) {
                                    GameItem gameItem = new GameItem();
                                    JSONObject itemObject = valueArray.getJSONObject(i);
                                    gameItem.setsBSMC(itemObject.optString("BSMC", ""));
                                    gameItem.setsPHOTO(itemObject.optString("PHOTO", ""));
                                    gameItem.setiBSID(itemObject.optInt("BSID", 0));
                                    gameItem.setiCJRS(itemObject.optInt("CJRS", 0));
                                    gameItem.setiRSXZ(itemObject.optInt("RSXZ", 0));
                                    gameItem.setsKSRQ(itemObject.optString("KSRQ", ""));
                                    gameItem.setsJSRQ(itemObject.optString("JSRQ", ""));
                                    gameItem.setbSELF(itemObject.optBoolean("SELF", false));
                                    gameItem.setbRunGame(false);
                                    myGameItems.add(gameItem);
                                }
                                gameItems.addAll(myGameItems);
                                adapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < valueArray.length(); i++) {
                                    GameItem gameItem = new GameItem();
                                    JSONObject itemObject = valueArray.getJSONObject(i);
                                    gameItem.setsBSMC(itemObject.optString("BSMC", ""));
                                    gameItem.setsPHOTO(itemObject.optString("FQICON", ""));
                                    gameItem.setiBSID(itemObject.optInt("BSID", 0));
                                    gameItem.setiCJRS(itemObject.optInt("CJRS", 0));
                                    gameItem.setiRSXZ(itemObject.optInt("RSXZ", 0));
                                    gameItem.setsKSRQ(itemObject.optString("KSRQ", ""));
                                    gameItem.setsJSRQ(itemObject.optString("JSRQ", ""));
                                    gameItem.setbSELF(itemObject.optBoolean("SELF", false));
                                    gameItem.setbRunGame(true);
                                    runGameItems.add(gameItem);
                                }
                                gameItems.addAll(runGameItems);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page adds nothing to the cache but still restores
                            // gameItems, which was cleared above; without this the list would go
                            // blank.
                            if (isMyGame) {
                                gameItems.addAll(myGameItems);
                            } else {
                                gameItems.addAll(runGameItems);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A false Result refills gameItems from the tab's cache for the same
                        // reason, so the rows shown before the request stay visible.
                        toast(lastResponse.optString("Message"));
                        gameItems.addAll(isMyGame ? myGameItems : runGameItems);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                    // On a parse error, rows parsed before the failure were already added to the
                    // cache, but gameItems is only refilled here, so the view shows them after
                    // this refill.
                    gameItems.addAll(isMyGame ? myGameItems : runGameItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 详情点击方法
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the back button and every list row, told apart by view id.
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.rlHistory) {
                Intent intent = new Intent(GameCompanyHistoryActivity.this, GamePalyActivity.class);
                // The row's tag is parsed as its position in gameItems. That item's iBSID and
                // sBSMC are passed on, along with the tab flag, so the next screen knows which
                // list the item came from.
                intent.putExtra("iBSID", gameItems.get(Integer.parseInt(v.getTag().toString())).getiBSID());
                intent.putExtra("sBSMC", gameItems.get(Integer.parseInt(v.getTag().toString())).getsBSMC());
                intent.putExtra("isMyGame", isMyGame);
                startActivity(intent);
            }
        }
    };
}
