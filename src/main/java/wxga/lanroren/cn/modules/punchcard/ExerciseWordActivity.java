/*
 * Lets the user review, edit and delete one day's text-logged exercises and see that day's step
 * distance and step calories. onCreate reads the date from "RQ", then loads the step data and the
 * exercise list from the server. Every exercise calorie figure is DWRL × stored body weight ×
 * YDSL, rounded half up. Tapping a row opens a popup whose horizontal scroller sets the amount at
 * 5 dp per unit; saving or deleting posts to the server, reloads the list and sets refreshed.
 * Leaving by the back key or the back arrow returns refreshed and the last reward points to the
 * caller.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import wxga.lanroren.cn.adapter.ExerciseWordAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.ExerciseData;
import wxga.lanroren.cn.modules.vipdiet.ExerciseSearchActivity;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 文字运动打卡
 */
public class ExerciseWordActivity extends BaseActivity {
    private Context context;
    private ExerciseData exerciseData;
    private ExerciseWordAdapter adapter;
    /**
     * Step calories rounded half up to whole kcal.
     */
    private int heatValue;
    private TextView heatText;//热量消耗
    /**
     * Read from the preferences key "weight", with 60 when absent. It multiplies every exercise
     * calorie figure and is also passed to the adapter and the search screen.
     */
    private float userWeight;//用户体重
    /**
     * The adapter is given this same list instance, so clearing and refilling it, then calling
     * notifyDataSetChanged, updates the rows.
     */
    private ArrayList<ExerciseData.ExerciseDataInfo> exerciseList = new ArrayList<>();//运动数据列表
    private TextView distanceText;//步行距离
    /**
     * Set only from a refreshing search-screen result and sent back in finishWithResult. It stays
     * 0 when nothing is added.
     */
    private int rewardPoints;//获得的积分数量
    private View popupView;//自定义的Dialog
    private TextView numberView, amountView, calorieView;//份量和扣除的热量
    /**
     * The DWRL of the item open in the popup, reused by the scroll listener to price a new amount.
     */
    private float caloriePerUnit;
    private SFHorizontalScrollView scrollView;
    private View placeholderView = null;
    private TextView exerciseHeatText;//当日运动热量消耗
    private final int defaultType = 1;
    private String date = "";//用户选择的日期yyyy-MM-dd
    /**
     * Set after any successful save, delete or added exercise, and never reset to false within
     * this screen.
     */
    private boolean refreshed = false;//是否更新数据
    private int totalCalories;//累计热量数值
    private ShareUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_word);

        context = this;
        shareUtil = new ShareUtil(context, "WXGAhealth");
        Intent dateIntent = getIntent();
        // This date string goes unchanged into every request and into the search screen's "date"
        // extra.
        date = dateIntent.getStringExtra("RQ");

        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        initViews();
        //加载运动步行数据
        loadStepData();
        //加载运动列表
        loadExerciseList();
    }

    private void initViews() {
        //返回箭头
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        //页面标题
        ((TextView) findViewById(R.id.txtTitle)).setText("运动打卡");

        ListView listOfExercise = (ListView) findViewById(R.id.lvExercise);

        shareUtil = new ShareUtil(context, "WXGAhealth");
        userWeight = shareUtil.getFloatValue("weight", 60);

        ImageView addExercise = (ImageView) findViewById(R.id.imgBtn);
        addExercise.setOnClickListener(clickListener);

        listOfExercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // showExercisePopup builds a new popupView first, and showFragment then displays
                // that view.
                showExercisePopup(position);
                DialogUtil.showFragment(popupView);
            }
        });
        distanceText = (TextView) findViewById(R.id.txtBXJL);
        heatText = (TextView) findViewById(R.id.txtRLXH);
        exerciseHeatText = (TextView) findViewById(R.id.txtYDRLXH);
        adapter = new ExerciseWordAdapter(context, exerciseList, userWeight);
        listOfExercise.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A returning search screen that sets isRefresh reloads the list and keeps its JFSL as
            // rewardPoints, replacing any earlier value.
            if (data.getExtras() != null) {
                //判断是否刷新数据
                boolean isRefresh = data.getExtras().getBoolean("isRefresh", false);
                if (isRefresh) {
                    refreshed = true;
                    rewardPoints = data.getExtras().getInt("JFSL", 0);//获取积分数量
                    loadExerciseList();
                }
            }
        }
    }

    //主动结束当前界面，并返回数据
    private void finishWithResult(){
        // Reusing the launching intent keeps its "RQ" extra, which the calling fragment reads back
        // from the result.
        Intent intent = getIntent();
        intent.putExtra("isRefresh", refreshed);
        intent.putExtra("JFSL", rewardPoints);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult so the caller learns about changes. Other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //弹出份量Dialog
    private void showExercisePopup(int position) {
        // Each tap inflates a fresh popup and rebinds numberView, amountView and calorieView, so
        // the scroll and save listeners read the views of the current popup.
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_exercise, null);
        scrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);//横向滚动布局
        ImageView closeDialog = (ImageView) popupView.findViewById(R.id.ivClose);
        SFCircleImageView imgUrl = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
        TextView exerciseName = (TextView) popupView.findViewById(R.id.tvDietName);
        amountView = (TextView) popupView.findViewById(R.id.tvSSSL);
        calorieView = (TextView) popupView.findViewById(R.id.tvSSRL);
        TextView delete = (TextView) popupView.findViewById(R.id.tvCancel);//删除按钮
        TextView save = (TextView) popupView.findViewById(R.id.tvSave);//保存按钮
        numberView = (TextView) popupView.findViewById(R.id.tvNum);//每次变化刻度长度，数字变化
        TextView unitOfExercise = (TextView) popupView.findViewById(R.id.tvYDDW);//运动单位
        TextView unitOfGrounds = (TextView) popupView.findViewById(R.id.tvSSDW);//大卡

        // The saved amount, which is the starting value for all three numbers in the popup.
        final int count = exerciseList.get(position).YDSL;
        //滚动部分
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo((int) SFMobileUtil.dip2px(context, count * 5.0F), 0);
            }
        }, 800);

        BigDecimal bigDecimal;
        unitOfExercise.setText(exerciseList.get(position).SLDW);
        // For example, DWRL 0.1, weight 60 and YDSL 20 give about 120.000004 in float, which
        // rounds half up to 120.
        bigDecimal = new BigDecimal(exerciseList.get(position).DWRL * userWeight * exerciseList.get(position).YDSL);//使用BigDecimal处理精度问题
        calorieView.setText(String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));//默认显示份量的热量

        amountView.setText(String.valueOf(count));
        numberView.setText(String.valueOf(count));
        unitOfGrounds.setText("  大卡");
        delete.setText("删除");
        Glide.with(context.getApplicationContext()).load(Constant.Media_URL + "?id=" + exerciseList.get(position).ICON).asBitmap().into(imgUrl);
        exerciseName.setText(exerciseList.get(position).YDMC);
        caloriePerUnit = exerciseList.get(position).DWRL;

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting posts an amount and calories of 0 for this YDID on the chosen date.
                // isUpdate false selects the deletion toast.
                String postContent = "method=2103&guid=" + getGUID() + "&iVer=2&dtYDRQ=" + date + "&iYDID="
                        + exerciseList.get(position).YDID + "&iYDSL=" + 0 + "&dblYDRL=" + 0;
                saveRecord(postContent, false);
                DialogUtil.removeDialog(popupView);
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger starts the scroller's task. Returning false lets the
                        // scroller still handle the touch itself.
                        scrollView.startScrollerTask();
                        break;
                }
                return false;
            }
        });
        scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrX) {
                // An offset of 0 sets all three numbers to 0, which the save button then refuses.
                if (scrX == 0) {
                    numberView.setText(String.valueOf(0));
                    amountView.setText(String.valueOf(0));
                    calorieView.setText(String.valueOf(0));
                } else {
                    // Dividing the dp offset by 5 reverses the 5 dp per unit used on open, so a
                    // stop at 100 dp gives 20. The calories then come from caloriePerUnit × 20 ×
                    // weight, rounded half up.
                    String number = String.valueOf(SFMobileUtil.px2dip(context, scrX) / 5);//计算刻度比
                    numberView.setText(number);
                    amountView.setText(number);
                    float calories = caloriePerUnit * Integer.valueOf(number) * userWeight;
                    BigDecimal bigDecimal = new BigDecimal(calories);
                    calorieView.setText(String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));//四舍五入
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is refused while the amount reads 0. Otherwise only the amount is posted,
                // with no calorie value.
                if (!amountView.getText().equals(String.valueOf(0))) {
                    int stopNumber = Integer.parseInt(numberView.getText().toString());
                    String postContent = "method=2103&guid=" + getGUID() + "&iVer=2&dtYDRQ=" + date + "&iYDID="
                            + exerciseList.get(position).YDID + "&iYDSL=" + stopNumber;
                    saveRecord(postContent, true);
                } else {
                    toast("请输入参数");
                }
            }
        });
    }

    /**
     * Save and delete both go through here. On success the popup is removed, the list is reloaded
     * and refreshed is set; on failure the server message is toasted. isUpdate only picks which
     * success toast appears.
     */
    private void saveRecord(String postContent, final Boolean isUpdate) {
        DialogUtil.showProgressDialog(context, R.anim.progress_circular, context.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(context, postContent, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((JSONObject) result);
            }

            public void handleSuccess(JSONObject result) {
                DialogUtil.removeDialog(popupView);
                loadExerciseList();//更新界面列表
                if (isUpdate) toast("修改成功");
                else toast("已成功删除本条记录");
                refreshed = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.removeDialog(context);
                toast(msg);
            }
        });
    }

    //加载运动步行数据
    private void loadStepData() {
        String termStr = "guid=" + getGUID() + "&method=3121&dtCLSJ=" + date + "&iGetType=4";
        SFAccessQueue.getInstance().setOnJsonCall(context, termStr, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((JSONObject) result);
            }

            public void handleSuccess(JSONObject json) {
                boolean result = json.optBoolean("Result");
                if (result) {
                    // BXJL is read as whole metres. Below 1000 it shows rounded metres, so 850
                    // gives "850米". Otherwise it shows kilometres to one place, so 1250 gives
                    // 1.25, then "1.3公里".
                    float distance = json.optInt("BXJL");
                    float calories = (float) json.optDouble("RLXH");

                    if (distance < 1000) {
                        distanceText.setText(new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "米");
                    } else {
                        distanceText.setText(new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "公里");
                    }
                    BigDecimal bigDecimal = new BigDecimal(calories);//使用BigDecimal处理精度问题
                    heatValue = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    heatText.setText(String.valueOf(heatValue));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only failure code 2002 shows a toast. Any other failure leaves the step views as
                // they were.
                if (code == 2002) {
                    toast("您还未上传计步数据");
                }
            }
        });
    }

    //获取运动数据列表(将默认list移除，使用更新后的List)
    private void loadExerciseList() {
        String postContent = "method=2102&guid=" + getGUID() + "&iVer=2&dtYDRQ=" + date + "&iGetType=" + 4;
        DialogUtil.showProgressDialog(context, R.anim.progress_circular, context.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(context, postContent, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((JSONObject) result);
            }

            public void handleSuccess(JSONObject json) {
                DialogUtil.removeDialog(context);
                try {
                    // The list is emptied and refilled in place so that the adapter, which holds
                    // the same list, sees the new rows.
                    if (!exerciseList.isEmpty())//清空原有列表
                        exerciseList.clear();
                    Gson gson = new Gson();
                    exerciseData = gson.fromJson(json.toString(), ExerciseData.class);
                    exerciseList.addAll(exerciseData.Value);

                    BigDecimal bigDecimal;
                    totalCalories = 0;
                    // Each item is rounded before summing. Items of 120.4 and 30.4 kcal therefore
                    // give 150, not the 151 that rounding their sum of 150.8 would give.
                    for (int i = 0; i < exerciseList.size(); i++) {
                        bigDecimal = new BigDecimal(exerciseList.get(i).DWRL * userWeight * exerciseList.get(i).YDSL);//使用BigDecimal处理精度问题
                        totalCalories += bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    }
                    adapter.notifyDataSetChanged();
                    exerciseHeatText.setText(String.valueOf(totalCalories));

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
                DialogUtil.removeDialog(context);
            }
        });
    }

    /**
     * The back arrow returns a result just as the back key does. The add button opens the search
     * screen with the date and weight under request code 1, which onActivityResult handles.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {//返回
                finishWithResult();
            } else if (v.getId() == R.id.imgBtn) {//添加运动Btn
                Intent intent = new Intent(context, ExerciseSearchActivity.class);
                intent.putExtra("date", date);
                intent.putExtra("weight", userWeight);
                startActivityForResult(intent, 1);
            }
        }
    };
}
