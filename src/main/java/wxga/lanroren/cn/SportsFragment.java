/*
 * Builds the sports tab: a walk/run pager chosen by a radio group, a game list that switches
 * between two server-loaded lists, and entry buttons for games, step menus, a WeChat mini program
 * and two VIP plan screens. When the view is built, and on a resume after a game screen was
 * opened, one batched request fills myGames and runGames. displayedGames, the list given to the
 * adapter, is then refilled from whichever of the two isMyGame selects. Each time the view is
 * built or the fragment is shown again, checkVipStatus starts a chain of requests (VIP status,
 * then height and weight, then plan generation) whose results end up in dietWarning and
 * exerciseWarning. An empty warning lets the matching button open its screen; otherwise the text
 * is shown in a dialog. A single click listener serves every clickable view, including the rows
 * inside the step popup, so it dispatches on view id.
 */
package wxga.lanroren.cn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.adapter.PageAdapter;
import wxga.lanroren.cn.adapter.SportsGameAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.GameItem;
import wxga.lanroren.cn.modules.SRunFragment;
import wxga.lanroren.cn.modules.SWalkFragment;
import wxga.lanroren.cn.modules.game.GameCompanyActivity;
import wxga.lanroren.cn.modules.game.GamePalyActivity;
import wxga.lanroren.cn.modules.vipdiet.VipDietActivity;
import wxga.lanroren.cn.modules.vipmovement.VipExerciseActivity;
import wxga.lanroren.cn.modules.walk.MovementHistoryActivity;
import wxga.lanroren.cn.modules.walk.MovementHonerActivity;
import wxga.lanroren.cn.modules.walk.WalkShareActivity;
import wxga.lanroren.cn.modules.walk.WalkTodayRankActivity;
import wxga.lanroren.cn.sys.SetHealthGoalsActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * @Description: 运动模块
 */
