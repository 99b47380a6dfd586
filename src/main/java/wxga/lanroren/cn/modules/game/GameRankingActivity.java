/*
 * Shows the ranking of one game, loaded ten rows at a time from server method 3111 with
 * bTodayStep=true, for the game id passed as iBSID. initView sends the first page with a loading
 * dialog and registers a delayed load-more that asks for the next page starting at items.size().
 * loadRanking parses each answer into items using one of two field layouts, chosen by the isMyGame
 * extra. The adapter is created on the first parsed answer and only notified after that.
 */
package wxga.lanroren.cn.modules.game;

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
import wxga.lanroren.cn.adapter.GameRankingAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GamePlayItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 描   述：普通游戏详情中的排名界面
 */
public class GameRankingActivity extends BaseActivity {

    /**
     * Boxed, but always set from getBooleanExtra in onCreate, so it is non-null when any answer is
     * parsed; it picks the JSON layout and is copied onto every row.
     */
    private Boolean                 isMyGame;           //true我的游戏；false进行中的游戏
    /**
     * Every answer appends to this list; its size is the startRowIndex of the next page.
     */
    private List<GamePlayItem>      items=new ArrayList<>();    //游戏的排名列表
    private int                     gameId;             //游戏ID
    private ImageView               backImage;
    private TextView                titleText;
    private XRecyclerView           recyclerView;
    private GameRankingAdapter      adapter;
    private String                  requestUrl;         //请求服务器的地址
    /**
     * Read from the iBSXM extra with a default of 1, and used for rows whose JSON has no BSXM.
     */
    private int                     bsxmCode;           //项目号码，未返回BSXM时的默认值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameranking);
        if(StatusBarUtil.getSysType(this)!=0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // The extras are read once, before initView sends the first request, which depends on
        // gameId.
        gameId = getIntent().getIntExtra("iBSID",0);
        bsxmCode = getIntent().getIntExtra("iBSXM", 1);
        isMyGame = getIntent().getBooleanExtra("isMyGame", false);
        initView();
    }

    /**
     * 初始化view
     */
    public void initView(){
        backImage=(ImageView)findViewById(R.id.imgBack);
        titleText=(TextView)findViewById(R.id.txtTitle);
        recyclerView=(XRecyclerView)findViewById(R.id.recyclerview);
        backImage.setOnClickListener(clickListener);
        titleText.setText(R.string.Game_Ranked_Match);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Only load-more is enabled; initView sends the first page, so it is requested once per
        // activity creation, not on every resume.
        recyclerView.setPullRefreshEnabled(false);
        //加入刷新和加载事件
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // Waits one second on the looper of the thread calling onLoadMore, then asks for
                // the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // startRowIndex is the current row count; with 10 rows loaded, this sends
                        // startRowIndex=10&maximumRows=10 for rows 10 to 19.
                        requestUrl = "method=3111&guid=" + getGUID() + "&bTodayStep=true&iBSID="+gameId+"&startRowIndex="+items.size()+"&maximumRows=10";
                        loadRanking(requestUrl, false);
                    }
                }, 1000);
            }
        });
        requestUrl = "method=3111&guid=" + getGUID() + "&bTodayStep=true&iBSID="+gameId+"&startRowIndex=0&maximumRows=10";
        loadRanking(requestUrl, true);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgBack){
                finish();
            }
        }
    };
    /**
     * 加载排名列表
     *
     */
    private void loadRanking(String url,boolean showLoading){
        if(showLoading) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Both the dialog and the footer spinner close, whichever kind of request failed.
                DialogUtil.removeDialog(GameRankingActivity.this);
                recyclerView.loadMoreComplete();
                toast(errorMsg);
            }

            public void handleResponse(JSONObject data) {
                DialogUtil.removeDialog(GameRankingActivity.this);
                // The footer closes here, when the answer arrives, so the spinner stays visible
                // while a page loads.
                recyclerView.loadMoreComplete();
                try {
                    // The two layouts differ: my-game rows carry user data such as UID, nickname
                    // and the self and initiator flags, while running-game rows carry group data
                    // such as GPID, join state and player count.
                    if(isMyGame){//我的游戏
                        JSONArray arr_Value = data.getJSONArray("Value");
                        if (arr_Value != null && arr_Value.length() > 0) {
                            for (int i = 0; i < arr_Value.length(); i++) {
                                GamePlayItem item = new GamePlayItem();
                                JSONObject jo_item = arr_Value.getJSONObject(i);
                                item.setsUID(jo_item.optString("UID", ""));//用户ID
                                item.setsKHNC(jo_item.optString("KHNC", "")); //昵称
                                Boolean self = jo_item.optBoolean("SELF", false);//是否是本人
                                item.setSELF(self);
                                item.setFQRBZ(jo_item.optBoolean("FQRBZ", false));//是否是发起人
                                item.setiBSDF(jo_item.optInt("BSDF", 0));//步数底分
                                item.setiJLJF(jo_item.optInt("JLJF", 0));//步数积分
                                item.setiBSPM(jo_item.optInt("BSPM", 0));//步数排名
                                item.setiBSXM(jo_item.optInt("BSXM", bsxmCode));//步数项目号码
                                // No default is given, so a missing PHOTO gives the empty string
                                // from optString.
                                item.setPhotoID(jo_item.optString("PHOTO"));
                                item.setiJRBS(jo_item.optInt("JRBS", 0));//今日步数
                                // BSZT is read from the top-level response, not from the row, so
                                // every row in one page gets the same status, which defaults to 1.
                                item.setiBSZT(data.optInt("BSZT", 1));//步数状态
                                item.setisMyGame(isMyGame);
                                items.add(item);
                            }
                        }
                    }else{//进行中的游戏
                        JSONArray arr_Value = data.getJSONArray("Value");
                        if (arr_Value != null && arr_Value.length() > 0) {
                            for (int i = 0; i < arr_Value.length(); i++) {
                                GamePlayItem item = new GamePlayItem();
                                JSONObject jo_item = arr_Value.getJSONObject(i);
                                item.setiGPID(jo_item.optInt("GPID", 0));//比赛编号
                                item.setiBSXM(jo_item.optInt("BSXM", bsxmCode));//步数项目号码
                                item.setiJOIN(jo_item.optInt("JOIN", 0));//是否加入
                                // A missing CSRS counts as one player, not zero.
                                item.setiCSRS(jo_item.optInt("CSRS", 1));//参赛人数
                                item.setiBSDF(jo_item.optInt("BSDF", 0));//步数底分
                                item.setiBSPM(jo_item.optInt("BSPM", 0));//步数排名
                                item.setsGNAME(jo_item.optString("GNAME", ""));//游戏名称
                                item.setsICON(jo_item.optString("ICON", ""));//游戏头像
                                item.setiJRBS(jo_item.optInt("JRBS", 0));//今日步数
                                item.setisMyGame(isMyGame);
                                items.add(item);
                            }
                        }
                    }
                    // The adapter is attached the first time rows are parsed, and later pages only
                    // refresh it. A JSONException skips both steps, so any rows already added stay
                    // in items unshown until the next successful answer.
                    if(adapter==null) {
                        adapter = new GameRankingAdapter(GameRankingActivity.this, items);
                        recyclerView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }
}
