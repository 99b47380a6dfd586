/*
 * Shows one ranking list for today, loaded ten rows at a time from server method 3124, with
 * pull-down to reload and pull-up to append. The arguments fix the group, the ranking type and the
 * loading flags. loadRank clears the list and requests from row 0, while onFooterRefresh requests
 * from the current list size. Both feed requestData, whose callback appends rows to rankList, the
 * list the adapter draws from. Tapping a like control sends method 3129 and updates that row's
 * like count and flag in place, and tapping another user's row opens their profile.
 */
package wxga.lanroren.cn.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.WalkTodayRankAadpter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.me.relation.FriendInfoActivity;

/**
 * 今日排名Fragment
 */
public class WalkTodayRankFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * The hosting context, cast in onCreate, so the fragment must be attached to a BaseActivity;
     * it supplies the GUID, toasts and dialogs.
     */
    private BaseActivity activity;
    private PullToRefreshView refreshView;
    private TextView emptyView;

    private ListView listView;
    private WalkTodayRankAadpter adapter;
    /**
     * Shared by the adapter and every callback; each row is a string map keyed by the server's
     * field names, plus RANKTYPE.
     */
    private List<HashMap<String, String>> rankList;

    /**
     * startRow is the offset of the next request: 0 for a reload and the current row count for an
     * append. pageNo is never changed in this class, so it stays 1.
     */
    private int rankType = 1, pageNo = 1, groupId = 0, startRow = 0;
    /**
     * showFlag shows the loading dialog on the first load; allLoad enables the all-loaded toast
     * when a page comes back empty.
     */
    private boolean showFlag = false, allLoad = false;

    //function：读取传入参数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
        Bundle bundle = getArguments();
        // Without arguments the defaults stay in place: no group, type 1, no dialog and no toast.
        if (bundle != null) {
            groupId = bundle.getInt("GPID", 0);
            rankType = bundle.getInt("TJXM", 1);
            showFlag = bundle.getBoolean("IsShow");
            allLoad = bundle.getBoolean("IsAllLoad");
        }
    }

    //function：创建视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(wxga.lanroren.cn.R.layout.fragment_walktodayrank, container, false);
        initViews(view);
        // The first load starts here because loadRank needs the rankList and adapter that
        // initViews has just created.
        loadRank(showFlag, allLoad);
        return view;
    }

    //function：实例化和初始化控件
    private void initViews(View view) {
        RelativeLayout relTitle = (RelativeLayout) view.findViewById(R.id.relTitleLay);
        LinearLayout lRankLay = (LinearLayout) view.findViewById(R.id.lTodayRank);

        listView = (ListView) view.findViewById(R.id.lvTodayRank);
        rankList = new ArrayList<HashMap<String, String>>();
        adapter = new WalkTodayRankAadpter(activity, rankList, goodClickListener);
        emptyView = (TextView) view.findViewById(R.id.txtNoFriendRank);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose SELF value parses as true are skipped; a missing or any other
                // value counts as another user and opens their profile by UID.
                if (!Boolean.parseBoolean(rankList.get(position).get("SELF"))) {
                    Intent intent = new Intent();
                    intent.setClass(activity, FriendInfoActivity.class);
                    intent.putExtra("UID", rankList.get(position).get("UID"));
                    activity.startActivity(intent);
                }
            }
        });

        refreshView = (PullToRefreshView) view.findViewById(R.id.TodayRankRefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
    }

    //function：页面初始化数据加载
    private void loadRank(boolean... flag) {
        // Clears the list and redraws before requesting, so old rows are gone while the reload is
        // in progress.
        if (!rankList.isEmpty()) {
            rankList.clear();
            adapter.notifyDataSetChanged();
        }
        startRow = 0;
        String url = "";
        // Both queries ask for rows 0-9 and include the current user; iGPID is added only for a
        // group ranking.
        if (groupId == 0) {
            url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType
                    + "&bOnlyGZKH=false&bIncludeMe=true&bOnlyToday=true&bShowGood=true&startRowIndex=" + startRow + "&maximumRows=10";
        } else {
            url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType
                    + "&bOnlyGZKH=false&bIncludeMe=true&bOnlyToday=true&bShowGood=true&iGPID=" + groupId + "&startRowIndex=" + startRow + "&maximumRows=10";
        }
        requestData("3124", url, flag[0], flag[1]);
    }

    //function：请求服务器获取数据，更新用户数据
    private void requestData(final String method, final String content, final boolean showLoading, final boolean allLoad) {
        // The dialog appears only when requested, and both the success and failure callbacks
        // remove it.
        if (showLoading) {
            DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(activity, content, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                parseRankResponse((JSONObject) result);
            }

            private void parseRankResponse(JSONObject result) {
                DialogUtil.removeDialog(activity);
                try {
                    JSONArray rankArray = result.getJSONArray("Value");
                    if (rankArray != null) {
                        // Rows are appended only while pageNo is 1, and the adapter is notified
                        // either way.
                        if (pageNo == 1) {
                            parseRankList(rankArray, allLoad);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogUtil.removeDialog(activity);
                activity.toast(message);
            }
        });
    }

    //function：解析结果列表
    private void parseRankList(JSONArray rankArray, boolean allLoad) throws JSONException {
        if (rankArray.length() >= 0) {
            for (int i = 0; i < rankArray.length(); i++) {
                String desc = getRankDesc(rankArray, i);
                addRankItem(rankArray, i, desc);
            }
        }
        // An empty page after earlier rows means there is nothing more to load, and it toasts only
        // when allLoad is set; an empty first load shows emptyView instead.
        if (rankList.size() > 0) {
            if (rankArray.length() == 0 && allLoad) {
                activity.toast(R.string.AllLoad);
            }
        }
        if (rankList.size() == 0) {
            listView.setEmptyView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    //function：解析每个排名描述
    private String getRankDesc(JSONArray rankArray, int i) throws JSONException {
        String desc = "";
        // Type 1 keeps PMSJ as sent; any other type reads PMSJ as an integer string and divides by
        // 1000 to two places, e.g. 12340 becomes 12.34.
        if (rankType == 1) {
            desc = rankArray.getJSONObject(i).getString("PMSJ");
        } else {
            desc = String.valueOf(SFMathUtil.round(Integer.parseInt(rankArray.getJSONObject(i).getString("PMSJ")) / 1000.0, 2));
        }
        return desc;
    }

    //function：添加列表项
    private void addRankItem(JSONArray rankArray, int i, String desc) throws JSONException {
        HashMap<String, String> item = new HashMap<String, String>();
        // PM, UID, PHOTO, KHNC and SELF are required, and getString throws JSONException when one
        // is absent; GOOD_COUNT defaults to 0 and GOOD_SELF to "false".
        item.put("PM", rankArray.getJSONObject(i).getString("PM"));
        item.put("UID", rankArray.getJSONObject(i).getString("UID"));
        item.put("PHOTO", rankArray.getJSONObject(i).getString("PHOTO"));
        item.put("KHNC", rankArray.getJSONObject(i).getString("KHNC"));
        item.put("PMSJ", desc);
        item.put("SELF", rankArray.getJSONObject(i).getString("SELF"));
        item.put("RANKTYPE", String.valueOf(rankType));
        item.put("GOOD_COUNT", String.valueOf(rankArray.getJSONObject(i).optInt("GOOD_COUNT", 0)));
        item.put("GOOD_SELF", rankArray.getJSONObject(i).optString("GOOD_SELF", "false"));
        rankList.add(item);
    }

    //function：点赞处理
    private View.OnClickListener goodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.lineGood) {
                StringBuilder builder = new StringBuilder();
                builder.append("method=3129&guid=").append(activity.getGUID());
                // The clicked view's tag is sent as sUID and later matched against the row UIDs,
                // so it must hold the target user's UID.
                builder.append("&sUID=").append(v.getTag().toString());
                // Like type 2 is used for the walking ranking (type 1), and 3 for any other type.
                if (rankType == 1) {
                    builder.append("&iGGLX=").append("2"); // 点赞
                } else {
                    builder.append("&iGGLX=").append("3");//点赞
                }

                SFAccessQueue.getInstance().setOnJsonCall(activity, builder.toString(), "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        parseGoodResult((JSONObject) result);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        activity.toast(message);
                    }

                    private void parseGoodResult(JSONObject result) {
                        int goodCount = 0;
                        HashMap<String, String> goodItem = null;
                        try {
                            // Takes the first row with the tagged UID; with no match the method
                            // returns before notifying the adapter.
                            for (int i = 0; i < rankList.size(); i++) {
                                if (v.getTag().toString().equals(rankList.get(i).get("UID"))) {
                                    goodItem = rankList.get(i);
                                    break;
                                }
                            }
                            if (goodItem == null) {
                                return;
                            }
                            goodCount = Integer.parseInt(goodItem != null ? goodItem.get("GOOD_COUNT") : null);
                            // Value true means the like is now set, so the count rises by one;
                            // false means it was removed, so it drops by one, e.g. GOOD_COUNT 5
                            // becomes 6 or 4.
                            if (result.getBoolean("Value")) {
                                goodCount++;
                                goodItem.put("GOOD_SELF", "true");
                            } else {
                                goodCount--;
                                goodItem.put("GOOD_SELF", "false");
                            }
                            goodItem.put("GOOD_COUNT", String.valueOf(goodCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    //function：上拉加载操作，实现从服务器端获取新数据
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Appending starts at the current row count, e.g. with 10 rows loaded it requests
                // rows 10-19. bIncludeMe=false leaves the current user out of later pages, and the
                // list is not cleared, so new rows follow the existing ones.
                startRow = rankList.size();
                String url = "";
                if (groupId == 0) {
                    url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType
                            + "&bOnlyGZKH=false&bIncludeMe=false&bOnlyToday=true&bShowGood=true&startRowIndex=" + startRow + "&maximumRows=10";
                } else {
                    url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType
                            + "&bOnlyGZKH=false&bIncludeMe=false&bOnlyToday=true&bShowGood=true&iGPID=" + groupId + "&startRowIndex=" + startRow + "&maximumRows=10";
                }
                requestData("3124", url, false, true);
                // Completion is signalled right after the request is queued, not when its response
                // arrives.
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    //function：下拉刷新操作，实现从服务器端更新新数据
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A pull-down reloads from row 0 with the loading dialog and the all-loaded toast
                // enabled, whatever the arguments said.
                loadRank(true, true);
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
