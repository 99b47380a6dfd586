/*
 * Lists past check-ins in pages from server method 3255, using startRowIndex as the offset into
 * the records. Each returned item is sorted by the key it contains into a food, exercise or photo
 * model, tagged with iType 0, 1 or 2. Pull-to-refresh starts again at offset 0 and clears the list
 * when the reply arrives. Load-more asks from the current list size, and error 2002 marks the end
 * of the data.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PunchCardHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.PunchCardHistoryModel;
import wxga.lanroren.cn.model.PunchCardHistoryModel.PZDK;
import wxga.lanroren.cn.model.PunchCardHistoryModel.SSDK;
import wxga.lanroren.cn.model.PunchCardHistoryModel.YDDK;
import wxga.lanroren.cn.util.RecycleViewDivider;
import wxga.lanroren.cn.util.StatusBarUtil;

/***
 * 历史打卡记录
 */
public class PunchCardHistoryActivity extends BaseActivity {

    private XRecyclerView mRecyclerView;
    private PunchCardHistoryAdapter mAdapter;

    /**
     * Passed to the adapter at construction; handleResult changes it in place and then notifies
     * the adapter.
     */
    private List<PunchCardHistoryModel> allList = new ArrayList<>();
    /**
     * These three hold only the most recently built item of each kind and are reused inside
     * handleResult.
     */
    private PunchCardHistoryModel<SSDK> mSSDK;
    private PunchCardHistoryModel<YDDK> mYDDK;
    private PunchCardHistoryModel<PZDK> mPZDK;

    private Gson myGSON;
    /**
     * Sent as startRowIndex. It is 0 for the first load and for refresh, and the list size for
     * load-more: with 20 rows loaded, the next request asks from 20.
     */
    private int iRowIndex = 0;

    private XRecyclerView.LoadingListener mLoadListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            // Waits 1000 ms before requesting. refreshComplete runs right after the request is
            // queued, not when its response arrives.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    iRowIndex = 0;
                    loadPunchData(false, true);
                    mRecyclerView.refreshComplete();
                }
            }, 1000);  //refresh data here
        }

        @Override
        public void onLoadMore() {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The offset is the number of rows already held, so the next page follows
                    // straight on.
                    iRowIndex = allList.size();
                    loadPunchData(false, false);
                    mRecyclerView.loadMoreComplete();
                }
            }, 1000);

        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.imgBack) {
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_card_history);
        //沉浸式状态栏
        if(StatusBarUtil.getSysType(this)!= 0){
            StatusBarUtil.transparencyBar(PunchCardHistoryActivity.this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(PunchCardHistoryActivity.this);
        }
        this.myGSON = new Gson();
        initView();
        // The first load shows the progress dialog. It starts at offset 0 without clearing because
        // the list is still empty.
        loadPunchData(true, false);
    }

    private void initView() {

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(onClickListener);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Sign_Record);
        TextView emptyView = (TextView) findViewById(R.id.txtNoDK);
        mRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        mAdapter = new PunchCardHistoryAdapter(PunchCardHistoryActivity.this, allList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(PunchCardHistoryActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.setAdapter(mAdapter);
        // The text view is shown in place of the list while it has no items.
        mRecyclerView.setEmptyView(emptyView);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(PunchCardHistoryActivity.this, LinearLayoutManager.VERTICAL, 16, getResources().getColor(R.color.silverGray)));
        mRecyclerView.setLoadingListener(mLoadListener);

    }

    /***
     * 提交读取打卡信息方法
     * @param showDialog 是否显示进度框
     * @param isRefresh 是否需要清空后再加
     */
    private void loadPunchData(boolean showDialog, final boolean isRefresh) {
        if (showDialog) {
            DialogUtil.showProgressDialog(PunchCardHistoryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        String args = "method=3255&guid=" + getGUID() + "&startRowIndex=" + iRowIndex;
        SFAccessQueue.getInstance().setOnJsonCall(this, args, "", true, true, new ISFDataListener() {
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(PunchCardHistoryActivity.this);
                // Code 2002 is treated as the end of the data: load-more is switched off and no
                // toast appears.
                if (i == 2002) {
                    mRecyclerView.setNoMore(true);
                } else {
                    toast(s);
                }
            }

            public void handleResult(JSONObject jsonObject) {
                DialogUtil.removeDialog(PunchCardHistoryActivity.this);
                // Clearing waits for the reply, so old rows stay visible while a refresh is in
                // flight.
                if (isRefresh) {
                    if (!allList.isEmpty()) {
                        allList.clear();
                    }
                }

                // The keys are checked in order SSRQ, YDRQ, DKSJ, so an item with both SSRQ and
                // YDRQ becomes type 0. Items with none of the three keys are dropped.
                JSONArray dkRQList = jsonObject.optJSONArray("Value");
                for (int i = 0; i < dkRQList.length(); i++) {
                    //SSDK
                    if (dkRQList.optJSONObject(i).has("SSRQ")) {
                        // Gson parses the item's JSON text into the matching nested model class.
                        SSDK mSSDK_1 = myGSON.fromJson(dkRQList.optString(i), SSDK.class);
                        mSSDK = new PunchCardHistoryModel<>();
                        mSSDK.Value = mSSDK_1;
                        mSSDK.iType = 0;
                        allList.add(mSSDK);
                    }
                    //YDDK
                    else if (dkRQList.optJSONObject(i).has("YDRQ")) {
                        YDDK mYDDK_1 = myGSON.fromJson(dkRQList.optString(i), YDDK.class);
                        mYDDK = new PunchCardHistoryModel<>();
                        mYDDK.Value = mYDDK_1;
                        mYDDK.iType = 1;
                        allList.add(mYDDK);
                    }
                    //PZDK
                    else if (dkRQList.optJSONObject(i).has("DKSJ")) {
                        PZDK mPZDK_1 = myGSON.fromJson(dkRQList.optString(i), PZDK.class);
                        mPZDK = new PunchCardHistoryModel<>();
                        mPZDK.Value = mPZDK_1;
                        mPZDK.iType = 2;
                        allList.add(mPZDK);
                    }

                }
                mAdapter.notifyDataSetChanged();

            }
        });

    }
}
