/*
 * Shows one day's diet and exercise check-in totals on two fixed tabs, fetches them from the
 * server and pushes the results into the tab fragments. Each fragment registers its own Handler
 * through setHandler. loadPunchData then sends one batched request and delivers the rounded values
 * as Messages to those handlers. So both handlers must be registered before a successful response
 * arrives. A date popup lets the user pick today or an earlier day, and every exit goes through
 * finishWithResult, which hands the isRefresh flag back to the caller.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.fragment.DialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PageAdapter;
import wxga.lanroren.cn.adapter.PunchCardCalendarAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class PunchCardActivity extends BaseActivity {
    private SFNoScrollViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private LinearLayout bgLayout;
    public TextView txtDate;

    /**
     * Set from outside through setIsRefresh and returned to the launching screen as the
     * "isRefresh" extra when this screen closes.
     */
    private boolean isRefresh = false;  //是否需要刷新
    /**
     * A new popup is created on each tap of the date row. The item listener reads its month offset
     * and current day, and both the back key and a successful load dismiss it.
     */
    private PunchCardDatePopup pop = null;
    /**
     * Registered by the diet fragment under index 0; handleResult sends it the diet total.
     */
    private Handler dietHandler = null;
    /**
     * Registered by the exercise fragment under index 1; handleResult sends it the exercise total.
     */
    private Handler exerciseHandler = null;
    private View promptView = null;


    /**
     * The back icon finishes with a result, the header text opens the history screen, and the date
     * row opens the date popup.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finishWithResult();
            } else if (view.getId() == R.id.txtContent) {
                gotoActivity(PunchCardHistoryActivity.class);
            } else if (view.getId() == R.id.rel_Date) {
                pop = new PunchCardDatePopup(PunchCardActivity.this, itemClickListener);
                pop.show();
            }
        }
    };
    /**
     * Only cells between the adapter's start and end positions react; taps outside that range do
     * nothing. In the current month, with current day 15, tapping 10 loads day "10" and tapping 20
     * shows a toast. Earlier months always load and later months always show the toast.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PunchCardCalendarAdapter clAdapter = (PunchCardCalendarAdapter) parent.getAdapter();
            int startPos = clAdapter.getStartPositon();
            int endPos = clAdapter.getEndPosition();

            if ((startPos <= position) && (position <= endPos)) {
                // The cell's text is the day number, and only the day is zero-padded through
                // padTwoDigits, so day 3 becomes "03".
                int day = Integer.parseInt(parent.getItemAtPosition(position).toString());
                if (pop.getMonthOffset() == 0) {
                    if (pop.getCurrentDay() >= day) {
                        loadPunchData(clAdapter.getShowYear() + "-" + clAdapter.getShowMonth() + "-" + pop.padTwoDigits(String.valueOf(day)));
                    } else if (pop.getCurrentDay() < day) {
                        toast("不能提前记录哦!");
                    }
                } else if (pop.getMonthOffset() > 0) {
                    toast("不能提前记录哦!");
                } else if (pop.getMonthOffset() < 0) {
                    //点击上个月的
                    loadPunchData(clAdapter.getShowYear() + "-" + clAdapter.getShowMonth() + "-" + pop.padTwoDigits(String.valueOf(day)));
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punchcard);
        //沉浸式状态栏
        if(StatusBarUtil.getSysType(this)!= 0){
            StatusBarUtil.transparencyBar(PunchCardActivity.this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(PunchCardActivity.this);
        }
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup first and finishes only when none is showing. The key is
        // consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            } else {
                finishWithResult();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        // The "mIndex" extra picks the starting tab and defaults to the first page.
        int index = getIntent().getIntExtra("mIndex", 0);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(onClickListener);
        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        txtContent.setOnClickListener(onClickListener);
        RelativeLayout relDate = (RelativeLayout) findViewById(R.id.rel_Date);
        relDate.setOnClickListener(onClickListener);
        txtDate = (TextView) findViewById(R.id.txtDate);
        bgLayout = (LinearLayout) findViewById(R.id.linearL_bg);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.viewPager);
        // Swiping is off, so tabs change only through showPage.
        viewPager.setNoScroll(true);
        // The list order fixes the indexes: 0 is diet and 1 is exercise. These match the
        // backgrounds in showPage and the indexes used in setHandler.
        DietRecordFragment tab1Fragment = new DietRecordFragment();
        ExerciseRecordFragment tab2Fragment = new ExerciseRecordFragment();
        fragments.add(tab1Fragment);
        fragments.add(tab2Fragment);
        // Holds one empty title per fragment, so the two lists stay the same length.
        titles.add("");
        titles.add("");
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pageAdapter);
        showPage(index);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Nothing is padded here, so day 5 shows as
        // "5", while a date picked from the popup shows "05".
        String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        txtDate.setText(today);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whatever date the header currently shows, so coming back from another screen
        // refreshes the chosen day rather than resetting to today.
        loadPunchData(txtDate.getText().toString());
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }


    /***
     * 保存下handler
     *
     * @param handler
     * @param index
     */
    public void setHandler(Handler handler, int index) {
        // Indexes other than 0 and 1 are ignored.
        switch (index) {
            case 0:
                dietHandler = handler;
                break;
            case 1:
                exerciseHandler = handler;
                break;
        }
    }

    public void showPage(int position) {
        // Jumps without animation. Positions other than 0 or 1 still move the pager but leave the
        // background unchanged.
        viewPager.setCurrentItem(position, false);
        switch (position) {
            case 0:
                bgLayout.setBackgroundResource(R.drawable.bg_foot_daka);
                break;
            case 1:
                bgLayout.setBackgroundResource(R.drawable.bg_sport_daka);
                break;
        }
    }


    private void finishWithResult() {
        // Reuses the launching intent as the result, so its original extras go back along with
        // "isRefresh".
        Intent mIntent = getIntent();
        mIntent.putExtra("isRefresh", isRefresh);
        setResult(RESULT_OK, mIntent);
        finish();
    }


    /***
     * 读取页面打卡的数据
     */
    private void loadPunchData(final String date) {
        // Two requests are joined by "\r\n" into one call. The response array keeps that order:
        // element 0 answers method 2095 for the single day, and element 1 answers method 3121.
        String args = "guid=" + getGUID() + "&method=2095&iVer=2&dtKSRQ=" + date + "&dtJSRQ=" + date + "\r\n" +

                "guid=" + getGUID() + "&method=3121&dtCLSJ=" + date + "&iGetType=4";
        SFAccessQueue.getInstance().setOnJsonCall(this, args, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONArray) obj);


            }

            @Override
            public void onFailure(int errorNo, String strMsg) {

                toast(strMsg);
            }

            public void handleResult(JSONArray arrJson) {
                // The header changes only on success, so a failed load keeps the previously shown
                // date.
                txtDate.setText(date);
                JSONObject mRQ = arrJson.optJSONObject(0);
                JSONObject mXH = arrJson.optJSONObject(1);

                int iRlxhVal = 0;
                // RLXH counts only when the second response reports Result true; otherwise it adds
                // 0.
                if (mXH.optBoolean("Result")) {
                    // Rounds half up to a whole number, for example 249.5 becomes 250.
                    iRlxhVal = new BigDecimal(mXH.optDouble("RLXH")).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                }
                // Messages go out only when the first response succeeds. On failure the fragments
                // keep their previous values.
                if (mRQ.optBoolean("Result")) {

                    Message dietMessage = dietHandler.obtainMessage();
                    // The diet value is sent as a BigDecimal with scale 0, while the exercise value is
                    // sent as an Integer; receivers must cast to match.
                    dietMessage.obj = new BigDecimal(mRQ.optDouble("SSRL", 0)).setScale(0, BigDecimal.ROUND_HALF_UP);
                    Message exerciseMessage = exerciseHandler.obtainMessage();
                    // Exercise value = rounded YDRL + rounded RLXH, e.g. 1800.4 → 1800, plus 250 gives
                    // 2050.
                    exerciseMessage.obj = new BigDecimal(mRQ.optDouble("YDRL", 0)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + iRlxhVal;
                    dietHandler.sendMessage(dietMessage);
                    exerciseHandler.sendMessage(exerciseMessage);
                }

                // The popup closes only after a successful load, so after a failure it stays open
                // for another pick.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
    }

    /**
     * 初始化有提示框的视图
     */
    public void initPromptView(String content) {
        // Inflated with no parent and stored in promptView. Both the OK button and the close icon
        // remove this same view, and each call replaces the previous one.
        promptView = LayoutInflater.from(this).inflate(R.layout.popupmenu_fhp_integral_prompt, null);
        TextView tvTitle = (TextView) promptView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) promptView.findViewById(R.id.tvContent);
        ImageView imgCancel = (ImageView) promptView.findViewById(R.id.imgCancel);

        tvTitle.setText("奖励积分到账通知");

        tvContent.setText(content);
        Button btnYes = (Button) promptView.findViewById(R.id.btnOK);
        btnYes.setText("我知道了");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(promptView);
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogUtil.removeDialog(promptView);
            }
        });
        DialogUtil.showDialog(promptView);
    }


}
