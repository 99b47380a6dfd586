/*
 * Lets the user pick one of their own running groups and enter it into the activity whose id
 * arrives as the iBSID extra. loadGroups fetches the group list once, keeps only eligible entries,
 * and reveals the join button when at least one remains. Tapping a row makes it the single
 * selection, and the join button sends the activity and group ids through joinGroup. The close
 * button, the back key and a successful join all leave through finishWithResult, which reports
 * through IsRefresh whether a join happened.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import wxga.lanroren.cn.adapter.GameCompanyGreateAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.RGameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class GameCompanyJoinActivity extends BaseActivity {

    private TextView emptyView; //空View
    private ImageView closeButton; //关闭按钮
    private XRecyclerView recyclerView; //团队集合控件
    private Button joinButton; //立即加入按钮
    private GameCompanyGreateAdapter adapter;

    private String requestUrl; //请求URL
    private List<RGameItem> gameItems = new ArrayList<>();
    /**
     * activityId comes from the iBSID extra, 0 if absent; selectedGroupId holds a meaningful value
     * only after hasSelection has become true.
     */
    private int activityId, selectedGroupId;
    private boolean hasSelection = false; //是否已作了选择
    /**
     * Becomes true only in handleJoinResponse; finishWithResult reports it to the caller as
     * IsRefresh.
     */
    private boolean hasJoined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecompanyjoin);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        activityId = getIntent().getIntExtra("iBSID", 0);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.imgClose);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        joinButton = (Button) findViewById(R.id.btnJionGame);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        closeButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        LinearLayoutManager lin = new LinearLayoutManager(this);
        lin.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lin);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false); //是否启用下拉刷新
        // With both pull-to-refresh and load-more off, the list is filled by the single loadGroups
        // call and never pages.
        recyclerView.setLoadingMoreEnabled(false); //是否启用累积更多
        // This request carries only the guid and no paging parameters, so the whole group list
        // comes back in one reply.
        requestUrl = "method=3211&guid=" + getGUID();
        loadGroups(requestUrl);
    }

    /**
     * 加载跑团信息
     */
    private void loadGroups(String url) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                handleGroupsResponse(jsonObject);
            }

            @Override
            public void onFailure(int failureCode, String strResult) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                toast(strResult);
                // The adapter is created on failure too, so the empty view is attached and shown
                // rather than an unset list.
                if (adapter == null) {
                    adapter = new GameCompanyGreateAdapter(GameCompanyJoinActivity.this, gameItems, clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(emptyView);
                }
            }

            public void handleGroupsResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                try {
                    // getJSONArray throws when "Value" is missing or not an array; the catch below
                    // then still installs the adapter so the empty view appears.
                    JSONArray jsonArray = jsonObject.getJSONArray("Value");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RGameItem rGameItem = new RGameItem();
                            JSONObject itemObject = jsonArray.getJSONObject(i); //跑团JSON数据
                            if (!itemObject.optBoolean("SELF") || itemObject.optInt("DWBH") == 0) { //只显示自己所属且单位编号不为0的跑团
                                continue;
                            }
                            rGameItem.setbSELF(itemObject.optBoolean("SELF", false)); //是否是自己所拥有的
                            rGameItem.setbJRYZ(itemObject.optBoolean("JRYZ", false)); //是否允许自由参加
                            rGameItem.setbRZBZ(itemObject.optBoolean("RZBZ", false)); //是否已认证
                            rGameItem.setiGPID(itemObject.optInt("GPID", 0)); //跑团ID号
                            rGameItem.setiDWBH(itemObject.optInt("DWBH", 0)); //单位编号
                            rGameItem.setiCYSL(itemObject.optInt("CYSL", 1)); //成员数量
                            rGameItem.setiFLAG(itemObject.optInt("FLAG", 0));
                            rGameItem.setiSLXZ(itemObject.optInt("SLXZ", 0));
                            rGameItem.setsGNAME(itemObject.optString("GNAME", "")); //跑团名称
                            rGameItem.setsKHNC(itemObject.optString("KHNC", "")); //跑团拥有人名称
                            rGameItem.setsGDESC(itemObject.optString("GDESC", "")); //跑团简介
                            rGameItem.setsICON(itemObject.optString("ICON", "")); //跑团LOGO
                            rGameItem.setsDWMC(itemObject.optString("DWMC", "")); //单位名称
                            rGameItem.setbChecked(false);
                            gameItems.add(rGameItem);
                        }
                    }
                    // Groups skipped by the filter never enter gameItems, so list positions and
                    // the row tags used by the click listener count only eligible groups.
                    if (adapter == null) {
                        adapter = new GameCompanyGreateAdapter(GameCompanyJoinActivity.this, gameItems, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(emptyView);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The join button is made visible only when at least one group passed the
                    // filter; with none, the user can only close the screen.
                    if (!gameItems.isEmpty()) {
                        joinButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (adapter == null) {
                        adapter = new GameCompanyGreateAdapter(GameCompanyJoinActivity.this, gameItems, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(emptyView);
                    }
                }
            }
        });
    }

    /**
     * 加入跑团
     */
    private void joinGroup(String url) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                handleJoinResponse(jsonObject);
            }

            @Override
            public void onFailure(int failureCode, String strResult) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                toast(strResult);
            }

            // Any reply that reaches onSuccess is treated as a successful join. It sets hasJoined
            // before finishWithResult, so the caller receives IsRefresh=true.
            public void handleJoinResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                toast("参赛成功");
                hasJoined = true;
                finishWithResult();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llGame) {
                // Single selection: with four rows and a tapped tag of "2", row 2 is checked and
                // rows 0, 1 and 3 are unchecked. selectedGroupId then takes row 2's GPID. Tapping
                // another row later moves the check and overwrites the id.
                for (int i = 0; i < gameItems.size(); i++) {
                    if (i == Integer.parseInt(v.getTag().toString())) {
                        gameItems.get(i).setbChecked(true);
                        selectedGroupId = gameItems.get(i).getiGPID();
                        hasSelection = true;
                    } else {
                        gameItems.get(i).setbChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.imgClose) {
                finishWithResult();
            } else if (v.getId() == R.id.btnJionGame) {
                // Without a prior row tap no request is sent; the user is asked to choose a group
                // first.
                if (hasSelection) {
                    requestUrl = "method=3108&guid=" + getGUID() + "&iBSID=" + activityId + "&iGPID=" + selectedGroupId;
                    joinGroup(requestUrl);
                } else {
                    toast("请先选择跑团");
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed and routed through finishWithResult, so leaving this way
            // still sets a result with IsRefresh.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
            default:
                // Other keys go to the default handling, which decides whether they are consumed.
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * finish方法配置intent
     */
    private void finishWithResult() {
        // The launching intent is reused, so its original extras, such as iBSID, go back together
        // with IsRefresh. RESULT_OK is set even when nothing was joined, so the caller must read
        // IsRefresh to tell the cases apart.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", hasJoined);
        setResult(RESULT_OK, intent);
        finish();
    }
}