public class SportsFragment extends Fragment {
    /**
     * Host activity, cast once in onCreate. Every network call, toast, dialog and navigation goes
     * through it, and several click branches further cast it to MainActivity to read its WeChat
     * bind flag and step figures.
     */
    private BaseActivity activity;
    private ImageView vermicelliImage, exerciseImage, dietImage;
    private TextView emptyView;
    private RelativeLayout operationLayout, gameLayout;
    private RadioGroup dateTypeGroup, sportTypeGroup;
    private NestedScrollView scrollView;
    private XRecyclerView recyclerView;
    private SportsGameAdapter gameAdapter;
    /**
     * Two request lines joined by \r\n, identical except for bGPBZ=false and then bGPBZ=true.
     * loadGames reads the first answer as myGames and the second as runGames. The string is
     * rebuilt with the current GUID before each load.
     */
    private String requestParams;
    /**
     * Kept parallel to fragments, with the same size and order, for PageAdapter; both entries are
     * empty strings.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private SFNoScrollViewPager viewPager;
    private Fragment walkFragment, runFragment;
    /**
     * orgFlag is only read and never reassigned in this class, so every game list request sends
     * bOrgFlag=false.
     */
    private boolean initialized = false, orgFlag = false;
    /**
     * myGames and runGames hold the last successful parse of each server list. displayedGames is
     * only cleared and refilled in place, never reassigned, and each change is followed by
     * notifyDataSetChanged on the adapter that was built with it.
     */
    private List<GameItem> myGames = new ArrayList<GameItem>();
    private List<GameItem> runGames = new ArrayList<GameItem>();
    private List<GameItem> displayedGames = new ArrayList<GameItem>();
    /**
     * True while the rbMyGame radio is checked. It decides which parsed list loadGames copies into
     * displayedGames, and it is forwarded to the game screen.
     */
    private boolean isMyGame = true;
    /**
     * Empty means the matching button may open its screen; any other text is shown in a dialog
     * instead. They are written by checkVipStatus and the request chain it starts.
     */
    private String dietWarning = "", exerciseWarning = "";
    /**
     * Set after opening a game screen so that the next onResume reloads the lists once.
     */
    private boolean needRefresh = false;
    /**
     * 0 for walk and 1 for run, mirroring the pager page; it is sent to the share screen.
     */
    private int tabPosition = 0;
    private IWXAPI wxApi;
    /**
     * Written by whichever of checkDietData or checkExerciseData answers last. When a reply has
     * Result false, the previous values stay and are tested again.
     */
    private double weight = 0, height = 0;
    /**
     * dietVipOpen and exerciseVipOpen keep their old value when a status reply is neither a
     * success nor ErrCode 3001 or 3002.
     */
    private boolean dietVipOpen = false, exerciseVipOpen = false, pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView, the listeners and the network callbacks all need it.
        activity = (BaseActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports, container, false); // Tab
        //设置沉浸式状态栏
        if (StatusBarUtil.getSysType(activity) != 0) {
            StatusBarUtil.setStatusBarColor(activity, R.color.tranSparent, view);
        }
        //初始化分享控件
        shareApi = UMShareAPI.get(activity);
        // 实例化控件
        dateTypeGroup = view.findViewById(R.id.rdoDateType);
        sportTypeGroup = view.findViewById(R.id.rdoSportType);
        scrollView = view.findViewById(R.id.svMain);
        emptyView = view.findViewById(R.id.tvEmpty);
        // 游戏入口
        gameLayout = view.findViewById(R.id.rlGame);
        // Every clickable view gets the same clickListener, which tells them apart by id.
        gameLayout.setOnClickListener(clickListener);
        /**
         * 游戏列表
         */
        recyclerView = view.findViewById(R.id.recyclerview);
        /**
         * 粉丝圈
         */
        vermicelliImage = view.findViewById(R.id.imgVermicelli);
        vermicelliImage.setOnClickListener(clickListener);
        /**
         * 步数入口
         */
        operationLayout = view.findViewById(R.id.rlOpe);
        operationLayout.setOnClickListener(clickListener);
        /**
         * 运动跟练
         */
        exerciseImage = view.findViewById(R.id.imgExercise);
        exerciseImage.setOnClickListener(clickListener);
        dietImage = view.findViewById(R.id.imgDiet);
        dietImage.setOnClickListener(clickListener);
        viewPager = view.findViewById(R.id.vPager);
        // Swiping is turned off, so the page changes only through sportTypeGroup, which keeps
        // tabPosition in step with the visible page.
        viewPager.setNoScroll(true);
        walkFragment = new SWalkFragment(); // 步行
        runFragment = new SRunFragment(); // 跑步
        // Page index follows insertion order: walk is page 0 and run is page 1, matching
        // tabPosition.
        fragments.add(walkFragment);
        fragments.add(runFragment);
        titles.add("");
        titles.add("");
        // The child fragment manager is used because the pages are nested inside this fragment.
        PageAdapter adapter = new PageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        sportTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two known radios leave both the page and tabPosition
                // unchanged.
                if (sportTypeGroup.getCheckedRadioButtonId() == R.id.rbMyWalk) {
                    tabPosition = 0;
                    // false switches pages without the smooth scroll animation.
                    viewPager.setCurrentItem(0, false);
                } else if (sportTypeGroup.getCheckedRadioButtonId() == R.id.rbMyRun) {
                    tabPosition = 1;
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
        // 设置游戏列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 纵向滑动
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the list content changes only through
        // loadGames and the dateTypeGroup switch.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        // The adapter gets clickListener too. Its R.id.llGame branch parses the clicked view's tag
        // as an index into displayedGames.
        gameAdapter = new SportsGameAdapter(activity, displayedGames, clickListener);
        recyclerView.setAdapter(gameAdapter);
        recyclerView.setEmptyView(emptyView);
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab switch makes no request. The chosen cached list is copied into
                // displayedGames and the adapter is told to redraw; the isEmpty guard only skips
                // clearing a list that is already empty.
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbMyGame) {
                    isMyGame = true;
                    if (!displayedGames.isEmpty()) {
                        displayedGames.clear();
                    }
                    displayedGames.addAll(myGames);
                    gameAdapter.notifyDataSetChanged();
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbRunGame) {
                    isMyGame = false;
                    if (!displayedGames.isEmpty()) {
                        displayedGames.clear();
                    }
                    displayedGames.addAll(runGames);
                    gameAdapter.notifyDataSetChanged();
                }
            }
        });
        // 加载数据
        requestParams = "method=3101&guid=" + activity.getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=false\r\n"
                + "method=3101&guid=" + activity.getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=true";
        // The game lists and the VIP status are requested each time the view is built. The game
        // request sends both lines in one call, and loadGames expects a two-element array back.
        loadGames("", requestParams);
        checkVipStatus();
        return view;
    }

    /**
     * 切换Fragment
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment becomes visible again, the page scrolls back to the top and VIP status
        // is rechecked, which recomputes both warnings. Hiding only logs.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            scrollView.scrollTo(0, 0);
            checkVipStatus();
        }
        Log.i("TAG", "Sports onHiddenChanged:" + hidden);
    }

    /**
     * SportsFragment focused.
     */
    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is set only by the game entry and game row clicks, so only a return from
        // those screens reloads the lists.
        if (needRefresh) {
            // 加载数据
            requestParams = "method=3101&guid=" + activity.getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=false\r\n"
                    + "method=3101&guid=" + activity.getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=true";
            loadGames("", requestParams);
            // The flag is cleared as soon as the request starts, not when it ends, so a failed
            // reload is not retried on the next resume.
            needRefresh = false;
        }
        Log.i("TAG", "Sports onResume");
    }

    // 监听事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rlGame) { // 赛事首页
                // Setting needRefresh makes the next onResume reload both game lists.
                activity.gotoActivityWithAuth(GameCompanyActivity.class, null);
                needRefresh = true;
            } else if (view.getId() == R.id.imgVermicelli) { // 粉丝圈
                // iWXBind on MainActivity decides the path. When it is set, the mini program opens
                // directly; otherwise a dialog appears whose confirm button starts the Umeng
                // WeChat authorization handled by authListener.
                if (((MainActivity) activity).iWXBind) {
                    launchMiniProgram();
                } else {
                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提醒", "首次进入粉丝圈，须绑定微信号",
                            false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    DialogUtil.removeDialog(activity);
                                    // authListener sends the returned openid and access_token to
                                    // the server. When that call succeeds, it launches the mini
                                    // program and sets iWXBind.
                                    shareApi.doOauthVerify(activity,  SHARE_MEDIA.WEIXIN, authListener);
                                }

                                @Override
                                public void onNegativeClick() {
                                    DialogUtil.removeDialog(activity);
                                }
                            });
                }
            } else if (view.getId() == R.id.llGame) {
                Intent intent = new Intent(activity, GamePalyActivity.class);
                // The view's tag is parsed as an int position into displayedGames, and iBSID and
                // iBSZT come from the item at that position. bOrgFlag is passed as true here, and
                // isMyGame tells the game screen which list the row came from.
                intent.putExtra("iBSID", displayedGames.get(Integer.parseInt(view.getTag().toString())).getiBSID());
                intent.putExtra("iBSZT", displayedGames.get(Integer.parseInt(view.getTag().toString())).getiBSZT());
                intent.putExtra("isMyGame", isMyGame);
                intent.putExtra("bOrgFlag", true);
                intent.putExtra("bGameActivity", true);
                startActivity(intent);
                // As with the game entry, coming back from this screen triggers one reload in
                // onResume.
                needRefresh = true;
            } else if (view.getId() == R.id.imgExercise) {
                // An empty exerciseWarning means the VIP and profile checks left nothing to
                // report. Otherwise the stored text is shown in a dialog whose buttons both just
                // close it.
                if (exerciseWarning.isEmpty()) {
                    activity.gotoActivity(VipExerciseActivity.class);
                    // The analytics event is recorded only when the screen actually opens.
                    MobclickAgent.onEvent(activity, "Home_MovementPlan");
                } else {
                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提醒", exerciseWarning, false, true,
                            false, new AlertDialogFragment.DialogOnClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    DialogUtil.removeDialog(activity);
                                }

                                @Override
                                public void onNegativeClick() {
                                    DialogUtil.removeDialog(activity);
                                }
                            });
                }

            } else if (view.getId() == R.id.imgDiet) {
                // Same gate as the exercise button, using dietWarning.
                if (dietWarning.isEmpty()) {
                    Intent intent = new Intent(activity, VipDietActivity.class);
                    // Today's date, formatted as zero-padded year-month-day, is passed as dtCJRQ.
                    intent.putExtra("dtCJRQ", SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
                    startActivity(intent);
                    MobclickAgent.onEvent(activity, "Home_MealPlan");
                } else {
                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提醒", dietWarning, false, true, false,
                            new AlertDialogFragment.DialogOnClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    DialogUtil.removeDialog(activity);
                                }

                                @Override
                                public void onNegativeClick() {
                                    DialogUtil.removeDialog(activity);
                                }
                            });
                }

            } else if (view.getId() == R.id.rlOpe) {
                // The menu is inflated fresh on every tap with no parent. Each open builds a new
                // popup and new listeners, and the new window replaces the reference held in
                // popupWindow.
                View walkView = LayoutInflater.from(activity).inflate(R.layout.item_menu_walk, null);
                LinearLayout mRankLayout = walkView.findViewById(R.id.lineWalkRank);
                LinearLayout mHistoryLayout = walkView.findViewById(R.id.linearL_Sport_History);
                LinearLayout mHonerLayout = walkView.findViewById(R.id.lineWalkHoner);
                LinearLayout mShareLayout = walkView.findViewById(R.id.lineWalkShare);
                LinearLayout mStepCounterLayout = walkView.findViewById(R.id.lineWalkStepCounter);
                // The menu rows share clickListener, so their clicks land in the branches below.
                // Each of those branches dismisses popupWindow after navigating.
                mShareLayout.setOnClickListener(clickListener);
                mRankLayout.setOnClickListener(clickListener);
                mHistoryLayout.setOnClickListener(clickListener);
                mHonerLayout.setOnClickListener(clickListener);
                mStepCounterLayout.setOnClickListener(clickListener);
                int r = walkView.findViewById(R.id.pop_layout).getTop();
                popupWindow = new SFPopupWindow(activity, walkView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, r);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable, even one with no bitmap, is what lets outside touches
                // dismiss a PopupWindow on older Android versions; setOutsideTouchable alone does
                // not.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Anchored to the rlOpe view looked up on the activity. It is shifted 20dp to the
                // left, converted to pixels for the screen density.
                popupWindow.showAsDropDown(activity.findViewById(R.id.rlOpe),
                        (int) SFMobileUtil.dip2px(activity, -20), 0);
            } else if (view.getId() == R.id.lineWalkRank) { // 步行排行
                activity.gotoActivity(WalkTodayRankActivity.class);
                popupWindow.dismiss();
            } else if (view.getId() == R.id.linearL_Sport_History) { // 运动史
                activity.gotoActivity(MovementHistoryActivity.class);
                popupWindow.dismiss();
            } else if (view.getId() == R.id.lineWalkHoner) { // 运动荣誉
                activity.gotoActivity(MovementHonerActivity.class);
                popupWindow.dismiss();
            } else if (view.getId() == R.id.lineWalkShare) { // 运动分享
                // The share screen receives the active pager tab plus both the walk and the run
                // figures that MainActivity holds.
                Intent intent = new Intent(activity, WalkShareActivity.class);
                intent.putExtra("iTabPosition", tabPosition);
                intent.putExtra("sWStep", ((MainActivity) activity).sWStep);
                intent.putExtra("sWDistance", ((MainActivity) activity).sWDistance);
                intent.putExtra("sWCalorie", ((MainActivity) activity).sWCalorie);
                intent.putExtra("sRStep", ((MainActivity) activity).sRStep);
                intent.putExtra("sRPace", ((MainActivity) activity).sRPace);
                intent.putExtra("sRCalorie", ((MainActivity) activity).sRCalorie);
                intent.putExtra("sRDuration", ((MainActivity) activity).sRDuration);
                activity.startActivity(intent);
                popupWindow.dismiss();
            } else if (view.getId() == R.id.lineWalkStepCounter) {

                activity.gotoActivity(SetHealthGoalsActivity.class);
                popupWindow.dismiss();
            }
        }
    };

    // 加载游戏列表
    private void loadGames(final String requestID, final String params) {
        // The batched params go through the shared SFAccessQueue. A two-line request is handled
        // here as a JSONArray with one object per line, in line order.
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object result) {
                parseGames((JSONArray) result);
            }

            // Index 0 fills myGames and index 1 fills runGames. displayedGames is emptied first,
            // so a failed or empty answer for the selected tab leaves the list empty. A list whose
            // Result is false keeps its previous cache, and the server's Message is toasted.
            public void parseGames(JSONArray array) {
                try {
                    JSONObject myObj = array.getJSONObject(0);
                    JSONObject runObj = array.getJSONObject(1);
                    if (!displayedGames.isEmpty()) {
                        displayedGames.clear();
                        gameAdapter.notifyDataSetChanged();
                    }
                    if (myObj.getBoolean("Result")) {
                        if (!myGames.isEmpty()) {
                            myGames.clear();
                        }
                        JSONArray ary = myObj.getJSONArray("Value");
                        // An empty Value array leaves myGames empty, so this tab then shows the
                        // empty view.
                        if (ary != null && ary.length() > 0) {
                            for (int i = 0; i < ary.length(); i++) {
                                GameItem item = new GameItem();
                                JSONObject obj = ary.getJSONObject(i);
                                // Missing fields fall back to defaults: false for flags, 0 for
                                // counts and ids, 1 for BSLX and BSZT, and empty strings for text.
                                item.setbSELF(obj.optBoolean("SELF", false));
                                item.setbGFBZ(obj.optBoolean("GFBZ", false));
                                item.setbRunGame(obj.optBoolean("bRunGame", false));
                                item.setiBSID(obj.optInt("BSID", 0));
                                item.setiZJF(obj.optInt("ZJF", 0));
                                item.setiCJRS(obj.optInt("CJRS", 0));
                                item.setiBSLX(obj.optInt("BSLX", 1));
                                item.setiBSZT(obj.optInt("BSZT", 1));
                                item.setiRSXZ(obj.optInt("RSXZ", 0));
                                item.setsKSRQ(obj.optString("KSRQ", ""));
                                item.setsJSRQ(obj.optString("JSRQ", ""));
                                item.setsBSMC(obj.optString("BSMC", ""));
                                item.setsSJSM(obj.optString("SJSM", ""));
                                item.setsFQKHNC(obj.optString("FQKHNC", ""));
                                item.setsBSJJ(obj.optString("BSJJ", ""));
                                item.setsPHOTO(obj.optString("PHOTO", ""));
                                myGames.add(item);
                            }
                        }
                        // Only the selected tab's list is copied in. The other stays cached until
                        // dateTypeGroup switches to it.
                        if (isMyGame) {
                            displayedGames.addAll(myGames);
                            gameAdapter.notifyDataSetChanged();
                        }
                    } else {
                        activity.toast(myObj.getString("Message"));
                    }
                    if (runObj.getBoolean("Result")) {
                        if (!runGames.isEmpty()) {
                            runGames.clear();
                        }
                        JSONArray ary = runObj.getJSONArray("Value");
                        if (ary != null && ary.length() > 0) {
                            for (int i = 0; i < ary.length(); i++) {
                                GameItem item = new GameItem();
                                JSONObject obj = ary.getJSONObject(i);
                                item.setbSELF(obj.optBoolean("SELF", false));
                                item.setbGFBZ(obj.optBoolean("GFBZ", false));
                                // This loop differs from the first in two places: bRunGame
                                // defaults to true, and the photo comes from FQICON instead of
                                // PHOTO.
                                item.setbRunGame(obj.optBoolean("bRunGame", true));
                                item.setiBSID(obj.optInt("BSID", 0));
                                item.setiZJF(obj.optInt("ZJF", 0));
                                item.setiCJRS(obj.optInt("CJRS", 0));
                                item.setiBSLX(obj.optInt("BSLX", 1));
                                item.setiBSZT(obj.optInt("BSZT", 1));
                                item.setiRSXZ(obj.optInt("RSXZ", 0));
                                item.setsKSRQ(obj.optString("KSRQ", ""));
                                item.setsJSRQ(obj.optString("JSRQ", ""));
                                item.setsBSMC(obj.optString("BSMC", ""));
                                item.setsSJSM(obj.optString("SJSM", ""));
                                item.setsFQKHNC(obj.optString("FQKHNC", ""));
                                item.setsBSJJ(obj.optString("BSJJ", ""));
                                item.setsPHOTO(obj.optString("FQICON", ""));
                                runGames.add(item);
                            }
                        }
                        if (!isMyGame) {
                            displayedGames.addAll(runGames);
                            gameAdapter.notifyDataSetChanged();
                        }
                    } else {
                        activity.toast(runObj.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.toast(R.string.Load_Error);
                } finally {
                    // The finally block scrolls back to the top on success and on error alike.
                    scrollView.scrollTo(0, 0);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // On failure, the cached lists keep their old content; displayedGames is left
                // unchanged too.
                activity.toast(errMsg);
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * 获取身身高体重数据
     */
    private void checkDietData() {
        // Fetches the stored height and weight. Only checkVipStatus calls it, and only when the
        // diet service is open.
        String params = "method=2012&guid=" + activity.getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object result) {
                handleDietInfo((JSONObject) result);
            }

            public void handleDietInfo(JSONObject jObj) {
                // The warning is cleared before anything is parsed. If getBoolean or getJSONObject
                // then throws, it stays empty and the diet button opens the screen.
                dietWarning = "";
                try {
                    if (jObj.getBoolean("Result")) {
                        jObj = jObj.getJSONObject("Value");
                        weight = jObj.optDouble("WEI", 0); // 体重
                        height = jObj.optDouble("HEI", 0); // 身高
                    }
                    // The joined field names only decide emptiness, because any missing value
                    // replaces the text with the fixed profile message below. Example: WEI 65 with
                    // HEI 0 makes the warning non-empty, so requestDietPlan is skipped.
                    if (height == 0) {
                        dietWarning = dietWarning + (dietWarning.isEmpty() ? dietWarning : ",") + "身高";
                    }
                    if (weight == 0) {
                        dietWarning = dietWarning + (dietWarning.isEmpty() ? dietWarning : ",") + "体重";
                    }
                    // With both values non-zero the warning stays empty and today's plan request
                    // is sent.
                    if (dietWarning.isEmpty()) {
                        requestDietPlan();
                    } else {
                        dietWarning = "请到'我的'资料中补全身高体重数据，我们将在您的数据完善后开始为您推送膳食方案。";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                activity.toast(errMsg);
            }
        });
    }

    /**
     * 生成膳食方案
     */
    private void requestDietPlan() {
        // Asks for today's diet plan; only its failure path changes any state.
        String params = "method=3810&iType=1&guid=" + activity.getGUID() + "&dtRQ="
                + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object result) {
                // A successful reply changes no field, so dietWarning keeps the empty value set by
                // checkDietData.
                handleDietPlan((JSONObject) result);
            }

            public void handleDietPlan(JSONObject jObj) {
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // Code 2002 stores a next-day notice as the warning, so the button shows that
                // notice instead of opening. Any other failure only toasts and leaves the warning
                // empty.
                if (code == 2002) {
                    dietWarning = "我们将在次日开始为您推送膳食方案";
                } else {
                    activity.toast(errMsg);
                }
            }
        });
    }

    /**
     * 获取身身高体重数据
     */
    private void checkExerciseData() {
        // Same profile request as checkDietData, but it feeds exerciseWarning. When both services
        // are open, the two requests may both be in flight, and both write weight and height.
        String params = "method=2012&guid=" + activity.getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object result) {
                handleExerciseInfo((JSONObject) result);
            }

            public void handleExerciseInfo(JSONObject jObj) {
                // Cleared first for the same reason as in checkDietData: a JSONException leaves it
                // empty.
                exerciseWarning = "";
                try {
                    if (jObj.getBoolean("Result")) {
                        jObj = jObj.getJSONObject("Value");
                        weight = jObj.optDouble("WEI", 0); // 体重
                        height = jObj.optDouble("HEI", 0); // 身高
                    }
                    // As with diet, any zero value makes the warning non-empty; it is then
                    // replaced by the fixed exercise-profile message.
                    if (height == 0) {
                        exerciseWarning = exerciseWarning + (exerciseWarning.isEmpty() ? exerciseWarning : ",") + "身高";
                    }
                    if (weight == 0) {
                        exerciseWarning = exerciseWarning + (exerciseWarning.isEmpty() ? exerciseWarning : ",") + "体重";
                    }
                    if (exerciseWarning.isEmpty()) {
                        // Both values present, so today's exercise plan is requested.
                        requestExercisePlan();
                    } else {
                        exerciseWarning = "请到'我的'资料中补全身高体重数据，我们将在您的数据完善后开始为您推送运动方案。";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                activity.toast(errMsg);
            }
        });
    }


    /**
     * 生成运动跟练方案
     */
    private void requestExercisePlan() {
        // Sends today's date as dtCJRQ, where the diet request uses dtRQ.
        String params = "method=3821&guid=" + activity.getGUID() + "&dtCJRQ="
                + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object result) {
                // A successful reply changes no field, so exerciseWarning stays empty.
                handleExercisePlan((JSONObject) result);
            }

            public void handleExercisePlan(JSONObject jObj) {
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // Code 2002 becomes a next-day notice stored in exerciseWarning; any other failure
                // only toasts.
                if (code == 2002) {
                    exerciseWarning = "我们将在次日开始为您推送运动方案";
                } else {
                    activity.toast(errMsg);
                }
            }
        });
    }

    /**
     * 触发绑定授权后的微信粉丝圈
     */
    private void launchMiniProgram() {
        // A new API object is created and registered with the app id string on every launch.
        wxApi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");// 将该app注册到微信
        // If the WeChat app is not installed, nothing is sent and a hint is toasted.
        if (!wxApi.isWXAppInstalled()) {
            activity.toast(R.string.Walk_WX_TiShi);
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ID_PLACEHOLDER"; // 填小程序原始id
        // 跳转的小程序上对应页面的路径，include path & query
        req.path = "";
        // Opens the release build of the mini program named by req.userName.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }


    /**
     * 获取服务会员状态
     */
    private void checkVipStatus() {
        String params = "method=3713&iCJLB=12&guid=" + activity.getGUID() + "\r\n"
                + "method=3713&iCJLB=22&guid=" + activity.getGUID();
        // Two status lines go in one call, iCJLB=12 and then iCJLB=22. parseVipStatus reads the
        // first answer as the diet service and the second as the exercise service.
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object result) {
                parseVipStatus((JSONArray) result);
            }

            // A success sets the flag open, and ErrCode 3001 or 3002 sets it closed. Any other
            // failure leaves the flag as an earlier call left it. Example: if diet succeeded last
            // time and now returns Result false with an unlisted ErrCode, dietVipOpen stays true
            // and checkDietData runs again.
            public void parseVipStatus(JSONArray array) {
                try {
                    JSONObject dietObj = array.getJSONObject(0);
                    JSONObject exerciseObj = array.getJSONObject(1);
                    if (dietObj.getBoolean("Result")) {
                        dietWarning = "";
                        dietVipOpen = true;
                    } else if (dietObj.optInt("ErrCode") == 3002) {
                        dietWarning = "";
                        dietVipOpen = false;
                    } else if (dietObj.optInt("ErrCode") == 3001) {
                        dietWarning = "";
                        dietVipOpen = false;
                    }
                    if (exerciseObj.getBoolean("Result")) {
                        exerciseWarning = "";
                        exerciseVipOpen = true;
                    } else if (exerciseObj.optInt("ErrCode") == 3002) {
                        exerciseWarning = "";
                        exerciseVipOpen = false;
                    } else if (exerciseObj.optInt("ErrCode") == 3001) {
                        exerciseWarning = "";
                        exerciseVipOpen = false;
                    }
                    // An open service starts the profile check, which sets the warning again when
                    // its reply arrives. A closed service gets the not-a-VIP message at once.
                    if (dietVipOpen) {
                        checkDietData();
                    } else {
                        dietWarning = "您尚未开通VIP服务!";
                    }
                    if (exerciseVipOpen) {
                        checkExerciseData();
                    } else {
                        exerciseWarning = "您尚未开通VIP服务!";
                    }
                } catch (JSONException e) {
                    // A JSONException stops processing at that point; fields already assigned keep
                    // their new values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                activity.toast(errMsg);
            }
        });
    }


    /***********************************************
     * 第三方平台授权登录（友盟）
     *******************************************/
    private SFPopupWindow popupWindow;
    /**
     * Obtained in onCreateView and used by the fan-circle dialog to start WeChat authorization.
     */
    private UMShareAPI shareApi = null;
    /**
     * Receives the result of doOauthVerify. Completion with data sends a bind request under a
     * progress dialog. Errors and cancellation only toast.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //开始授权
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            //授权成功
            if (map != null) {
                DialogUtil.showProgressDialog(activity, R.anim.progress_circular, activity.getResources().getString(R.string.Loading));
                // openid and access_token are concatenated into the query string as returned; a
                // missing key appears as the text null.
                SFAccessQueue.getInstance().setOnJsonCall(activity, "method=2002&guid=" + activity.getGUID()
                        + "&iYZLB=8&openid=" + map.get("openid") + "&access_token=" +
                        map.get("access_token"), "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleBindResult((JSONObject) result);
                    }

                    public void handleBindResult(JSONObject jsonObject) {
                        // Any onSuccess is treated as a completed bind: the dialog closes, the
                        // mini program launches and iWXBind is set, so later taps skip the bind
                        // dialog.
                        DialogUtil.removeDialog(activity);
                        launchMiniProgram();
                        ((MainActivity) activity).iWXBind = true;
                    }

                    @Override
                    public void onFailure(int code, String errrMsg) {
                        // On failure iWXBind is left unchanged, so an unbound user sees the bind
                        // dialog again on the next tap.
                        DialogUtil.removeDialog(activity);
                        activity.toast(errrMsg);
                    }
                });
            } else {
                activity.toast("没有获取到微信返回的信息");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            //失败
            activity.toast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            //取消
            activity.toast("授权取消");
        }
    };
}
