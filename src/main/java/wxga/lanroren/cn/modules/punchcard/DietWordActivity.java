/*
 * Lists one day's diet records, fetched from the server for the date in the "RQ" extra, in a list
 * of six fixed meal groups that stays expanded, and lets the user edit or delete an entry through
 * a popup with a scroll-based quantity picker. loadDietData fills groupedItems, the list shared
 * with DietWordAdapter. A child click builds the popup through showDetailPopup, whose save and
 * delete buttons go through getUrlEditDelectData, which reloads the list on success. The adapter's
 * search views open DietSearchActivity for a result, which can also trigger a reload. refreshed
 * and pointsCount collect what changed and are handed back to the caller by returnResult on the
 * back icon or the back key.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DietWordAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.DietData;
import wxga.lanroren.cn.modules.vipdiet.DietNutritionActivity;
import wxga.lanroren.cn.modules.vipdiet.DietSearchActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 饮食打卡
 */

public class DietWordActivity extends BaseActivity {

    private ExpandableListView expandableList;
    private DietWordAdapter adapter;
    private Context activityContext;
    private DietData dietData;
    /**
     * Holds the server's entries for the day and is replaced by dietData.Value on each load.
     */
    private ArrayList<DietData.DietDataInfo> dietItems = new ArrayList<>();
    /**
     * The adapter was built with this exact list, so loads only clear and refill it and never
     * reassign it; a new list object would leave the adapter showing the old data.
     */
    private ArrayList<DietData.DietDataInfo> groupedItems = new ArrayList<>();

    /**
     * popupView, the three text views and scrollView belong to the most recent popup;
     * showDetailPopup overwrites them on each child click, and the popup's listeners and
     * getUrlEditDelectData act on whatever is stored here when they run.
     */
    private View popupView;
    private TextView quantityText, calorieText, numText;
    private SFHorizontalScrollView scrollView;
    /**
     * Per-unit calories (DWRL) of the entry open in the popup, used by the scroll-stop listener to
     * recompute calories for a new quantity.
     */
    private float caloriesPerUnit;

    /**
     * Also filters onActivityResult, where a parameter with the same name hides this field, hence
     * this.requestCode there.
     */
    private final int requestCode = 2;//跳转到查询界面的编码
    private String date = "";
    /**
     * Latest JFSL value from an edit, delete or search result; together with refreshed it reaches
     * the caller only through returnResult.
     */
    private int pointsCount;
    private boolean refreshed = false;//返回值，是否刷新今日记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_word);
        activityContext = this;

