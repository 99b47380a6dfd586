/*
 * Lists the user's own groups for picking one, then hands the chosen group to GameCreatActivity to
 * create a game. onCreate reads bOrgFlag from the launching intent, and initViews sends one list
 * request whose listener fills the items list, which the adapter and the click listener share. A
 * row click checks the item at the clicked position, clears the rest and stores its GPID in iGCID.
 * The create button forwards that id with bOrgFlag and closes this screen, but only after a row
 * has been clicked.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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

public class GameCompanyCreateActivity extends BaseActivity {
    private XRecyclerView recyclerView;
    private GameCompanyGreateAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so adding to it and then calling
     * notifyDataSetChanged updates the screen.
     */
    private List<RGameItem> items = new ArrayList<RGameItem>();
    private ImageView imgClose;
    private TextView tvEmpty;
    private Button btnCreatGame;
    private String geturl;
    private boolean hasSelection = false;
    /**
     * GPID of the last clicked row; it is read only when hasSelection is true.
     */
    private int iGCID;
    /**
     * Taken from the intent extra, false when absent, and passed on unchanged to the next screen.
     */
    private boolean bOrgFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecompanycreate);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);
        }
        bOrgFlag = this.getIntent().getBooleanExtra("bOrgFlag",false);
        initViews();
    }

    private void initViews() {
        imgClose = (ImageView) findViewById(R.id.imgClose);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        btnCreatGame = (Button) findViewById(R.id.btnCreatGame);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);

        imgClose.setOnClickListener(clickListener);
        btnCreatGame.setOnClickListener(clickListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the list is requested only once, from
        // initViews.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        geturl  = "method=3211&guid="+getGUID();
        loadGroups(geturl);
    }
    /**
     * 加载跑团列表
     * @param url 请求参数
     */
    private void loadGroups(String url) {
        // Both callbacks remove this dialog before doing anything else.
        DialogUtil.showProgressDialog(GameCompanyCreateActivity.this, R.anim.progress_circular, getResources()
                .getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(GameCompanyCreateActivity.this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object returnvalue) {
                // The cast assumes the queue delivers a JSONObject; any other type throws
                // ClassCastException here.
                parseJson((JSONObject) returnvalue);
            }
            /**
             * 解析返回的Json
             *
             * @param userObject 返回数据
             */
            public void parseJson(JSONObject userObject) {
                DialogUtil.removeDialog(GameCompanyCreateActivity.this);
                try {
                    JSONArray valueArray = userObject.getJSONArray("Value");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int i = 0; i < valueArray.length(); i++) {
                            RGameItem rgGame = new RGameItem();
                            JSONObject childObject = valueArray.getJSONObject(i);

                            // Only entries with SELF true and a non-zero DWBH become rows. For
                            // example, SELF true with DWBH 0 is skipped, and so is an entry with
                            // no SELF key. Since SELF is already true inside this branch, setbSELF
                            // always stores true.
                            if (childObject.optBoolean("SELF") && childObject.optInt("DWBH") != 0) {
                                rgGame.setbSELF(childObject.optBoolean("SELF", false));
                                rgGame.setbJRYZ(childObject.optBoolean("JRYZ", false));
                                rgGame.setbRZBZ(childObject.optBoolean("RZBZ", false));
                                rgGame.setiGPID(childObject.optInt("GPID", 0));
                                rgGame.setiDWBH(childObject.optInt("DWBH", 0));
                                // CYSL defaults to 1 rather than 0 when the key is absent.
                                rgGame.setiCYSL(childObject.optInt("CYSL", 1));
                                rgGame.setiFLAG(childObject.optInt("FLAG", 0));
                                rgGame.setiSLXZ(childObject.optInt("SLXZ", 0));
                                rgGame.setsGNAME(childObject.optString("GNAME", ""));
                                rgGame.setsKHNC(childObject.optString("KHNC", ""));
                                rgGame.setsGDESC(childObject.optString("GDESC", ""));
                                rgGame.setsICON(childObject.optString("ICON", ""));
                                rgGame.setsDWMC(childObject.optString("DWMC", ""));
                                // Every row starts unchecked, so nothing is selected until the
                                // user clicks a row.
                                rgGame.setbChecked(false);
                                items.add(rgGame);


                            }
                        }
                    }

                    // The adapter is built once around the items list, and later responses only
                    // notify it. The empty view is attached at the same time, so it shows when no
                    // entry passed the filter.
                    if (adapter == null) {
                        adapter = new GameCompanyGreateAdapter(GameCompanyCreateActivity.this, items, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(tvEmpty);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The create button is made visible only when at least one row survived the
                    // filter; nothing here hides it again.
                    if(!items.isEmpty()){
                        btnCreatGame.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMsg) {
                DialogUtil.removeDialog(GameCompanyCreateActivity.this);
                toast(errorMsg);
                // Even on failure the adapter is attached, with whatever items holds, so the empty
                // view can show instead of a bare list.
                if (adapter == null) {
                    adapter = new GameCompanyGreateAdapter(GameCompanyCreateActivity.this, items, clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(tvEmpty);
                }
            }
        });
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selection is single-choice, and the clicked view's tag must parse as an integer row
            // position or parseInt throws. With four rows and tag "2", rows 0, 1 and 3 are
            // unchecked, row 2 is checked and its GPID goes to iGCID. A tag matching no index
            // unchecks every row and leaves iGCID and hasSelection unchanged.
            if (v.getId() == R.id.llGame) {
                for (int i = 0; i < items.size(); i++) {
                    if (i==Integer.parseInt(v.getTag().toString())){
                        items.get(i).setbChecked(true);
                        iGCID = items.get(i).getiGPID();
                        hasSelection = true;
                    }else{
                        items.get(i).setbChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.imgClose) {
                finish();
            }else if(v.getId() == R.id.btnCreatGame){
                // hasSelection turns true on the first row click and is never reset.
                if(hasSelection) {
                    // The next screen gets the chosen GPID, bGPBZ true, isMyGame false and the
                    // incoming bOrgFlag. This screen then finishes, so Back from there does not
                    // return to the picker.
                    Intent intent = new Intent(GameCompanyCreateActivity.this, GameCreatActivity.class);
                    intent.putExtra("isMyGame", false);
                    intent.putExtra("bGPBZ",true);
                    intent.putExtra("bOrgFlag", bOrgFlag);
                    intent.putExtra("iGPID", iGCID);
                    startActivity(intent);
                    finish();
                }else {
                    toast("请先选择跑团");
                }
            }
        }
    };
}
