/*
 * Lists groups for the match given by the iBSID intent extra and sends a join request for the one
 * the user picks. initViews loads up to 50 rows into the shared items list. A row click records
 * the row's GPID in iGCID, and the join button sends it in a second request. The close icon, the
 * Back key and a parsed join reply all close the screen through finishWithResult, which returns
 * RESULT_OK with an IsRefresh flag telling the caller whether a join reply was received.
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

public class GameCompanyGJoinActivity extends BaseActivity {
    private XRecyclerView recyclerView;
    private GameCompanyGreateAdapter adapter;
    private List<RGameItem> items = new ArrayList<RGameItem>();
    private ImageView imgClose;
    private TextView tvEmpty;
    private Button joinButton;
    private String geturl;
    private boolean hasSelection = false;
    /**
     * iGCID holds the GPID of the clicked row. iBSID comes from the launching intent, 0 when
     * absent, and is sent only with the list request.
     */
    private int iGCID,iBSID;
    /**
     * Set true only after a join reply with a boolean Value is parsed, and reported to the caller
     * as IsRefresh.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecompanygjoin);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);
        }
        iBSID = this.getIntent().getIntExtra("iBSID",0);
        initViews();
    }

    private void initViews() {
        imgClose = (ImageView) findViewById(R.id.imgClose);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        joinButton = (Button) findViewById(R.id.btnJionGame);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);

        imgClose.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // startRowIndex=0 and maximumRows=50 ask for the first 50 rows only. Load-more is off, so
        // no later page is fetched.
        geturl  = "method=3111&guid="+getGUID()+"&iBSID="+iBSID+"&startRowIndex=0&maximumRows=50";
        loadGroups(geturl);
    }
    /**
     * 加载跑团列表
     * @param url 请求参数
     */
    private void loadGroups(String url) {
        DialogUtil.showProgressDialog(GameCompanyGJoinActivity.this, R.anim.progress_circular, getResources()
                .getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(GameCompanyGJoinActivity.this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object returnvalue) {
                parseJson((JSONObject) returnvalue);
            }
            /**
             * 解析返回的Json
             *
             * @param userObject 返回数据
             */
            public void parseJson(JSONObject userObject) {
                DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                try {
                    // A missing or non-array "Value" throws. The dialog is already removed, and
                    // the adapter is then set with no rows so the empty view shows.
                    JSONArray valueArray = userObject.getJSONArray("Value");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int i = 0; i < valueArray.length(); i++) {
                            RGameItem rgGame = new RGameItem();
                            JSONObject childObject = valueArray.getJSONObject(i);
                            // Unlike the create screen, every entry becomes a row with no filter.
                            // CSRS, defaulting to 1, is stored through setiCYSL.
                            rgGame.setsGNAME(childObject.optString("GNAME",""));
                            rgGame.setsICON(childObject.optString("ICON",""));
                            rgGame.setiCYSL(childObject.optInt("CSRS",1));
                            rgGame.setiGPID(childObject.optInt("GPID",0));
                            rgGame.setiSLXZ(childObject.optInt("SLXZ", 0));
                            rgGame.setbChecked(false);
                            items.add(rgGame);
                        }
                    }
                    // The adapter is built once around the shared items list, and later responses
                    // only notify it. The empty view is attached alongside it.
                    if (adapter == null) {
                        adapter = new GameCompanyGreateAdapter(GameCompanyGJoinActivity.this, items, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(tvEmpty);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (adapter == null) {
                        adapter = new GameCompanyGreateAdapter(GameCompanyGJoinActivity.this, items, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(tvEmpty);
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMsg) {
                DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                toast(errorMsg);
                // On failure the adapter is still attached, so the empty view can show with no
                // rows.
                if (adapter == null) {
                    adapter = new GameCompanyGreateAdapter(GameCompanyGJoinActivity.this, items, clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(tvEmpty);
                }
            }
        });
    }
    /**
     * 以所选跑团报名参赛
     * @param url 请求参数
     */
    private void joinGame(String url) {
        DialogUtil.showProgressDialog(GameCompanyGJoinActivity.this, R.anim.progress_circular, getResources()
                .getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(GameCompanyGJoinActivity.this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object returnvalue) {
                parseJson((JSONObject) returnvalue);
            }
            /**
             * 解析返回的Json
             *
             * @param userObject 返回数据
             */
            public void parseJson(JSONObject userObject) {
                DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                try {
                    // getBoolean throws if Value is missing or not a boolean; the screen then
                    // stays open with no toast and isRefresh unchanged. True and false both close
                    // the screen with isRefresh set to true. True toasts that the user has joined,
                    // and false toasts that the request awaits the leader's approval.
                    boolean isPass = userObject.getBoolean("Value");
                    if(isPass){
                        toast("参赛成功");
                    }else {
                        toast("申请成功，等待团长审批");
                    }
                    isRefresh = true;
                    finishWithResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int httpCode, String errorMsg) {
                DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                // A failed join leaves the screen open with the selection intact, so the join
                // button can be pressed again.
                toast(errorMsg);
            }
        });
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llGame) {
                for (int i = 0; i < items.size(); i++) {
                    // Single-choice as on the create screen: the tag must parse as an integer
                    // position. The matching row is checked and its GPID kept, and every other row
                    // is cleared.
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
                // Closing with the icon still returns a result, carrying isRefresh as it currently
                // stands.
                finishWithResult();
            }else if(v.getId() == R.id.btnJionGame){
                if(hasSelection) {
                    // Only the GUID and the chosen GPID are sent; iBSID is not part of the join
                    // request.
                    geturl = "method=3228&guid=" + getGUID()+"&iGPID="+iGCID;
                    joinGame(geturl);
                }else {
                    toast("请先选择跑团");
                }
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here instead of by the default handler, so the result is set before
        // finishing. Other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void finishWithResult(){
        // The launching intent is reused as the result, so the caller's own extras, such as iBSID,
        // come back with IsRefresh added.
        Intent intent1 = getIntent();
        intent1.putExtra("IsRefresh", isRefresh);
        // Every close path returns RESULT_OK, so the caller must read IsRefresh, not the result
        // code, to learn whether a join reply arrived.
        setResult(RESULT_OK, intent1);
        finish();
    }
}
