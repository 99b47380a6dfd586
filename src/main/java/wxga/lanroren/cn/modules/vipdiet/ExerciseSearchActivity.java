/*
 * Lets the user browse a paged exercise list by one of three categories or by a keyword, pick an
 * item, dial a quantity on a horizontal scroller, and save it as a record for the date passed in.
 * Category, search and paging requests all go through loadData, which appends parsed results to
 * the shared infos list behind the adapter; callers clear infos first when they want a fresh list.
 * The searching flag and mode decide which query the footer refresh repeats with a startRowIndex.
 * Each successful save sets isRefresh and adds its points to totalScore, which onSetResult hands
 * back to the caller on both back paths.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.ExerciseSearchAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.ExerciseSearchData;
import wxga.lanroren.cn.util.StatusBarUtil;

public class ExerciseSearchActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
    // 返回按钮
    private ImageView backButton;
    /**
     * Its label doubles as state: Cancel while the search box is empty, Search otherwise, and the
     * click handler branches on that label.
     */
    private TextView actionButton;
    /**
     * Collapsed search bar; tapping it swaps in searchLayout2, which holds the editable box.
     */
    private RelativeLayout searchLayout1;
    private RelativeLayout searchLayout2;
    private EditText searchEdit;
    private ImageView clearSearchButton;
    // 下拉刷新封装类
    private PullToRefreshView pullView;
    // 运动搜索框下方的列表组件
    private ListView listView;
    // 点击下方的运动项弹出的对话框
    private View popupView;
    /**
     * Quantity dial in the popup; once scrolling stops, its offset in pixels becomes the count.
     */
    private SFHorizontalScrollView scrollView;
    // 每个数量单位对应的滑动距离(dp)
    private static final int NUM_START = 5;
    // 对话框中的数量和热量展示
    private TextView calorieText;
    private TextView numText;
    /**
     * Set to the same text as numText everywhere; the save button checks this one for "0" before
     * submitting.
     */
    private TextView quantityText;
    // 卡路里
    private float unitCalorie;
    // 适配器
    private ExerciseSearchAdapter adapter;
    // 解析成gson对象的搜索结果
    private ExerciseSearchData searchData;
    //  从外界带入的日期
    private String date;
    // 运动类型
    private int mode = 1;
    /**
     * Passed to the adapter; loadData appends to it and callers clear it before a new query, so
     * rows accumulate only while paging.
     */
    private ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> infos = new ArrayList<>();
    /**
     * Body weight from the intent, 60 if the extra is absent; given to the adapter and multiplied
     * into the popup's calorie figure.
     */
    private Float weight;
    // 一些标记变量
    // 添加记录获得的积分总数
    private int totalScore;
    // 关闭该页面时确定是否需要刷新数据
    private boolean isRefresh = false;
    // 记录是否在搜索当中
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_search);
        // Status bar styling is applied only when getSysType reports a nonzero type.
        if(StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Sent as dtYDRQ with every saved record.
        date = getIntent().getStringExtra("date");
        // 默认值60公斤
        weight = getIntent().getFloatExtra("weight", 60.0f);

        // initViews must run first, because it finds the views and creates the adapter that
        // bindListeners and the load callbacks use.
        initViews();
        bindListeners();
    }

    // 初始化页面组件
    private void initViews() {
        // 返回
        backButton = (ImageView) findViewById(R.id.imgBack);
        // 清除搜索内容
        clearSearchButton = (ImageView) findViewById(R.id.imgClearSearchIcon);
        // 上方标题栏
        TextView titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText("运动");
        // 取消|搜索
        actionButton = (TextView) findViewById(R.id.txtBtn);
        // 当listview的结果为空时显示
        TextView emptyText = (TextView) findViewById(R.id.txtlvempty);
        // 输入搜索内容
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchLayout1 = (RelativeLayout) findViewById(R.id.rlSearch1);
        searchLayout2 = (RelativeLayout) findViewById(R.id.rlSearch2);
        pullView = (PullToRefreshView) findViewById(R.id.pullSports);
        listView = (ListView) findViewById(R.id.lvRFExercise);
        // 底部分类
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bottomRg);
        // Switching category ends any search, empties the list and the search box, and reloads
        // page one for the new mode; an unmatched id keeps the previous mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 切换底部的radio，更新模式的变量值，刷新列表
                searching = false;
                infos.clear();
                adapter.notifyDataSetChanged();
                searchEdit.setText("");
                clearSearchButton.setVisibility(View.GONE);
                actionButton.setText(getResources().getString(R.string.Cancel));
                if(checkedId == R.id.rb_YY){
                    mode = 1;
                }
                else if(checkedId == R.id.rb_WY){
                    mode = 2;
                }
                else if(checkedId == R.id.rb_LS){
                    mode = 3;
                }
                // Example: checking rb_WY sets mode 2, so the request ends with iYDZL=2 and
                // carries no startRowIndex, meaning the first page.
                String param = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + mode;
                loadData(param, true);
            }
        });
        // adapter设置给listview
        adapter = new ExerciseSearchAdapter(ExerciseSearchActivity.this, infos, weight);
        listView.setAdapter(adapter);
        // 设置listview的空视图
        listView.setEmptyView(emptyText);

        // 第一次进来，先加载默认分类的列表
        String param = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=1";
        loadData(param, true);
    }

    // 对页面组件进行监听
    private void bindListeners() {
        // 刷新监听
        pullView.setOnHeaderRefreshListener(this);
        pullView.setOnFooterRefreshListener(this);
        // The back arrow, like the hardware back key, sets the result before finishing, so the
        // caller receives isRefresh and JFSL.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetResult();
                finish();
            }
        });
        // 点击搜索区域，展开取消按钮
        searchLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout2.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                searchLayout1.setVisibility(View.GONE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
            }
        });
        // 点击取消|搜索
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击搜索或者取消后，首先关闭键盘
                SFMobileUtil.closeKeyboard(ExerciseSearchActivity.this);
                // The label, kept in sync by the text watcher below, picks the branch: Search runs
                // a keyword query, and anything else cancels the search.
                if(actionButton.getText().equals(getResources().getString(R.string.Seach))){
                    // 输入关键字，点击搜索
                    searching = true;
                    infos.clear();
                    adapter.notifyDataSetChanged();
                    // The keyword is URI-encoded so spaces and non-ASCII text survive in the query
                    // string; no iYDZL is sent, so a search ignores the current category.
                    String param = "method=2101&guid=" + getGUID() + "&iVer=2&sQuery=" + Uri.encode(searchEdit.getText().toString());
                    loadData(param, true);
                }
                else{
                    // 关闭搜索界面，显示当前分类的结果
                    searchLayout2.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    searchLayout1.setVisibility(View.VISIBLE);
                    searching = false;
                    infos.clear();
                    adapter.notifyDataSetChanged();
                    String param = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + mode;
                    loadData(param, true);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeping the button label in sync here is what lets the action button tell search
                // from cancel.
                if (TextUtils.isEmpty(s.toString())) {
                    // 空的时候出现取消
                    clearSearchButton.setVisibility(View.GONE);
                    actionButton.setText(getString(R.string.Cancel));
                }
                else {
                    // 非空的时候出现搜索
                    clearSearchButton.setVisibility(View.VISIBLE);
                    actionButton.setText(getString(R.string.Seach));
                }
            }
        });
        // 点击清空搜索框的叉叉
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also fires afterTextChanged, which applies the same visibility and
                // label.
                searchEdit.setText("");
                clearSearchButton.setVisibility(View.GONE);
                actionButton.setText(getResources().getString(R.string.Cancel));
            }
        });
        // 运动列表项的点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 首先关闭输入法
                SFMobileUtil.closeKeyboard(ExerciseSearchActivity.this);
                // showPopup reads infos at the clicked position and must run first, because
                // showFragment is handed the freshly inflated popupView.
                showPopup(position);
                DialogUtil.showFragment(popupView);
            }
        });
    }
    // 填充对话框
    private void showPopup(final int position) {
        // A new popup is inflated on every item click, and popupView, scrollView, numText,
        // quantityText, calorieText and unitCalorie are overwritten, so these fields refer to the
        // latest popup.
        popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_exercise, null);
        scrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);
        TextView cancelText = (TextView) popupView.findViewById(R.id.tvCancel);
        TextView saveText = (TextView) popupView.findViewById(R.id.tvSave);
        ImageView closeImage = (ImageView) popupView.findViewById(R.id.ivClose);
        SFCircleImageView exerciseImage = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
        TextView exerciseName = (TextView) popupView.findViewById(R.id.tvDietName);
        quantityText = (TextView) popupView.findViewById(R.id.tvSSSL);
        calorieText = (TextView) popupView.findViewById(R.id.tvSSRL);
        TextView unitText1 = (TextView) popupView.findViewById(R.id.tvYDDW);
        TextView unitText2 = (TextView) popupView.findViewById(R.id.tvSSDW);
        numText = (TextView) popupView.findViewById(R.id.tvNum);
        // 取消按钮
        cancelText.setText("取消");
        // 加载运动图片
        Glide.with(this.getApplicationContext()).load(Constant.Media_URL + "?id=" + infos.get(position).ICON).asBitmap().into(exerciseImage);
        // 设置文字
        exerciseName.setText(infos.get(position).YDMC);
        unitText1.setText(infos.get(position).SLDW);
        unitText2.setText("  大卡");
        // 数量和热量初始为0
        numText.setText("0");
        quantityText.setText("0");
        calorieText.setText("0");
        //记录运动单位的卡路里
        unitCalorie = infos.get(position).DWRL;

        // 关闭逻辑
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup without saving.
                DialogUtil.removeDialog(popupView);
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        // 手指松开之后，开始检测滚动是否停止
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the scroll view to handle the touch itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.startScrollerTask();
                }
                return false;
            }
        });
        // 滚动监听，等滚动停止再触发，避免了数据的频繁刷新
        scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            //计算出来的数量，为了保证这几个TextView的显示一致
            String num;
            @Override
            public void onScrollChange(int x) {
                // An offset of zero resets all three counters to 0.
                if (x == 0) {
                    numText.setText("0");
                    quantityText.setText("0");
                    calorieText.setText("0");
                } else {
                    // 数量等于滑动距离(dp)/NUM_START
                    int scrollDp = SFMobileUtil.px2dip(ExerciseSearchActivity.this, x);
                    num = String.valueOf((scrollDp / NUM_START));
                    numText.setText(num);
                    quantityText.setText(num);
                    // 热量等于 单位的热量 * 数量 * 体重
                    float calories = unitCalorie * Integer.valueOf(num) * weight ;
                    calorieText.setText(String.valueOf(new BigDecimal(calories).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                }
            }
        });
        // 保存 提交运动记录 会在提交后关闭对话框，并累计得分情况
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving requires a nonzero quantity; the count sent is read from numText, which
                // is always set together with quantityText.
                if (!quantityText.getText().equals(String.valueOf(0))) {
                    int sl = Integer.parseInt(numText.getText().toString());
                    // The record request combines the date, the chosen item's YDID and the count.
                    String param = "method=2103&guid=" + getGUID() + "&iVer=2&dtYDRQ=" + date + "&iYDID=" + infos.get(position).YDID + "&iYDSL=" + sl ;
                    getUrlAddData(param);
                } else {
                    toast("请输入参数");
                }
            }
        });
    }

    // 添加卡路里消耗的数据
    public void getUrlAddData(String param) {
        // The progress dialog stays up until one of the two callbacks removes it.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object object) {
                handleJson((JSONObject) object);
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                toast(msg);
            }

            // 解析json数据
            public void handleJson(JSONObject obj) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                toast("添加成功，您可以继续添加记录");
                // The popup closes only on success; on failure it stays open so the user can try
                // again.
                DialogUtil.removeDialog(popupView);
                isRefresh = true;
                // Repeated saves add up; optInt gives 0 when JFSL is absent from the response.
                totalScore += obj.optInt("JFSL");
            }
        });
    }

    // 获取运动列表
    private void loadData(String param, boolean showLoading) {
        // Paging passes false, so no progress dialog appears; both callbacks still call
        // removeDialog.
        if(showLoading){
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object object) {
                handleJson((JSONObject) object);
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                toast(msg);
            }

            // 解析json数据
            public void handleJson(JSONObject obj) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                Gson gson = new Gson();
                searchData = gson.fromJson(obj.toString(),ExerciseSearchData.class);
                // Results are appended and never replace infos, which lets footer paging grow the
                // list.
                infos.addAll(searchData.Value);
                //解析完成，列表添完数据，通知Adapter刷新界面
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * back键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish so the caller receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onSetResult();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onSetResult() {
        // The launching intent is reused as the result data.
        Intent userintent = getIntent();
        // 告诉外界，是否该刷新列表
        userintent.putExtra("isRefresh", isRefresh);
        // 运动获得的积分数
        userintent.putExtra("JFSL", totalScore);
        ExerciseSearchActivity.this.setResult(RESULT_OK, userintent);
    }

    // 上拉加载更多
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // 完成刷新操作，发起隐藏
        pullView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The number of items loaded so far becomes startRowIndex; for example, with 20
                // items shown, the request starts at row 20.
                int currentNum = adapter.getCount();
                String param;
                // 根据当前是分类查询，还是搜索词查询，给予相应的方式
                if(searching){
                    param = "method=2101&guid=" + getGUID() + "&iVer=2&sQuery=" + Uri.encode(searchEdit.getText().toString()) + "&startRowIndex=" + currentNum;
                }
                else{
                    param = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + mode + "&startRowIndex=" + currentNum;
                }
                loadData(param, false);
                // The refresh indicator is hidden as soon as the request is queued, not when its
                // data arrives.
                pullView.onFooterRefreshComplete();
            }
        }, 1000);
    }
    // 下拉刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }
}
