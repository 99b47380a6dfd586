/*
 * Shows a paged list of games the user can join, fetched with server method 3104, and opens
 * GamePalyActivity when a row is tapped. The intent extras read in onCreate fix the title, whether
 * requests add bNoJoinGPBS=true, and which photo field is read. onResume and the search button
 * each start a fresh first page, and the list's load-more callback appends more pages of ten,
 * using the current row count as the offset. All three paths share items, searched, searchQuery
 * and the loadingMore and loadSeq guards, and loadGames parses every answer into the same items
 * list the adapter shows.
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
import wxga.lanroren.cn.adapter.GameJionAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GameItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 描    述：我参加的游戏列表
 */
public class GameJoinActivity extends BaseActivity {

    private   ImageView           imgBack;              //返回按钮
    private   ImageView           imgSearch;            //搜索按钮
    private   TextView            txtTitle;             //标题
    private   TextView            tvEmpty;              //空数据提示文字
    private   LinearLayout        llEmpty;              //空数据提示布局
    private   EditText            edtID;                //搜索框
    private   XRecyclerView       recyclerView;         //游戏列表
    /**
     * Backs the adapter directly, so any rows added or cleared here must be followed by
     * notifyDataSetChanged; its size is also the startRowIndex of the next page.
     */
    private   List<GameItem>      items=new ArrayList<>();//游戏数据列表
    private   GameJionAdapter     mAdapter;             //游戏列表适配器
    private   boolean             bOrgFlag=false;       //是否是组织创建
    private   boolean             isMyGame=false;       //是否是我的游戏：true我的游戏；false进行中的游戏
    /**
     * Read from the bGPBZ extra; when true, every request adds bNoJoinGPBS=true and each row's
     * picture comes from FQICON instead of PHOTO.
     */
    private   boolean             gpbzFlag;             //是否请求的是公盘比赛
    private   String              requestUrl;           //请求服务器的地址
    private   int                 iGPID;                //游戏编号
    private   boolean             searched=false;       //是否搜索过
    /**
     * Already passed through Uri.encode, so load-more URLs paste it in unchanged; it is only used
     * while searched is true.
     */
    private   String              searchQuery="";       //已搜索的条件（已编码）
    /**
     * Generation counter, bumped whenever the list restarts; loadGames captures it, and an answer
     * whose captured value no longer matches is dropped, so rows from an older list or search are
     * never appended to the new one.
     */
    private   int                 loadSeq=0;            //当前列表的请求序号
    /**
     * Set before a load-more request and cleared when that request's answer or failure arrives, so
     * scrolling to the bottom again meanwhile only closes the footer instead of asking for the
     * same offset twice.
     */
    private   boolean             loadingMore=false;    //是否正在加载更多

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamejoin);
        if(StatusBarUtil.getSysType(this)!=0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // These four extras are read only here, so they stay fixed for the activity's lifetime; a
        // missing extra becomes false or 0.
        bOrgFlag=getIntent().getBooleanExtra("bOrgFlag",false);
        isMyGame=getIntent().getBooleanExtra("isMyGame",false);
        iGPID=getIntent().getIntExtra("iGPID",0);
        gpbzFlag = getIntent().getBooleanExtra("bGPBZ", false);
        initView();
    }

    /**
     * 初始化view
     */
    public void initView(){
        imgBack=(ImageView)findViewById(R.id.imgBack);
        imgSearch=(ImageView)findViewById(R.id.imgSearch);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        tvEmpty=(TextView)findViewById(R.id.tvEmpty);
        llEmpty=(LinearLayout)findViewById(R.id.llEmpty);
        edtID=(EditText)findViewById(R.id.edtID);
        recyclerView=(XRecyclerView) findViewById(R.id.recyclerview);
        imgBack.setOnClickListener(clickListener);
        imgSearch.setOnClickListener(clickListener);
        if (isMyGame){
            txtTitle.setText(R.string.Join_My_Game);
        }else{
            txtTitle.setText(R.string.Join_Run_Game);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Only load-more is used; the first page comes from onResume or the search button.
        recyclerView.setPullRefreshEnabled(false);
        //设置适配器
        mAdapter=new GameJionAdapter(this,items,clickListener);
        recyclerView.setAdapter(mAdapter);
        // The list shows llEmpty while the adapter has no rows, with the text set by onResume or
        // the search.
        recyclerView.setEmptyView(llEmpty);
        //加入刷新和加载事件
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // new Handler() binds to the looper of the thread calling onLoadMore, so the
                // runnable runs on that thread after one second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A page request is still pending, so only the footer spinner is closed
                        // and no duplicate request goes out.
                        if(loadingMore){
                            recyclerView.loadMoreComplete();
                            return;
                        }
                        if(gpbzFlag) {
                            // After a search, the query that was searched is repeated, whatever
                            // the box's current text is.
                            if(searched){
                                // startRowIndex is the number of rows already loaded; after two
                                // full pages items.size() is 20, so this asks for rows 20 to 29
                                // with maximumRows=10.
                                requestUrl="method=3104&guid="+getGUID()+"&bOrgFlag="+bOrgFlag+
                                        "&bNoJoinGPBS=true&sQuery="+
                                        searchQuery+"&bIncludeNotStop=true&startRowIndex="+items.size()+"&maximumRows=10";//获取公盘比赛
                            }else{
                                requestUrl="method=3104&guid="+getGUID()+"&bOrgFlag="+bOrgFlag+
                                        "&bNoJoinGPBS=true&bIncludeNotStop=true&startRowIndex="+items.size()+"&maximumRows=10";//获取公盘比赛
                            }
                        }else{
                            if(searched){
                                requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + bOrgFlag+
                                        "&bIncludeNotStop=true&sQuery="+
                                        searchQuery+"&startRowIndex="+items.size()+"&maximumRows=10";
                            }else {
                                requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + bOrgFlag+
                                        "&bIncludeNotStop=true&startRowIndex="+items.size()+"&maximumRows=10";
                            }
                        }
                        // Set before the call so the guard above holds until the loadGames
                        // callback clears it.
                        loadingMore=true;
                        loadGames(requestUrl, false);
                        // The footer closes right after sending, not when the answer arrives;
                        // loadingMore is what blocks repeat requests in the meantime.
                        recyclerView.loadMoreComplete();
                    }
                }, 1000);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first is required because later pages use items.size() as their offset; without
        // it the first page would be appended after stale rows. onResume also runs when coming
        // back from GamePalyActivity, so the list is rebuilt each time.
        if(!items.isEmpty()){
            items.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Drops any answer still in flight for the previous list and releases a pending load-more
        // guard.
        loadSeq++;
        loadingMore=false;
        if(gpbzFlag){
            requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + bOrgFlag+"&bNoJoinGPBS=true&bIncludeNotStop=true"+"&startRowIndex=0&maximumRows=10";//获取公盘比赛
            tvEmpty.setText("没有可参加的比赛！");
        }else {
            requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + bOrgFlag+"&bIncludeNotStop=true"+"&startRowIndex=0&maximumRows=10";
            tvEmpty.setText("没有可参加的比赛！");
        }
        loadGames(requestUrl, true);
        // Coming back to this screen returns to the unfiltered list, so later pages stop sending
        // sQuery.
        searched=false;

    }
    /**
     * 返回按钮和加入按钮点击事件
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgBack){
               finish();
            }else if(v.getId()==R.id.imgSearch){//搜索按钮
                // Input that is empty or only whitespace gets a toast and leaves the current list
                // untouched.
                if(!TextUtils.isEmpty(edtID.getText().toString().trim())) {
                    if(!items.isEmpty()){
                        items.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    loadSeq++;
                    loadingMore=false;
                    // Encoded once here and kept, so a query like "a b" travels as a%20b in this
                    // request and in every later page of the same search.
                    searchQuery=Uri.encode(edtID.getText().toString().trim());
                    if(gpbzFlag){
                        requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + bOrgFlag + "&sQuery=" + searchQuery +
                                "&bNoJoinGPBS=true&bIncludeNotStop=true&startRowIndex=0&maximumRows=10";//获取公盘比赛
                    }else {
                        requestUrl = "method=3104&guid=" + getGUID() + "&bOrgFlag=" + bOrgFlag + "&sQuery=" + searchQuery +
                                "&bIncludeNotStop=true&startRowIndex=0&maximumRows=10";
                    }
                    loadGames(requestUrl, true);
                    tvEmpty.setText("没有找到您想要的...");
                    // Set only after the request is sent; the answer comes later, and load-more
                    // sees the search from now on.
                    searched=true;
                }else{
                    toast("搜索条件不能为空");
                }
            }else if(v.getId()==R.id.rlGame){
                Intent intent=new Intent(GameJoinActivity.this, GamePalyActivity.class);
                //false进行中的比赛
                intent.putExtra("isMyGame", isMyGame);
                intent.putExtra("iGPID", iGPID);
                // The tapped row's tag must hold its position as text; it is parsed back into an
                // index into items to pick the game's BSID and name.
                intent.putExtra("iBSID", items.get(Integer.parseInt(v.getTag().toString())).getiBSID());
                intent.putExtra("sBSMC",items.get(Integer.parseInt(v.getTag().toString())).getsBSMC());
                intent.putExtra("bGameJoinActivity",true);
                startActivity(intent);
            }
        }
    };
    /**
     * 加载游戏列表
     *
     */
    private void loadGames(String url,boolean showLoading){
        if(showLoading) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        // Snapshot of the list generation when the request is sent, compared in both callbacks.
        final int seq=loadSeq;
        // A call without the loading dialog counts as a load-more page, so only those answers
        // clear loadingMore.
        final boolean more=!showLoading;
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                // Stale answer from an earlier list: ignored completely, rows included.
                if(seq!=loadSeq) return;
                if(more) loadingMore=false;
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if(seq!=loadSeq) return;
                if(more) loadingMore=false;
                DialogUtil.removeDialog(GameJoinActivity.this);
                toast(errorMsg);
            }

            public void handleResponse(JSONObject data) {
                DialogUtil.removeDialog(GameJoinActivity.this);
                try {
                    //游戏列表
                    JSONArray arr_Value = data.getJSONArray("Value");
                    if(arr_Value!=null&&arr_Value.length()>0) {
                        for(int i=0;i<arr_Value.length();i++) {
                            GameItem item = new GameItem();
                            JSONObject jo_item = arr_Value.getJSONObject(i);
                            item.setsBSMC(jo_item.optString("BSMC", ""));
                            if(!gpbzFlag){//比赛标志为false请求的标准比赛
                                item.setsPHOTO(jo_item.optString("PHOTO", ""));
                            }else{//公盘比赛
                                item.setsPHOTO(jo_item.optString("FQICON", ""));
                            }
                            item.setiBSID(jo_item.optInt("BSID", 0));
                            item.setiCJRS(jo_item.optInt("CJRS", 0));
                            item.setiRSXZ(jo_item.optInt("RSXZ", 0));
                            item.setsKSRQ(jo_item.optString("KSRQ", ""));
                            item.setsJSRQ(jo_item.optString("JSRQ", ""));
                            // Rows are marked as running games exactly when the screen was opened
                            // with isMyGame false.
                            if(isMyGame){//不是进行中的比赛
                                item.setbRunGame(false);
                            }else{//进行中的比赛
                                item.setbRunGame(true);
                            }
                            // Rows are always appended and never replace old ones, so a first page
                            // relies on the caller having cleared the list.
                            items.add(item);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

}
