/*
 * Shows a paged list of pending join or exit applications for one group and lets the user accept
 * or refuse each one. The bJoin extra picks the mode, which sets the title, the request parameters
 * and the label text, and iGPID names the group. Loaded rows are appended to the shared items list
 * that the adapter displays. A decision is sent for the row recorded in selectedPosition, and on
 * success that row is removed and the pending count goes down. Leaving the screen by either back
 * path returns listUpdated to the caller as isUpdateData.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.KeyEvent;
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
import wxga.lanroren.cn.adapter.RGameApplyAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.RGameHomeItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 陪跑团申请详情信息
 *
 */
public class RGameApplyActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private TextView peopleNumText;
    private XRecyclerView recyclerView;
    private List<RGameHomeItem> items = new ArrayList<RGameHomeItem>();
    private RGameApplyAdapter adapter;
    private String requestUrl;
    private int gpId;
    private boolean joinMode = false;
    /**
     * Starts from the server's RowCount and is then lowered locally, once for each successful
     * decision.
     */
    private int pendingCount;
    /**
     * Set by the accept or refuse click and read later in the success callback to know which row
     * to remove.
     */
    private int selectedPosition;
    /**
     * Becomes true after any successful decision, so the caller knows the data changed.
     */
    private boolean listUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rgameapply);
        if(StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            //设置状态栏图标、文字颜色
            StatusBarUtil.statusBarLightMode(this);
        }
        // A missing extra means exit-application mode.
        joinMode = getIntent().getBooleanExtra("bJoin", false);
        gpId = getIntent().getIntExtra("iGPID", 0);
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        peopleNumText = (TextView) findViewById(R.id.tvPeopleNum);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        if (joinMode) {
            titleText.setText(R.string.Run_Group_Join);
        } else {
            titleText.setText(R.string.Run_Group_Exit);
        }
        backImage.setOnClickListener(backClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(RGameApplyActivity.this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull refresh is disabled, so paging is driven only by load-more and onRefresh is left
        // empty.
        recyclerView.setPullRefreshEnabled(false);
        adapter = new RGameApplyAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page request runs one second after the load-more trigger, posted to a
                // Handler on the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (joinMode) {
                            // The offset is the current row count, so rows removed by decisions
                            // pull the next page back: with 10 loaded and 1 accepted, items.size()
                            // is 9 and the request starts at row 9.
                            requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + gpId + "&iType=1&bSQTC=false&startRowIndex=" + items.size() + "&maximumRows=10";
                        } else {
                            requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + gpId + "&iType=3&bSQTC=true&startRowIndex=" + items.size() + "&maximumRows=10";
                        }
                        loadApplies(requestUrl, false);
                    }
                }, 1000);
            }
        });
        adapter.setOnItemAcceptClickListener(new RGameApplyAdapter.OnItemAcceptClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                selectedPosition = position;
                if (joinMode) {
                    // position indexes items directly, so the adapter must show rows in the same
                    // order as the list.
                    requestUrl = "method=3223&guid=" + getGUID() + "&iGPID=" + gpId + "&sUID=" + items.get(position).getsUID();
                } else {
                    requestUrl = "method=3224&guid=" + getGUID() + "&iGPID=" + gpId + "&sUID=" + items.get(position).getsUID();
                }
                sendApplyAction(requestUrl);
            }
        });
        adapter.setOnItemRefuseClickListener(new RGameApplyAdapter.OnItemRefuseClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                selectedPosition = position;
                if (joinMode) {
                    requestUrl = "method=3224&guid=" + getGUID() + "&iGPID=" + gpId + "&sUID=" + items.get(position).getsUID();
                }
                sendApplyAction(requestUrl);
            }
        });
        if (joinMode) {
            requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + gpId + "&iType=1&bSQTC=false&startRowIndex=0&maximumRows=10";
        } else {
            requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + gpId + "&iType=3&bSQTC=true&startRowIndex=0&maximumRows=10";
        }
        // Only this first load passes true and so shows the blocking progress dialog.
        loadApplies(requestUrl, true);
    }

    /**
     * 发送审核同意与否请求
     */
    private void sendApplyAction(String requestUrl) {
        // The dialog is removed in both the success and failure callbacks.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((JSONObject) o);
            }

            public void handleSuccess(JSONObject obj) {
                DialogUtil.removeDialog(RGameApplyActivity.this);
                toast("审核通过");
                // The label is updated from the local count and is not fetched again from the
                // server.
                pendingCount--;
                if (joinMode) {
                    peopleNumText.setText("您有" + pendingCount + "个入团申请未处理");
                } else {
                    peopleNumText.setText("您有" + pendingCount + "个退团申请未处理");
                }
                // Removes the row saved by the click, then redraws the whole list.
                items.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                listUpdated = true;
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameApplyActivity.this);
                toast(s);
            }
        });
    }

    /**
     * 加载申请列表
     */
    private void loadApplies(final String requestUrl,final boolean isFirst) {
        // 首次加载添加动画
        if (isFirst) {
            // Load-more pages rely on the list footer instead, but removeDialog is still called
            // for every response.
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                parseApplies((JSONObject) o);
            }

            public void parseApplies(JSONObject obj) {
                DialogUtil.removeDialog(RGameApplyActivity.this);
                // Resets the load-more footer on success; the failure path does the same so paging
                // can be triggered again.
                recyclerView.loadMoreComplete();
                try {
                    // The count and label change only when RowCount is positive, so an empty
                    // result leaves the label as it was.
                    if (obj.getInt("RowCount")>0) {
                        peopleNumText.setVisibility(View.VISIBLE);
                        pendingCount=obj.getInt("RowCount");
                        if (joinMode) {
                            peopleNumText.setText("您有" + pendingCount + "个入团申请未处理");
                        } else {
                            peopleNumText.setText("您有" + pendingCount + "个退团申请未处理");
                        }
                    }
                    // A missing Value array throws, which shows Load_Error after the count label
                    // has already been updated.
                    JSONArray valueArray = obj.getJSONArray("Value");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int i = 0; i < valueArray.length(); i++) {
                            RGameHomeItem item = new RGameHomeItem();
                            JSONObject object = valueArray.getJSONObject(i);
                            item.setsUID(object.optString("UID", ""));
                            item.setsKHNC(object.optString("KHNC", ""));
                            item.setsPHOTO(object.optString("PHOTO", ""));
                            String tjsj = object.optString("TJSJ", "");
                            // Keeps at most the first 16 characters and swaps dashes for slashes,
                            // so a value shaped yyyy-MM-dd HH:mm:ss becomes yyyy/MM/dd HH:mm.
                            item.setsTJSJ((tjsj.length() >= 16 ? tjsj.substring(0, 16) : tjsj).replace("-", "/").toString());
                            // Each row carries the mode so the adapter can render it for join or
                            // exit.
                            item.setbJoin(joinMode);
                            items.add(item);
                        }
                    }
                    // Runs even when the page is empty, which is harmless.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameApplyActivity.this);
                recyclerView.loadMoreComplete();
                toast(s);
            }
        });
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finishWithResult();
            }
        }
    };

    /**
     * 重写按键处理事件,为了得到自定义返回键值所以重写该方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            // Returning true consumes the back key, so the default finish does not run without the
            // result.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回刷新标识，并将结果设置到Intent，传递Activity
     */
    private void finishWithResult() {
        // Reuses the launching intent, so its original extras go back along with isUpdateData.
        Intent i = getIntent();
        i.putExtra("isUpdateData", listUpdated);
        setResult(RESULT_OK, i);
        finish();
    }
}
