/*
 * Shows the user's training task history as an expandable list grouped by training stage.
 * loadHistory sends request method 3820 with the GUID and sorts the returned "Value" entries by
 * their "YDJD" stage into three JSON arrays. addGroup then turns each non-empty array into a
 * titled group of day items inside the lists the adapter already holds. Tapping a day passes its
 * date on under "YDRQ": either as a result to the caller or, when the "OutDate" extra was true, by
 * launching VipExerciseActivity directly. Leaving through the back icon or the back key returns
 * "IsRefresh" false instead.
 */
package wxga.lanroren.cn.modules.vipmovement;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.TaskHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.TaskHistoryItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 描述:   任务列表类
 *
 */
public class TaskHistoryActivity extends BaseActivity {
    /**
     * These lists are shared by reference with the adapter and run in parallel: childItems at
     * index i holds the items of the group titled groupTitles at index i.
     */
    private List<String> groupTitles = new ArrayList<>();   //父数据列表
    private List<List<TaskHistoryItem>> childItems = new ArrayList<>(); //子数据列表
    private ExpandableListView expandList;
    private TaskHistoryAdapter historyAdapter;
    /**
     * Stage buckets filled from the response before being turned into groups.
     */
    private JSONArray basicItems = new JSONArray();      //基础训练数据
    private JSONArray advancedItems = new JSONArray();    //进阶训练数据
    private JSONArray consolidationItems = new JSONArray(); //巩固训练数据
    /**
     * Read from the "OutDate" extra; decides whether a child tap returns a result or starts a new
     * VipExerciseActivity.
     */
    private boolean outDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        outDate = intent.getBooleanExtra("OutDate", false);
        setContentView(R.layout.activity_task_history);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        initViews();
    }

    /**
     * 初始化界面
     **/
    private void initViews() {
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(backClickListener);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.TJLS);

        expandList = (ExpandableListView) findViewById(R.id.expandList);
        expandList.setGroupIndicator(null);
        historyAdapter = new TaskHistoryAdapter(this, groupTitles, childItems);
        expandList.setAdapter(historyAdapter);

        // The request is asynchronous, so the list stays empty until parseResponse fills the
        // shared lists and notifies the adapter.
        loadHistory();

        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TaskHistoryItem historyItem = (TaskHistoryItem) historyAdapter.getChild(groupPosition, childPosition);
                Intent intent3 = new Intent(TaskHistoryActivity.this, VipExerciseActivity.class);
                intent3.putExtra("IsRefresh", true);
                intent3.putExtra("YDRQ", historyItem.getsYDRQ());
                // In both branches the intent carries "IsRefresh" true and the tapped day's date,
                // and the activity finishes afterward.
                if (!outDate) {
                    setResult(RESULT_OK, intent3);
                } else {
                    startActivity(intent3);
                }
                finish();
                return true;
            }
        });
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back icon is registered with this listener, so the switch has a single
            // case.
            switch (v.getId()) {
                case R.id.imgBack: //返回
                    Intent cIntent = getIntent();
                    cIntent.putExtra("IsRefresh", false);
                    setResult(RESULT_OK, cIntent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Intercepts the hardware back key so it sets the same "IsRefresh" false result as the back
     * icon before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            intent.putExtra("IsRefresh", false);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载训练数据
     **/
    private void loadHistory() {
        DialogUtil.showProgressDialog(this,
                R.anim.progress_circular, getResources().getString(R.string.Loading));
        String str = "method=3820&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(this, str, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        parseResponse((JSONObject) obj);
                    }

                    public void parseResponse(JSONObject obj) {
                        // Dismisses the progress dialog shown by loadHistory before the entries
                        // are processed.
                        DialogUtil.removeDialog(TaskHistoryActivity.this);
                        // Entries whose "YDJD" is missing or is not 1, 2 or 3 are skipped, since
                        // optInt yields 0 for a missing key.
                        for (int i = 0; i < obj.optJSONArray("Value").length(); i++) {
                            if (obj.optJSONArray("Value").optJSONObject(i).optInt("YDJD") == 1) { //基础训练
                                basicItems.put(obj.optJSONArray("Value").optJSONObject(i));
                            } else if (obj.optJSONArray("Value").optJSONObject(i).optInt("YDJD") == 2) { //进阶训练
                                advancedItems.put(obj.optJSONArray("Value").optJSONObject(i));
                            } else if (obj.optJSONArray("Value").optJSONObject(i).optInt("YDJD") == 3) { //巩固训练
                                consolidationItems.put(obj.optJSONArray("Value").optJSONObject(i));
                            }
                        }

                        // Groups are appended in fixed stage order and empty stages are skipped,
                        // so with no basic entries the first group is the advanced one.
                        addGroup(basicItems, "基础训练");
                        addGroup(advancedItems, "进阶训练");
                        addGroup(consolidationItems, "巩固训练");

                        historyAdapter.notifyDataSetChanged();
                        // Opens the first group so its days show without a tap.
                        expandList.expandGroup(0);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        DialogUtil.removeDialog(TaskHistoryActivity.this);
                        // On failure the dialog is also cleared and the list stays empty.
                        toast(errMsg);
                    }
                });
    }

    /**
     * Builds one group from a stage array. An empty array adds neither a title nor a child list,
     * which keeps the two lists aligned. An entry counts as done when it has a "WCSJ" key at all,
     * whatever its value. Its title comes from "YDSX", so an entry with "YDSX" 5 becomes "第5天",
     * and its "CJRQ" becomes the date later sent as "YDRQ".
     */
    private void addGroup(JSONArray array, String title) {
        if (array.length() > 0) {
            List<TaskHistoryItem> children = new ArrayList<>();
            groupTitles.add(title);
            for (int i = 0; i < array.length(); i++) {
                TaskHistoryItem onHistory = new TaskHistoryItem();
                onHistory.setbRWWC(array.optJSONObject(i).has("WCSJ"));
                onHistory.setsRWMC("第" + array.optJSONObject(i).optString("YDSX") + "天");
                onHistory.setsYDRQ(array.optJSONObject(i).optString("CJRQ"));
                children.add(onHistory);
            }
            childItems.add(children);
        }
    }
}
