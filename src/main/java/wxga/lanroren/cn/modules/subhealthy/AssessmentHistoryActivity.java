/*
 * Shows a paged list of past assessments of one type, received as PGLB, under the PGMC title.
 * loadHistory requests ten rows from a start index and appends the parsed rows to historyList,
 * which the adapter displays. onResume and a header pull clear the list and load from the start; a
 * footer pull loads from the current row count. Tapping a processed row opens an assessment screen
 * chosen by intent action, and tapping an unfinished one shows a notice.
 */
package wxga.lanroren.cn.modules.subhealthy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.AssessmentHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/*
* 评估历史
* */
public class AssessmentHistoryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Each row maps the response fields to strings, with CLBZ converted from an int. The adapter
     * reads this same list, so every change is followed by notifyDataSetChanged.
     */
    private List<HashMap<String, String>> historyList;

    private PullToRefreshView refreshView;

    private LinearLayout headerLayout;
    private AssessmentHistoryAdapter adapter;
    /**
     * May hold several types separated by commas. The whole string is sent as iPGLB, while only
     * the first entry chooses the detail screen.
     */
    private String assessmentType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assessmenthistory);
        // 设置沉浸式
        if (StatusBarUtil.getSysType(AssessmentHistoryActivity.this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        //接受值
        Intent intent=this.getIntent();
        assessmentType=intent.getStringExtra("PGLB");
        // 返回事件
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(backClickListener);

        TextView txtTitle=(TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(intent.getStringExtra("PGMC"));

        // 加载列表数据
        headerLayout = (LinearLayout) findViewById(R.id.lineHeader);
        ListView lvAssessHistory = (ListView) findViewById(R.id.lvAssessHistory);
        historyList = new ArrayList<HashMap<String, String>>();

        // 适配器，无数据隐藏表头
        adapter = new AssessmentHistoryAdapter(AssessmentHistoryActivity.this, historyList);
        lvAssessHistory.setAdapter(adapter);
        TextView textView = (TextView) findViewById(R.id.txtLstempty);
        lvAssessHistory.setEmptyView(textView);
        // 项目点击事件
        lvAssessHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only CLBZ "3" opens the detail screen, passing the row's LSID as PGID. "2" shows a
            // notice whose buttons do nothing, and any other value ignores the tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 判断是否是已处理的评估类型，已处理的才能跳转监测数据界面
                if (historyList.get(position).get("CLBZ").equals("3")) {
                    // 跳转相应的生活方式评估
                    Intent goChartIntent = new Intent();
                    // 记录ID
                    goChartIntent.putExtra("PGID", historyList.get(position).get("LSID"));
                    // For example, "1,2" gives the action "wxga.lanroren.cn.me.Assessment1", and a
                    // value with no comma is used whole.
                    goChartIntent.setAction("wxga.lanroren.cn.me.Assessment"+(assessmentType.contains(",")?assessmentType.substring(0,assessmentType.indexOf(",")):assessmentType));
                    startActivity(goChartIntent);
                } else if(historyList.get(position).get("CLBZ").equals("2")) {  //尚未完成评估
                    // 显示效验框
                    DialogUtil.showAlertDialog(AssessmentHistoryActivity.this,R.mipmap.ic_launcher,
                            AssessmentHistoryActivity.this.getString(R.string.Tip),
                            AssessmentHistoryActivity.this.getString(R.string.Assessment_UnComplete), true, true,
                            false, new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                }
            }
        });

        // 初始化下拉组件
        refreshView = (PullToRefreshView) findViewById(R.id.RefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on every resume makes the list reload from row 0 after returning from a detail
        // screen, so rows are not appended twice.
        historyList.clear();
        adapter.notifyDataSetChanged();
        loadHistory(0);
    }

    /**
     * 加载数据
     */
    private void loadHistory(int START) {
        // The progress dialog is removed in both the success and the failure handler.
        DialogUtil.showProgressDialog(AssessmentHistoryActivity.this, R.anim.progress_circular,
                AssessmentHistoryActivity.this.getResources().getString(R.string.Loading));
        // START is the zero-based row offset and maximumRows fixes the page at ten. For example,
        // after two full pages the list holds 20 rows and the next footer pull passes 20.
        SFAccessQueue.getInstance().setOnJsonCall(AssessmentHistoryActivity.this,
                "method=3313&iPGLB=" + assessmentType + "&startRowIndex=" + START + "&maximumRows=10&guid=" + getGUID(),
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject jHistory = (JSONObject) data;
                        handleHistoryResponse(jHistory);
                    }

                    public void handleHistoryResponse(JSONObject jHistory) {
                        DialogUtil.removeDialog(AssessmentHistoryActivity.this);
                        // A missing Value array, or a row lacking any of the six fields, throws
                        // JSONException, which is reported as a load error.
                        try {
                            // 获取json内部数组
                            JSONArray jValueArray = jHistory.getJSONArray("Value");

                            // 判断是否还存在数据记录
                            if (jValueArray == null || jValueArray.length() <= 0) {
                                // 表头是否隐藏
                                if (adapter.getCount() == 0) {
                                    // The header hides only when nothing is displayed, so an empty
                                    // later page keeps it for the rows already shown.
                                    headerLayout.setVisibility(View.GONE);
                                }
                            } else {
                                headerLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jValueArray.length(); i++) {
                                    HashMap<String, String> recordItem = new HashMap<String, String>();
                                    // 生成数据数组
                                    recordItem.put("LSID", jValueArray.getJSONObject(i).getString("LSID"));
                                    recordItem.put("PGSJ", jValueArray.getJSONObject(i).getString("PGSJ"));
                                    recordItem.put("PGGY", jValueArray.getJSONObject(i).getString("PGGY"));
                                    recordItem.put("JGBZ", jValueArray.getJSONObject(i).getString("JGBZ"));
                                    recordItem.put("XCSJ", jValueArray.getJSONObject(i).getString("XCSJ"));
                                    recordItem.put("CLBZ", String.valueOf(jValueArray.getJSONObject(i).getInt("CLBZ")));
                                    historyList.add(recordItem);
                                }
                            }
                            // 刷新列表
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        DialogUtil.removeDialog(AssessmentHistoryActivity.this);
                        toast(strMsg);
                    }
                });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Both pull handlers wait one second before loading.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The current count is the next start index, so each pull fetches the rows after
                // those already shown.
                loadHistory(adapter.getCount());
                // The footer is reset as soon as loadHistory returns.
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is cleared first, so the start index read from the adapter afterwards
                // points at the first row.
                historyList.clear();
                adapter.notifyDataSetChanged();
                loadHistory(adapter.getCount());
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };
}
