/*
 * Lists past daily sport records in pages of ten rows, with pull-down to reload and pull-up to
 * append. Every request goes through requestHistory. Its callback parses each row into a
 * SportData, appends it to sportList (the list the adapter displays) and then notifies the
 * adapter. Pull-up asks for rows starting at the current list size; pull-down clears the list and
 * asks again from row 0. Both wait one second before sending.
 */
package wxga.lanroren.cn.modules.walk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.WalkHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.SportData;

/**
 * 历史记录
 */
public class WalkHistoryFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;

    private BaseActivity activity;

    /**
     * Shared with WalkHistoryAdapter by reference, so rows added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<SportData> sportList = new ArrayList<>();

    private WalkHistoryAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkhistory, container, false);
        refreshView = ((PullToRefreshView) view.findViewById(R.id.pullSports));
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        ListView list = ((ListView) view.findViewById(R.id.lvWalkHistory));
        TextView txtNodata = (TextView) view.findViewById(R.id.txtNoData);
        // The fragment instance, and so this list, can outlive its view. Without clearing, a
        // recreated view would show old rows followed by a fresh first page.
        sportList.clear();
        adapter = new WalkHistoryAdapter(sportList, activity);
        list.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows, including before the first
        // response arrives.
        list.setEmptyView(txtNodata);
        requestHistory("method=3123&iType=1&guid=" + activity.getGUID() + "&startRowIndex=" + 0 + "&maximumRows=" + 10);
        return view;
    }


    private void requestHistory(String param) {
        SFAccessQueue.getInstance().setOnJsonCall(activity, param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                handleHistory((JSONObject) jsonObject);
            }

            public void handleHistory(JSONObject jsonObj) {
                JSONArray json = jsonObj.optJSONArray("Value");
                // A missing or empty Value array leaves the list untouched, so pulling up past the
                // last page adds nothing.
                if (json == null || json.length() <= 0) {
                    return;
                }
                for (int i = 0; i < json.length(); i++) {
                    SportData bean = new SportData();
                    bean.setDate(json.optJSONObject(i).optString("TJRQ"));
                    bean.setTotal_step(json.optJSONObject(i).optInt("SJBS"));
                    // optInt truncates a fractional BXJL, so 4530.7 is stored as 4530.
                    bean.setTotal_distance(json.optJSONObject(i).optInt("BXJL"));
                    bean.setTotal_calories((float) json.optJSONObject(i).optDouble("RLXH"));
                    sportList.add(bean);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int ErrorNo, String ErrorInfo) {
                activity.toast(ErrorInfo);
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page starts at the number of rows already loaded: after two full pages,
                // row 20.
                int start = sportList.size();
                requestHistory("method=3123&iType=1&guid=" + activity.getGUID() + "&startRowIndex=" + start + "&maximumRows=" + 10);
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying before the request empties the list on screen at once,
                // before the first page arrives.
                sportList.clear();
                adapter.notifyDataSetChanged();
                requestHistory("method=3123&iType=1&guid=" + activity.getGUID() + "&startRowIndex=" + 0 + "&maximumRows=" + 10);
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
