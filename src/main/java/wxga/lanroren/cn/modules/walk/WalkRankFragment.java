/*
 * Shows a walking ranking fetched with server method 3124, filtered by a range (all users,
 * friends, or one group) and by a statistic type. The arguments set the starting group, type and
 * loading flags. onCreateView builds the views and then sends the first request. Replies fill one
 * shared rankData list behind a single adapter used by two ListViews; in the all-users range, the
 * user's own entry ranked beyond 10 goes to a separate panel instead. Pull-down reloads from the
 * first row, pull-up appends the next page of 10, filter buttons change the range or type and
 * reload, and like taps send method 3129 and adjust the shown count when the reply arrives.
 */
package wxga.lanroren.cn.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.WalkRankAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.me.relation.FriendInfoActivity;

/**
 * Handles both pull directions of PullToRefreshView itself; initViews registers this fragment as
 * the header and footer listener.
 */
public class WalkRankFragment extends Fragment implements
        PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Host activity, cast from getContext() in onCreate; the fragment needs a BaseActivity host
     * for getGUID and toast, and any other host fails the cast.
     */
    private BaseActivity activity;

    /**
     * loadRank shows only one of these two lists at a time, chosen by rangeType; both use the same
     * adapter.
     */
    private ListView walkRankList, friendRankList;

    /**
     * Rows shown by both lists; each map holds string values keyed PM, UID, PHOTO, KHNC, PMSJ,
     * RANKTYPE, SELF, GOOD_COUNT and GOOD_SELF, as filled by addRankItem. Item clicks look rows up
     * here by position, and like replies look them up by UID.
     */
    private List<HashMap<String, String>> rankData;

    private WalkRankAdapter adapter;

    private TextView rankText;

    private ImageView photoImage;// 排名user图片

    private TextView pmsjText;

    private TextView unitText;// 单位

    /**
     * meLayout shows the user's own rank outside the list in the all range; meGoodLayout carries
     * that user's UID as its tag for the like request.
     */
    private LinearLayout meLayout, meGoodLayout;
    private ImageView meGoodImage;
    private TextView meGoodCountText;
    private TextView noDataText, noFriendRankText;

    // 范围过滤按钮和统计项目过滤按钮，Tag为对应的过滤值
    private Button allRangeButton, friendRangeButton, tjxm3Button, tjxm4Button,
            tjxm2Button, tjxm1Button;
    private PullToRefreshView refreshView;

    /**
     * Group id from the GPID argument; a nonzero value switches rangeType to 3 and is sent as
     * iGPID.
     */
    private int groupId = 0;
    /**
     * Chooses the statistic sent as iTJXM and how formatScore shows PMSJ: 1 unchanged, 2 and 4
     * divided by 60, anything else divided by 1000. It stays 4 only when there is no arguments
     * bundle; a bundle without TJXM makes it 0.
     */
    private int rankType = 4;//统计项目

    /**
     * 1 means friends, 2 all users, and 3 or any other value the group; it picks the request URL,
     * the visible layout and how the reply is bound.
     */
    private int rangeType = 2;//过滤范围


    private LinearLayout allRankLayout, friendRankLayout;

    /**
     * These two flags only feed the first loadRank from onCreateView; later loads pass their own
     * values.
     */
    private boolean isShow = false;
    private boolean allLoaded = false;

    /**
     * Start row for paged requests; loadRank resets it to 0 for friends and group, and each footer
     * page sets it to rankData.size().
     */
    private int rowOffset = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getInt("GPID", 0);
            // A nonzero group overrides the default all-users range, and TJXM then sets the
            // statistic on its own.
            if (groupId != 0)
                rangeType = 3;//表示同组
            // A missing TJXM yields 0, which later shows as a distance score and unit.
            rankType = bundle.getInt("TJXM", 0);//传进来的类型
            isShow = bundle.getBoolean("IsShow");
            allLoaded = bundle.getBoolean("IsAllLoad");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_walkrank, container,
                false);
        // initViews must run first, because loadRank uses the rankData list, the layouts and the
        // lists it creates.
        initViews(view);
        loadRank(isShow, allLoaded);

        return view;
    }

    private void initViews(View view) {
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLay);
        view.findViewById(R.id.linesep);

        allRangeButton = (Button) view.findViewById(R.id.btnRangAll);
        allRangeButton.setOnClickListener(filterClickListener);
        friendRangeButton = (Button) view.findViewById(R.id.btnRangFriend);
        friendRangeButton.setOnClickListener(filterClickListener);
        tjxm3Button = (Button) view.findViewById(R.id.btnTJXM3);
        tjxm3Button.setOnClickListener(filterClickListener);
        tjxm4Button = (Button) view.findViewById(R.id.btnTJXM4);
        tjxm4Button.setOnClickListener(filterClickListener);
        tjxm2Button = (Button) view.findViewById(R.id.btnTJXM2);
        tjxm2Button.setOnClickListener(filterClickListener);
        tjxm1Button = (Button) view.findViewById(R.id.btnTJXM1);
        tjxm1Button.setOnClickListener(filterClickListener);

        Button distance_btn = (Button) view.findViewById(R.id.btnTJXM13);
        distance_btn.setOnClickListener(filterClickListener);
        // Distance ranking (13) shows only its own button; every other type shows just the TJXM1
        // and TJXM3 buttons and hides TJXM2 and TJXM4.
        if (rankType == 13) {
            tjxm3Button.setVisibility(View.GONE);
            tjxm4Button.setVisibility(View.GONE);
            tjxm2Button.setVisibility(View.GONE);
            tjxm1Button.setVisibility(View.GONE);
            distance_btn.setVisibility(View.VISIBLE);
        } else {
            tjxm1Button.setVisibility(View.VISIBLE);
            tjxm3Button.setVisibility(View.VISIBLE);
            tjxm4Button.setVisibility(View.GONE);
            tjxm2Button.setVisibility(View.GONE);
            distance_btn.setVisibility(View.GONE);
        }
        allRankLayout = (LinearLayout) view.findViewById(R.id.lAllRank);
        walkRankList = (ListView) view.findViewById(R.id.lvWalkRank);


        // rankData is created once and handed to the adapter, so later loads must clear and refill
        // this same list rather than replace it.
        rankData = new ArrayList<HashMap<String, String>>();
        adapter = new WalkRankAdapter(activity, rankData, goodClickListener);
        noDataText = (TextView) view.findViewById(R.id.txtNoData);
        noFriendRankText = (TextView) view.findViewById(R.id.txtNoFriendRank);
        walkRankList.setAdapter(adapter);
        // The position indexes rankData directly because the adapter is backed by that list; the
        // row's UID opens FriendInfoActivity.
        walkRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent();
                i.setClass(activity, FriendInfoActivity.class);
                i.putExtra("UID", rankData.get(position).get("UID"));
                activity.startActivity(i);
            }
        });
        rankText = (TextView) view.findViewById(R.id.txtRank);

        photoImage = (ImageView) view.findViewById(R.id.imgPhoto);

        pmsjText = (TextView) view.findViewById(R.id.txtPMSJ);
        unitText = (TextView) view.findViewById(R.id.txtUnit);
        // The unit starts from the rankType passed in, matching formatScore; a filter click changes
        // it.
        if (rankType == 1)
            unitText.setText(R.string.Step);
        else if (rankType == 2 || rankType == 4)
            unitText.setText(R.string.Minutes);
        else
            unitText.setText(R.string.Distance_Unit);

        meLayout = (LinearLayout) view.findViewById(R.id.lineme);
        meGoodLayout = (LinearLayout) view.findViewById(R.id.lineMeGood);
        meGoodImage = (ImageView) view.findViewById(R.id.imgMeGood);
        meGoodCountText = (TextView) view.findViewById(R.id.txtGoodMeCount);
        friendRankList = (ListView) view.findViewById(R.id.lvFriendRank);
        // Shares the adapter with walkRankList, so both lists render the same rankData.
        friendRankList.setAdapter(adapter);
        friendRankList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent i = new Intent();
                        i.setClass(activity, FriendInfoActivity.class);
                        i.putExtra("UID", rankData.get(position).get("UID"));
                        startActivity(i);
                    }
                });

        refreshView = (PullToRefreshView) view
                .findViewById(R.id.TaskHistoryRefreshView);
        // Pull-up and pull-down are handled by this fragment's onFooterRefresh and
        // onHeaderRefresh.
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);

        friendRankLayout = (LinearLayout) view.findViewById(R.id.llFriendRank);
    }

    /**
     * Starts a fresh ranking for the current rangeType and rankType. rankData is cleared before
     * the request, so the reply replaces rows rather than adding to them. Example for friends with
     * rankType 4: method=3124&guid=<current
     * GUID>&iTJXM=4&bOnlyGZKH=true&bIncludeMe=false&bShowGood=true&startRowIndex=0&maximumRows=10.
     */
    private void loadRank(boolean isShow, boolean allLoaded) {
        if (!rankData.isEmpty())
            rankData.clear();
        if (rangeType == 1) {//好友
            friendRankLayout.setVisibility(View.VISIBLE);
            allRankLayout.setVisibility(View.GONE);
            rowOffset = 0;
            String url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType + "&bOnlyGZKH=" + (rangeType == 1) + "&bIncludeMe=false&bShowGood=true" + "&startRowIndex=" + rowOffset +
                    "&maximumRows=10";
            requestRank("3124", url, isShow, allLoaded);
        } else if (rangeType == 2) {
            // The all-users request carries no paging or bIncludeMe parameters, and bOnlyGZKH
            // evaluates to false here.
            friendRankLayout.setVisibility(View.GONE);
            allRankLayout.setVisibility(View.VISIBLE);
            String url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType + "&bOnlyGZKH=" + (rangeType == 1) + "&bShowGood=true";
            requestRank("3124", url, isShow, allLoaded);
        } else {//同组
            // Group range asks for the same page of 10 from row 0, with bOnlyGZKH forced to false
            // and the group id sent as iGPID.
            friendRankLayout.setVisibility(View.VISIBLE);
            allRankLayout.setVisibility(View.GONE);
            rowOffset = 0;
            String url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType + "&bOnlyGZKH=false&bIncludeMe=false&bShowGood=true&iGPID=" + groupId + "&startRowIndex=" + rowOffset +
                    "&maximumRows=10";
            requestRank("3124", url, isShow, allLoaded);
        }
    }

    /**
     * Sends one 3124 request through SFAccessQueue and binds the JSON reply. With isShow set, a
     * progress dialog is shown first, and both the success and failure paths remove it. allLoaded
     * is passed on to bindRankList, where it decides whether an empty page shows the AllLoad
     * toast.
     */
    private void requestRank(String methodName, String params, boolean isShow,
                             final boolean allLoaded) {
        if (isShow)
            DialogUtil.showProgressDialog(activity, R.anim.progress_circular,
                    getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleRankResponse((JSONObject) obj);
            }

            public void handleRankResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(activity);
                try {
                    // Value must be a JSON array; otherwise getJSONArray throws, the Load_Error
                    // toast is shown and the adapter is not notified.
                    JSONArray valueArray = jsonObject.getJSONArray("Value");
                    if (valueArray != null) {
                        // The binding follows rangeType at the moment the reply arrives: the all
                        // range splits out the user's own row, and the other ranges only add rows.
                        if (rangeType == 1)// 1表示好友
                            bindRankList(valueArray, allLoaded);
                        // 2表示全部
                        else if (rangeType == 2)
                            bindSelfRank(valueArray);
                        else
                            bindRankList(valueArray, allLoaded);
                    }
                    // Runs after binding so both lists redraw from the updated rankData.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int tCode, String tMsg) {
                // The dialog is removed even if none was shown; the server message is toasted and
                // rankData is not touched.
                DialogUtil.removeDialog(activity);
                activity.toast(tMsg);
            }
        });
    }

    /**
     * Binds an all-users reply. An entry with SELF true and PM above 10 goes to the separate
     * meLayout panel; every other entry, including the user's own rank from 1 to 10, becomes a
     * list row. Example: a self entry with PM 12 fills meLayout, while one with PM 3 is added as a
     * row and hides meLayout.
     */
    private void bindSelfRank(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String txtString = formatScore(array, i);
            // Because of the short-circuit &&, PM is parsed only when SELF is true;
            // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false.
            if (Boolean.parseBoolean(obj.getString("SELF"))
                    && Integer.parseInt(obj.getString("PM")) > 10) {// 本人排名
                meLayout.setVisibility(View.VISIBLE);
                rankText.setText(obj.getString("PM"));
                pmsjText.setText(txtString);
                // 赞
                meGoodLayout.setOnClickListener(goodClickListener);
                // This tag supplies sUID when goodClickListener sends the like request.
                meGoodLayout.setTag(obj.getString("UID"));
                if (obj.optBoolean("GOOD_SELF", false))
                    meGoodImage.setImageResource(R.drawable.good_f);
                else
                    meGoodImage.setImageResource(R.drawable.good_n);
                // A missing GOOD_COUNT shows 0; the like handler later parses this text back into
                // an int.
                meGoodCountText.setText(String.valueOf(obj
                        .optInt("GOOD_COUNT", 0)));
                // 图片
                Glide.with(activity.getApplicationContext())
                        .load(Constant.Photo_URL + "?id=" + array.getJSONObject(i).getString("PHOTO"))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage);
            } else {// 其他排名
                addRankItem(array, i, txtString);
            }
        }

        // The empty view is attached only when no row was added, so the message appears only for
        // an empty list.
        if (rankData.size() == 0) {
            walkRankList.setEmptyView(noDataText);
            noDataText.setVisibility(View.VISIBLE);
        } else
            noDataText.setVisibility(View.GONE);
    }


    // 绑定排名表
    private void bindRankList(JSONArray array, boolean allLoaded)
            throws JSONException {
        // Adds a page to rankData without clearing it, so footer pages build up after the first.
        // Pages of 1 to 10 entries are added in order. An empty page only toasts AllLoad when rows
        // already exist and allLoaded is set. An array longer than 10 reaches the final branch and
        // adds nothing.
        if (array.length() == 10) {
            for (int i = 0; i < 10; i++) {
                String txtString = formatScore(array, i);

                addRankItem(array, i, txtString);
            }
        } else if (array.length() > 0 && array.length() < 10) {
            for (int i = 0; i < array.length(); i++) {
                String txtString = formatScore(array, i);

                addRankItem(array, i, txtString);
            }
        } else {
            if (rankData.size() > 0 && array.length() == 0) {
                {
                    if (allLoaded)
                        activity.toast(R.string.AllLoad);
                }
            }
        }
        // Same empty-view handling as bindSelfRank, applied to the friend and group list.
        if (rankData.size() == 0) {
            friendRankList.setEmptyView(noFriendRankText);
            noFriendRankText.setVisibility(View.VISIBLE);
        } else
            noFriendRankText.setVisibility(View.GONE);
    }

    /**
     * Copies one entry into a new row map. getString throws JSONException for a missing PM, UID,
     * PHOTO, KHNC or SELF, which stops the binding of the remaining entries; GOOD_COUNT and
     * GOOD_SELF fall back to 0 and "false". RANKTYPE records the statistic that was active when
     * the row was added.
     */
    private void addRankItem(JSONArray array, int i, String txtString)
            throws JSONException {
        // A self entry added as a list row hides meLayout; other rows leave it as it is.
        if (Boolean.parseBoolean(array.getJSONObject(i).getString("SELF")))
            meLayout.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("PM", array.getJSONObject(i).getString("PM"));
        map.put("UID", array.getJSONObject(i).getString("UID"));
        map.put("PHOTO", array.getJSONObject(i).getString("PHOTO"));
        map.put("KHNC", array.getJSONObject(i).getString("KHNC"));
        map.put("PMSJ", txtString);
        map.put("RANKTYPE", String.valueOf(rankType));
        map.put("SELF", array.getJSONObject(i).getString("SELF"));
        map.put("GOOD_COUNT",
                String.valueOf(array.getJSONObject(i).optInt("GOOD_COUNT", 0)));
        map.put("GOOD_SELF",
                array.getJSONObject(i).optString("GOOD_SELF", "false"));
        rankData.add(map);
    }

    /**
     * Turns an entry's PMSJ into display text according to rankType. Type 1 returns it unchanged.
     * Types 2 and 4 use integer division by 60, so 3599 gives 59. Other types divide by 1000 as a
     * double and pass the result, with 2, to SFMathUtil.round, so 12345 gives 12.345 before
     * rounding. For every type except 1, PMSJ must parse as an int.
     */
    private String formatScore(JSONArray array, int i) throws JSONException {
        String txtString = "";
        if (rankType == 1)
            txtString = array.getJSONObject(i).getString("PMSJ");
        else if (rankType == 2 || rankType == 4)
            txtString = String.valueOf(Integer.parseInt(array.getJSONObject(i)
                    .getString("PMSJ")) / 60);// 秒转分钟
        else
            // 米转公里
            txtString = String.valueOf(SFMathUtil.round(
                    (double) Integer.parseInt(array.getJSONObject(i).getString(
                            "PMSJ")) / 1000, 2));
        return txtString;
    }

    /**
     * Loads the next page after a delay of 1 second. rowOffset takes the current row count, so
     * with 20 rows the request asks for startRowIndex=20 and maximumRows=10. No progress dialog is
     * shown, and allLoaded is true so an empty page toasts AllLoad.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                rowOffset = rankData.size();
                String url = "";
                // Friends and all users share one paged URL here; because the reply is routed by
                // rangeType, pages in the all range still go through bindSelfRank.
                if (rangeType == 1 || rangeType == 2) {
                    url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType + "&bOnlyGZKH=" + (rangeType == 1) + "&bIncludeMe=false&bShowGood=true" + "&startRowIndex=" + rowOffset +
                            "&maximumRows=10";
                    requestRank("3124", url, false, true);
                } else {
                    url = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + rankType + "&bOnlyGZKH=false&bIncludeMe=false&bShowGood=true&iGPID=" + groupId + "&startRowIndex=" + rowOffset +
                            "&maximumRows=10";
                    requestRank("3124", url, false, true);
                }
                // The footer indicator is stopped right after requestRank returns, without waiting
                // for the reply listener.
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Pull-down restarts from the first row after a delay of 1 second, clearing rankData and
     * showing the progress dialog.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRank(true, true);
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }


    /**
     * Handles both filter groups. The clicked button's tag is parsed as an int into rangeType or
     * rankType, so each tag must be an integer string. Every button in the group is reset to the
     * gray style before the clicked one turns green, which leaves one highlighted. Every click,
     * matched or not, ends with a full reload.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnRangAll || v.getId() == R.id.btnRangFriend) {//范围过滤按钮，全部或好友
                rangeType = Integer.parseInt(v.getTag().toString());
                allRangeButton.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                allRangeButton.setTextColor(ContextCompat.getColor(activity, R.color.dimGray));
                friendRangeButton.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                friendRangeButton.setTextColor(ContextCompat.getColor(activity, R.color.dimGray));
                if (v.getId() == R.id.btnRangAll) {
                    allRangeButton.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    allRangeButton.setTextColor(ContextCompat
                            .getColor(activity, android.R.color.white));
                } else {
                    friendRangeButton.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    friendRangeButton.setTextColor(ContextCompat
                            .getColor(activity, android.R.color.white));
                }
            } else if (v.getId() == R.id.btnTJXM3 || v.getId() == R.id.btnTJXM4
                    || v.getId() == R.id.btnTJXM2 || v.getId() == R.id.btnTJXM1) {//统计项目过滤按钮
                rankType = Integer.parseInt(v.getTag().toString());
                // 类型恢复未选中状态
                tjxm3Button.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                tjxm3Button.setTextColor(ContextCompat.getColor(activity, R.color.dimGray));
                tjxm4Button.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                tjxm4Button.setTextColor(ContextCompat.getColor(activity, R.color.dimGray));
                tjxm2Button.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                tjxm2Button.setTextColor(ContextCompat.getColor(activity, R.color.dimGray));
                tjxm1Button.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                tjxm1Button.setTextColor(ContextCompat.getColor(activity, R.color.dimGray));
                if (v.getId() == R.id.btnTJXM3) {
                    tjxm3Button
                            .setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    tjxm3Button.setTextColor(ContextCompat
                            .getColor(activity, android.R.color.white));
                } else if (v.getId() == R.id.btnTJXM1) {
                    tjxm1Button
                            .setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    tjxm1Button.setTextColor(ContextCompat
                            .getColor(activity, android.R.color.white));
                } else if (v.getId() == R.id.btnTJXM4) {
                    tjxm4Button
                            .setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    tjxm4Button.setTextColor(ContextCompat
                            .getColor(activity, android.R.color.white));
                } else if (v.getId() == R.id.btnTJXM2) {
                    tjxm2Button
                            .setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    tjxm2Button.setTextColor(ContextCompat
                            .getColor(activity, android.R.color.white));
                }else if (v.getId() == R.id.btnTJXM13) {
                    rankType = Integer.parseInt(v.getTag().toString());
                }
                // The unit follows the tag: 1 is steps, 2 is minutes, 3 or 13 is distance, and
                // anything else (such as 4) is minutes, matching the divisions in formatScore.
                if (v.getTag().toString().equals("1"))//步数
                    unitText.setText(R.string.Step);
                else if (v.getTag().toString().equals("2"))
                    unitText.setText(R.string.Minutes);
                else if (v.getTag().toString().equals("3") || v.getTag().toString().equals("13"))//距离
                    unitText.setText(R.string.Distance_Unit);
                else
                    unitText.setText(R.string.Minutes);
            }

            // Reloads from row 0 with the progress dialog, replacing the current rows.
            loadRank(true, true);
        }
    };


    // 赞
    View.OnClickListener goodClickListener = new View.OnClickListener() {

        // Toggles a like for the user whose UID is the clicked view's tag, using method 3129.
        // iGGLX comes from rankType: 3→21, 1→22, 4→23, 2→24, 13→31, and any other rankType sends
        // no iGGLX. The view id decides what is updated when the reply arrives, either a list row
        // (lineGood) or the own-rank panel (lineMeGood); clicks on any other view send nothing.
        @Override
        public void onClick(final View v) {
            StringBuilder params = new StringBuilder().append("method=3129")
                    .append("&guid=").append(activity.getGUID())
                    .append("&sUID=").append(v.getTag().toString());
            if (rankType == 3)
                params.append("&iGGLX=").append(21);
            else if (rankType == 1)
                params.append("&iGGLX=").append(22);
            else if (rankType == 4)
                params.append("&iGGLX=").append(23);
            else if (rankType == 2)
                params.append("&iGGLX=").append(24);
            else if (rankType == 13)//距离
                params.append("&iGGLX=").append(31);
            if (v.getId() == R.id.lineGood) {
                SFAccessQueue.getInstance().setOnJsonCall(activity,
                        params.toString(), "", true, true,
                        new ISFDataListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleGoodResponse((JSONObject) obj);
                            }

                            public void handleGoodResponse(JSONObject jsonObject) {
                                HashMap<String, String> data = null;
                                int i = 0;
                                try {
                                    // Linear search for the row whose UID equals the tag; if the
                                    // list no longer holds it, for example after a reload, i ends
                                    // at the list size and the reply is ignored without a redraw.
                                    for (i = 0; i < rankData.size(); i++) {
                                        data = rankData.get(i);
                                        if (v.getTag().toString()
                                                .equals(data.get("UID")))
                                            break;
                                    }
                                    if (i == rankData.size())
                                        return;
                                    int count;
                                    if (data != null)
                                        count = Integer.parseInt(data
                                                .get("GOOD_COUNT"));
                                    else
                                        count = Integer.parseInt(null);
                                    // Value true means the like is now set, so the count goes up
                                    // by one and GOOD_SELF becomes true; false lowers the count.
                                    // Example: GOOD_COUNT 5 with Value true becomes 6.
                                    if (jsonObject.getBoolean("Value")) {
                                        count++;
                                        data.put("GOOD_SELF", "true");
                                    } else {
                                        count--;
                                        data.put("GOOD_SELF", "false");
                                    }
                                    data.put("GOOD_COUNT", String.valueOf(count));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Redraws after the map update so the row shows the new count and
                                // state; it also runs after a JSONException.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int tCode, String tMsg) {
                                activity.toast(tMsg);
                            }
                        });
            } else if (v.getId() == R.id.lineMeGood) {
                SFAccessQueue.getInstance().setOnJsonCall(activity,
                        params.toString(), "", true, true,
                        new ISFDataListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleGoodResponse((JSONObject) obj);
                            }

                            public void handleGoodResponse(JSONObject jsonObject) {
                                try {
                                    // The panel has no row map, so the current count is read back
                                    // from its own text, which bindSelfRank set from an int.
                                    int count = Integer
                                            .parseInt(meGoodCountText.getText()
                                                    .toString());
                                    // Same toggle rule as for list rows, applied to the panel's
                                    // image and count text.
                                    if (jsonObject.getBoolean("Value")) {
                                        meGoodImage
                                                .setImageResource(R.drawable.good_f);
                                        count++;
                                    } else {
                                        meGoodImage
                                                .setImageResource(R.drawable.good_n);
                                        count--;
                                    }
                                    meGoodCountText.setText(String.valueOf(count));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int tCode, String tMsg) {
                                activity.toast(tMsg);
                            }
                        });
            }
        }
    };
}