        // Read before loadDietData, which sends it as dtSSRQ; it is also passed to the search
        // screen and put into every edit request.
        date = getIntent().getStringExtra("RQ");
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        // initViews must run first because it creates the adapter and list that loadDietData's
        // callback notifies and expands.
        initViews();
        loadDietData();//获取饮食数据
    }

    @Override//跳转到查询界面并添加数据后返回接收这些数据刷新界面，积分数量等
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests or without extras are ignored, and an isRefresh of false
        // leaves both the list and the refresh flag unchanged.
        if (requestCode == this.requestCode && data != null && data.getExtras() != null) {
            if (data.getExtras().getBoolean("isRefresh", false)) {
                refreshed = true;
                // JFSL falls back to 0 when the extra is absent.
                pointsCount = data.getExtras().getInt("JFSL", 0);
                loadDietData();
            }
        }
    }

    private void initViews() {
        ImageView backImageView = (ImageView) findViewById(R.id.imgBack);
        backImageView.setOnClickListener(backClickListener);
        expandableList = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableList.setGroupIndicator(null);//设置箭头为空
        // The adapter receives groupedItems by reference, plus searchClickListener, which reads
        // the clicked view's tag as the group code String.
        adapter = new DietWordAdapter(activityContext, groupedItems, searchClickListener);
        expandableList.setAdapter(adapter);
        expandableList.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        // Consuming every group click stops groups from collapsing, so with the
                        // expandGroup loop after each load all six groups stay open.
                        return true;
                    }
                });
        expandableList.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // The popup is built first so that popupView already holds the new view
                        // when it is handed to the dialog.
                        showDetailPopup(groupPosition, childPosition);
                        DialogUtil.showFragment(popupView);
                        return false;
                    }
                });
        TextView titleTextView = ((TextView) findViewById(R.id.txtTitle));//标题设置
        titleTextView.setText("膳食打卡");
    }

    //点击子项显示详细饮食信息展示框
    private void showDetailPopup(final int groupPosition, final int childPosition) {
        // A fresh view is inflated on every child click, so no picker position or text carries
        // over from the previous popup.
        popupView = LayoutInflater.from(activityContext).inflate(R.layout.popupwindow_deit, null);
        scrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);

        ImageView closeImageView = (ImageView) popupView.findViewById(R.id.ivClose);//右上角关闭弹窗图标
        SFCircleImageView dietImageView = (SFCircleImageView) popupView.findViewById(R.id.imgMID);//食物图片
        TextView dietNameTextView = (TextView) popupView.findViewById(R.id.tvDietName);//食物名称
        quantityText = (TextView) popupView.findViewById(R.id.tvSSSL);//食用数量
        calorieText = (TextView) popupView.findViewById(R.id.tvSSRL);//热量消耗
        TextView cancelTextView = (TextView) popupView.findViewById(R.id.tvCancel);//删除按钮
        TextView saveTextView = (TextView) popupView.findViewById(R.id.tvSave);//保存按钮
        numText = (TextView) popupView.findViewById(R.id.tvNum);//显示数量
        TextView numberUnitText = (TextView) popupView.findViewById(R.id.tvSLDW);//数量单位
        TextView calorieUnitText = (TextView) popupView.findViewById(R.id.tvRLDW);//热量消耗单位    如：大卡
        Button nutritionBotton = (Button) popupView.findViewById(R.id.btnNutrition);//查看营养按钮
        final int amount = groupedItems.get(groupPosition).Value.get(childPosition).SSSL;
        numberUnitText.setText(groupedItems.get(groupPosition).Value.get(childPosition).SLDW_Text);
        //延时将滑动控件滚动到当前数量对应的刻度位置
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 800 ms later, after onChildClick has shown the popup; the quantity maps to
                // amount * 5 / 10 dp of scroll, so 120 units lands at 60 dp, converted to pixels.
                scrollView.scrollTo((int) SFMobileUtil.dip2px(activityContext, amount * 5f / 10f), 0);
            }
        }, 800);

        //热量四舍五入取整显示
        calorieText.setText(String.valueOf(new BigDecimal(groupedItems.get(groupPosition).Value.get(childPosition).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP)));
        // Both quantity views start at the stored amount; the calorie view above is rounded
        // half-up to a whole number, e.g. 87.5 becomes 88, which keeps it parseable by
        // Integer.parseInt on save.
        quantityText.setText(String.valueOf(amount));
        numText.setText(String.valueOf(amount));
        calorieUnitText.setText("  大卡");
        cancelTextView.setText("删除");

        Glide.with(activityContext.getApplicationContext()).load(Constant.Media_URL + "?id=" + groupedItems.get(groupPosition).Value.get(childPosition).CPTP).asBitmap().into(dietImageView);  //设置图片饮食项目图片
        dietNameTextView.setText(groupedItems.get(groupPosition).Value.get(childPosition).CPMC);//设置获取服务器中的饮食名称
        // Kept in a field because the scroll-stop listener created below reads it after this
        // method has returned.
        caloriesPerUnit = groupedItems.get(groupPosition).Value.get(childPosition).DWRL;//获取每一项食物每单位的卡路里热量

        nutritionBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击跳转到营养查看界面
                Intent intent = new Intent(activityContext, DietNutritionActivity.class);
                // CPID is sent as a String extra next to the food name.
                intent.putExtra("mCPID", String.valueOf(groupedItems.get(groupPosition).Value.get(childPosition).CPID));
                intent.putExtra("mCPMC", groupedItems.get(groupPosition).Value.get(childPosition).CPMC);
                startActivity(intent);
            }
        });
        //点击删除按钮，调用修改饮食信息方法
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击删除按钮，参数0，0
                // Deletion reuses the edit request (method 2093) with a quantity of 0 and calories
                // of 0.
                int sscb = groupedItems.get(groupPosition).SSCB;
                int cpid = groupedItems.get(groupPosition).Value.get(childPosition).CPID;
                String url = "method=2093&guid=" + getGUID() + "&iVer=2&dtSSRQ=" + date + "&iSSCB=" + sscb + "&iCPID=" + cpid + "&iSSSL=" + 0 + "&dblSSRL=" + 0;
                getUrlEditDelectData(url,false);
                // The popup closes at once without waiting for the reply; on success
                // getUrlEditDelectData removes it again and reloads.
                DialogUtil.removeDialog(popupView);//关闭饮食弹出框
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        //滚动滑动控件时改变数量和热量
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only lifting the finger starts the scroller task; returning false leaves the
                // touch to the scroll view so it still scrolls itself.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.startScrollerTask();
                }
                return false;
            }
        });
        scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrollPositon) {
                // Position 0 sets quantity and calories to zero, which the save button then
                // refuses.
                if (scrollPositon == 0) {
                    numText.setText("0");
                    quantityText.setText("0");
                    calorieText.setText("0");
                } else {

                    // This is the inverse of the initial scroll: dp offset / 5 * 10. A 50 dp
                    // offset reads back as 50 / 5 * 10 = 100. Integer.valueOf below needs amountText to be
                    // an integer string.
                    String amountText = String.valueOf(SFMobileUtil.px2dip(activityContext, scrollPositon) / 5 * 10);
                    numText.setText(amountText);
                    quantityText.setText(amountText);
                    // Example: caloriesPerUnit 1.25 and amountText "30" give 37.5, which the
                    // half-up rounding below shows as 38.
                    float calories = caloriesPerUnit * Integer.valueOf(amountText);//每单位食物热量乘以摄入数量
                    // Building the BigDecimal from the float's string and rounding to scale 0
                    // yields an integer string, which the save button parses with
                    // Integer.parseInt.
                    calorieText.setText("" + new BigDecimal("" + calories).setScale(0, BigDecimal.ROUND_HALF_UP));

                }
            }
        });
        //点击保存按钮提交修改
        saveTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Saving is refused with a toast while the quantity text reads "0".
                if (!quantityText.getText().equals(String.valueOf(0))) {
                    int sscb = groupedItems.get(groupPosition).SSCB;
                    int cpid = groupedItems.get(groupPosition).Value.get(childPosition).CPID;
                    // Both values are parsed back from the popup's text views, so the request
                    // carries exactly what the user sees, including the rounded calories.
                    int amount = Integer.parseInt(numText.getText().toString());
                    int calories = Integer.parseInt(calorieText.getText().toString());
                    String url = "method=2093&guid=" + getGUID() + "&iVer=2&dtSSRQ=" + date + "&iSSCB=" + sscb + "&iCPID=" + cpid + "&iSSSL=" + amount + "&dblSSRL=" + calories;
                    getUrlEditDelectData(url,true);//保存
                } else {
                    toast("请输入食用数据");
                }


            }


        });

    }
    //提交修改或删除饮食数据
    public void getUrlEditDelectData(String url, final Boolean isEdit) {
        // Shared by save and delete; isEdit only chooses the success toast, and both callbacks
        // remove the progress dialog shown here.
        DialogUtil.showProgressDialog(activityContext, R.anim.progress_circular, activityContext.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activityContext,url,"",true,true
                ,new ISFDataListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((JSONObject) o);
                    }
                    public void handleResponse(JSONObject retObject) {
                        DialogUtil.removeDialog(activityContext);
                        // loadDietData starts a new request with its own progress dialog, so the
                        // list refreshes after this callback returns.
                        loadDietData();
                        if (isEdit)
                            toast("修改成功");
                        else
                            toast("已成功删除本条记录");
                        DialogUtil.removeDialog(popupView);
                        // Marks the day as changed and keeps the reply's JFSL (0 when absent) for
                        // returnResult.
                        refreshed = true;
                        pointsCount = retObject.optInt("JFSL");
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogUtil.removeDialog(activityContext);
                        toast(msg);
                    }
                });
    }

    //通过网络，加载饮食数据
    private void loadDietData() {
        //获取饮食数据请求参数
        String url = "method=2092&guid=" + getGUID() + "&iVer=2&iGetType=4&dtSSRQ=" + date;

        // Each load shows a progress dialog that the success or the failure callback removes.
        DialogUtil.showProgressDialog(activityContext, R.anim.progress_circular, activityContext.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activityContext, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject retObject) {

                DialogUtil.removeDialog(activityContext);

                Gson gson = new Gson();
                // The whole reply is parsed into DietData; each entry of its Value list carries an
                // SSCB and its own Value child list.
                dietData = gson.fromJson(retObject.toString(), DietData.class);
                // The old dietItems list is emptied before being replaced; groupedItems is emptied
                // in place because the adapter holds that same list.
                if (!dietItems.isEmpty()) dietItems.clear();
                if (!groupedItems.isEmpty()) groupedItems.clear();

                dietItems = dietData.Value;//获取饮食数据
                //先为六个餐别各添加一个空分组
                DietData.DietDataInfo groupInfo1 = new DietData.DietDataInfo();
                // Placeholders fix the order SSCB 1 to 6 and give every group a row even with no
                // records; their Value is left null.
                groupInfo1.SSCB = 1;
                groupInfo1.SSCB_Text = "早餐";
                groupInfo1.Value = null;
                groupedItems.add(groupInfo1);

                DietData.DietDataInfo groupInfo2 = new DietData.DietDataInfo();
                groupInfo2.SSCB = 2;
                groupInfo2.SSCB_Text = "早加餐";
                groupInfo2.Value = null;
                groupedItems.add(groupInfo2);

                DietData.DietDataInfo groupInfo3 = new DietData.DietDataInfo();
                groupInfo3.SSCB = 3;
                groupInfo3.SSCB_Text = "午餐";
                groupInfo3.Value = null;
                groupedItems.add(groupInfo3);

                DietData.DietDataInfo groupInfo4 = new DietData.DietDataInfo();
                groupInfo4.SSCB = 4;
                groupInfo4.SSCB_Text = "午加餐";
                groupInfo4.Value = null;
                groupedItems.add(groupInfo4);

                DietData.DietDataInfo groupInfo5 = new DietData.DietDataInfo();
                groupInfo5.SSCB = 5;
                groupInfo5.SSCB_Text = "晚餐";
                groupInfo5.Value = null;
                groupedItems.add(groupInfo5);

                DietData.DietDataInfo groupInfo6 = new DietData.DietDataInfo();
                groupInfo6.SSCB = 6;
                groupInfo6.SSCB_Text = "晚加餐";
                groupInfo6.Value = null;
                groupedItems.add(groupInfo6);
                //用服务器返回的同一餐别的数据替换对应的空分组
                for (int i = 0; i < groupedItems.size(); i++) {
                    for (int j = 0; j < dietItems.size(); j++) {
                        if (groupedItems.get(i).SSCB == dietItems.get(j).SSCB) {//该位置饮食类别相同
                            groupedItems.remove(i);
                            groupedItems.add(i, dietItems.get(j));//替换

                        }
                    }
                }
                // Notify first so the list knows all six groups before they are expanded.
                adapter.notifyDataSetChanged();
                for (int i = 0; i < groupedItems.size(); i++) {//展开全部分组
                    expandableList.expandGroup(i);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                toast(msg);
                DialogUtil.removeDialog(activityContext);
            }
        });

    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is cast to String and forwarded as the "sscb" extra together with the
            // current date.
            String sscb = (String) v.getTag();
            Intent intent1 = new Intent(activityContext, DietSearchActivity.class);//跳转界面
            intent1.putExtra("sscb", sscb);
            intent1.putExtra("date", date);
            // The answer comes back through onActivityResult with this request code.
            startActivityForResult(intent1, requestCode);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The id check keeps the listener from closing the screen for any view other than the
            // back icon.
            if (view.getId() == R.id.imgBack)
                returnResult();
        }
    };

    private void returnResult() {
        // Reuses the launching intent as the result, adding the refresh flag and latest JFSL, and
        // sends it with RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("isRefresh", refreshed);
        intent.putExtra("JFSL", pointsCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and routed through returnResult, so closing by the back key also sets
        // the result extras.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//普通返回
            returnResult();
            return true;
        }

        // Other keys report as handled only when super consumed them.
        return super.onKeyDown(keyCode, event);
    }

}
