/*
 * Shows one day's exercise plan. It first fetches the user's height and weight, and only when both
 * are nonzero does it request the plan for the held date and the second card list. The date lives
 * in a shared Calendar: the arrow buttons shift it by one day, the history screen may replace it,
 * and each day response stores dailyData and resets the Calendar to the returned CJRQ. The day
 * response feeds the lock icons, the target rows chosen by exerciseType and the first card
 * carousel, while the separate method 3822 response feeds the second carousel. The completion
 * button is enabled only once both dailyData and historyData are set, and submitting sends the ids
 * from both card lists plus the current target.
 */
package wxga.lanroren.cn.modules.vipmovement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.cardgallery.CardScaleHelper;
import cn.lanroren.control.cardgallery.ICurrentItemChanged;
import cn.lanroren.control.cardgallery.SpeedRecyclerView;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.VipExerciseCardAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.CardGifItem;
import wxga.lanroren.cn.modules.punchcard.PunchCardActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * VIP运动方案
 */
public class VipExerciseActivity extends BaseActivity{

    /**
     * Views bound once in initViews; the target, card and history texts are rewritten on every day
     * load, card change or exercise type change.
     */
    private TextView taskDateText, dateText, emptyText, target1LabelText, target1ValueText, target2LabelText,
        target2ValueText, target3ValueText, leftCardNoteText, leftCardCountText, leftCardNumText, leftCardSetText,
        historyNoteText, historyDurationText, historySetText;
    /**
     * The three lock images are shown or hidden by updateLockIcons from the YDJD value;
     * punchCardButton opens the punch card screen.
     */
    private ImageView lockImage1, lockImage2, lockImage3, punchCardButton;
    private TextView taskStatusText;
    /**
     * Starts disabled in initViews and is enabled by whichever of the day load and the 3822 load
     * finishes second.
     */
    private Button completionButton;
    private LinearLayout dataLayout;
    private VipExerciseCardAdapter leftCardAdapter;
    private VipExerciseCardAdapter historyAdapter;

    /**
     * Date of the plan on screen. It is created in onCreate, shifted by loadTaskOfDay before each
     * request and reset from each successful response, so every later request reads from it.
     */
    private Calendar calendar = null;
    /**
     * Last successful method 3821 response, null until one arrives; showTargetsForType and
     * submitCompletion read it directly, so they assume a day has loaded.
     */
    private JSONObject dailyData = null;
    /**
     * Set only when a 3822 response has Result true.
     */
    private JSONObject historyData = null;
    //锻炼方式key值
    private final int firstType = 1;
    private final int secondType = 2;

    //体重，体高
    private double weight = 0.0, height = 0.0;
    //运动方式:1健走运动，2跑步运动，3骑行运动
    private int exerciseType = 1;
    //体育运动目标，动作ID
    private int exerciseId;
    /**
     * Comma-joined YDID values of each card list, sent as iLLID and iLSID; for example three cards
     * with ids 5, 8 and 9 give 5,8,9.
     */
    private String leftCardIds = "", historyCardIds = "";
    /**
     * The YYYD array of the loaded day; entries 0, 1 and 2 are read for exercise types 1, 2 and 3.
     */
    private JSONArray exerciseTargets;
    private int targetCount;
    private CardScaleHelper leftCardHelper = null, historyCardHelper = null;
    /**
     * Final lists handed to the adapters; they are cleared and refilled in place before
     * notifyDataSetChanged and are never replaced.
     */
    final List<CardGifItem> leftCards = new ArrayList<>(), historyCards = new ArrayList<>();
    /**
     * Last position reported by the left carousel, kept so fillLeftCards can show the same set
     * after a reload.
     */
    private int leftCardPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_vip_exercise);
        // Status bar styling is applied only when getSysType returns non-zero.
        if(StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Views must be bound before checkProfileData, because its callbacks write into them.
        initViews();

        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        //若有传入日期，则使用该日期
        if(intent.hasExtra("YDRQ")){
            calendar.setTime(SFDateUtil.getDateByFormat(intent.getStringExtra("YDRQ"), "yyyy-MM-dd"));
        }
        // Every other load starts from this request's callback.
        checkProfileData();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // Both helpers are created in initViews, which onCreate calls first, and they are released
        // before the superclass teardown.
        leftCardHelper.destoryCardScaleHelper();
        historyCardHelper.destoryCardScaleHelper();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match clickListener: 1 is the history screen, 2 is the exercise type
        // selection screen.
        switch (requestCode){
            case 1:
                // No data comes back when that screen closes without setting a result.
                if(data == null){
                    break;
                }
                Bundle bundle = data.getExtras();
                boolean refresh = bundle.getBoolean("IsRefresh", false);
                // Only when IsRefresh is true does YDRQ replace the date; loadTaskOfDay(0) then
                // requests exactly that day without shifting it.
                if(refresh){
                    calendar.setTime(SFDateUtil.getDateByFormat(bundle.getString("YDRQ"),"yyyy-MM-dd"));
                    loadTaskOfDay(0);
                }
                break;
            case 2:
                // Only result code 2 is applied. The new YDFS value just picks another YYYD entry
                // to show, so no new request is sent.
                if(resultCode == 2){
                    exerciseType = data.getExtras().getInt("YDFS");
                    showTargetsForType();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view, routes all clicks through the one clickListener and builds two horizontal
     * card carousels that share the same setup.
     */
    private void initViews(){
        findViewById(R.id.imgBack).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.txtTitle)).setText(R.string.vip_exercise);
        TextView rightTextView = findViewById(R.id.txtContent);
        rightTextView.setText(R.string.TJLS);
        rightTextView.setOnClickListener(clickListener);
        taskDateText = findViewById(R.id.txtVipTaskDate);
        taskStatusText = findViewById(R.id.txtTaskCompletionStatus);
        findViewById(R.id.imgVipLeft).setOnClickListener(clickListener);
        findViewById(R.id.imgVipRight).setOnClickListener(clickListener);
        completionButton = findViewById(R.id.btnCompletion);
        completionButton.setOnClickListener(clickListener);
        // Stays disabled until both the day and the 3822 data are present.
        completionButton.setEnabled(false);
        lockImage1 = findViewById(R.id.imgLock1);
        lockImage2 = findViewById(R.id.imgLock2);
        lockImage3 = findViewById(R.id.imgLock3);
        punchCardButton = findViewById(R.id.imgYDDK);
        punchCardButton.setOnClickListener(clickListener);

        dateText = findViewById(R.id.txtVipDate);
        emptyText = findViewById(R.id.txtEmpty);
        dataLayout = findViewById(R.id.linearL_Data);
        target1LabelText = findViewById(R.id.txt_target1);
        target1ValueText = findViewById(R.id.txt_target1_value);
        target2LabelText = findViewById(R.id.txt_target2);
        target2ValueText = findViewById(R.id.txt_target2_value);
        target3ValueText = findViewById(R.id.txt_target3_value);
        findViewById(R.id.btnSelYDFS).setOnClickListener(clickListener);

        leftCardNoteText = findViewById(R.id.txtLLZYSX);
        leftCardCountText = findViewById(R.id.txtLLYDYDL);
        leftCardNumText = findViewById(R.id.txtLLYDRLXH);
        leftCardSetText = findViewById(R.id.txtLLYDNum);
        SpeedRecyclerView leftCardsRecycler = findViewById(R.id.recyclerViewLL);
        //设置滑动速度
        leftCardsRecycler.setflingScale(0.6f);
        leftCardsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,
            false));
        // The helper is passed to the adapter as well as attached to the RecyclerView, so both
        // work with the same instance.
        leftCardHelper = new CardScaleHelper();
        leftCardAdapter = new VipExerciseCardAdapter(this, leftCards, leftCardHelper);
        leftCardsRecycler.setAdapter(leftCardAdapter);
        // Keeps leftCardPosition in step with the visible card. The size check covers a callback
        // that fires before any cards have loaded.
        leftCardHelper.addCurrentItemChanged(new ICurrentItemChanged(){
            @Override
            public void onCurrentItemChange(int position){
                leftCardPosition = position;
                if(leftCards.size() > 0){
                    // The displayed set number is one-based: position 0 reads as the first of
                    // three.
                    leftCardSetText.setText("第" + (position + 1) + "套/共3套");
                    leftCardCountText.setText(leftCards.get(position).getsYDL() + "次");
                    leftCardNoteText.setText(leftCards.get(position).getsZYSX());
                }
            }
        });
        leftCardHelper.attachToRecyclerView(leftCardsRecycler);
        leftCardHelper.Carousel(3000);

        historyNoteText = findViewById(R.id.txtLSZYSX);
        historyDurationText = findViewById(R.id.txtLSYDYDL);
        historySetText = findViewById(R.id.txtLSYDNum);
        SpeedRecyclerView historyCardsRecycler = findViewById(R.id.recyclerViewLS);
        //设置滑动速度
        historyCardsRecycler.setflingScale(0.6f);
        historyCardsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,
            false));
        historyCardHelper = new CardScaleHelper();
        historyAdapter = new VipExerciseCardAdapter(this, historyCards, historyCardHelper);
        historyCardsRecycler.setAdapter(historyAdapter);
        // Unlike the left carousel, only the texts are updated here; no position is kept.
        historyCardHelper.addCurrentItemChanged(new ICurrentItemChanged(){
            @Override
            public void onCurrentItemChange(int position){
                if(historyCards.size() > 0){
                    historySetText.setText("第" + (position + 1) + "套/共11套");
                    historyNoteText.setText(historyCards.get(position).getsZYSX());
                }
            }
        });
        historyCardHelper.attachToRecyclerView(historyCardsRecycler);
        historyCardHelper.Carousel(3000);
    }

    /**
     * Sends method 2012 and decides from its answer whether the plan can load or the missing-data
     * message is shown.
     */
    private void checkProfileData(){
        String keyString2012 = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(this, keyString2012, "", true, true, new ISFDataListener(){
            @Override
            public void onSuccess(Object object){
                handleResponse((JSONObject)object);
            }

            public void handleResponse(JSONObject jsonObject){
                try{
                    // When Result is false, weight and height keep their earlier values (0.0 at
                    // start), so both count as missing.
                    if(jsonObject.getBoolean("Result")){
                        JSONObject nValue = jsonObject.getJSONObject("Value");
                        //体重
                        weight = nValue.optDouble("WEI", 0);
                        //体高
                        height = nValue.optDouble("HEI", 0);
                    }
                    // Builds the list of missing labels, height first, with a comma only between
                    // entries. For example, both zero gives two labels joined by one comma, and
                    // only height zero gives a single label.
                    String missingFields = "";
                    if(height == 0.0){
                        missingFields += missingFields.isEmpty()? "身高" : "," + "身高";
                    }
                    if(weight == 0.0){
                        missingFields += missingFields.isEmpty()? "体重" : "," + "体重";
                    }
                    // The message is set in every case but becomes visible only in the else
                    // branch.
                    emptyText.setText("您的" + missingFields + "数据尚未完善，我们将在您的数据完善后开始为您推送运动方案。");
                    // Both loads start only here, so they require profile data. Their callbacks
                    // each check the other's field, so either one may finish first.
                    if(missingFields.isEmpty()){
                        loadTaskOfDay(0);
                        loadHistoryCards();
                    }else{
                        emptyText.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String strError){
                // A failed profile request only shows a toast; emptyText and dataLayout keep their
                // layout defaults.
                toast(strError);
            }
        });
    }

    //加载某一天的运动方案
    private void loadTaskOfDay(final int type){//参数（type） -1：前一天  0：当天  1：后一天
        // The progress dialog is removed in both the success and failure callbacks.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The day is shifted before the request is sent. Type 0 leaves it unchanged, so the same
        // call reloads the current date. On failure the shift is undone below, and on success
        // the date is replaced by the CJRQ the server returned.
        calendar.add(Calendar.DATE, type);
        String requestParam = "method=3821&guid=" + getGUID() + "&dtCJRQ=" + SFDateUtil.getStringByFormat(calendar
            .getTime(), "yyyy-MM-dd");
        // Only a forward step sends bGetLast=false; a backward step and a reload send true.
        if(type == 1){
            requestParam += "&bGetLast=false";
        }else{
            requestParam += "&bGetLast=true";
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, requestParam, "", true, true, new ISFDataListener(){
            @Override
            public void onSuccess(Object object){
                handleResponse((JSONObject)object);
            }

            public void handleResponse(JSONObject jsonObject){
                DialogUtil.removeDialog(VipExerciseActivity.this);

                // Stored first, so that showTargetsForType and fillLeftCards below read the new
                // day.
                dailyData = jsonObject;
                //运动历史卡已加载时，运动完成按钮可用
                if(historyData != null){
                    completionButton.setEnabled(true);
                }
                // YDSX is shown exactly as the server sent it.
                taskDateText.setText(dailyData.optString("YDSX"));
                try{
                    // isToday may throw on a bad CJRQ. The exception is caught here, so only
                    // dateText stays stale and the rest of the screen still updates.
                    if(SFDateUtil.isToday(dailyData.optString("CJRQ"), "yyyy-MM-dd")){
                        dateText.setText("今天");
                    }else{
                        dateText.setText(dailyData.optString("CJRQ"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Completion is judged only by the presence of the WCSJ key; its value is not
                // read.
                if(dailyData.has("WCSJ")){
                    taskStatusText.setText("今日任务已完成");
                    completionButton.setText("再做一次");
                }else{
                    taskStatusText.setText("今日任务未完成");
                    completionButton.setText("完成任务");
                }
                // Must be set before showTargetsForType on the next lines, which indexes into it.
                exerciseTargets = dailyData.optJSONArray("YYYD");
                //显示分阶段完成解锁的图标
                updateLockIcons(dailyData.optInt("YDJD"));
                showTargetsForType();
                fillLeftCards();
                // The date is taken from the server, which may answer with a different day than
                // requested. For example, if a backward request returns an earlier day, the next
                // arrow step starts from that returned day.
                calendar.setTime(SFDateUtil.getDateByFormat(dailyData.optString("CJRQ"), "yyyy-MM-dd"));
                // The data panel is made visible here, but emptyText is not hidden here.
                dataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int errorCode, String strError){
                DialogUtil.removeDialog(VipExerciseActivity.this);
                //恢复日期
                if(type == 1){
                    calendar.add(Calendar.DATE, -1);
                }else if(type == -1){
                    calendar.add(Calendar.DATE, 1);
                }else if(type == 0 && errorCode == 2002){
                    emptyText.setText("我们将在次日开始为您推送运动方案");
                    emptyText.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                }
                toast(strError);
            }
        });
    }

    /**
     * Sends method 3822 for the second card list; its response is kept in historyData.
     */
    private void loadHistoryCards(){
        String keyString3822 = "method=3822&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, keyString3822, "", true, true, new ISFDataListener(){
            @Override
            public void onSuccess(Object object){
                handleResponse((JSONObject)object);
            }

            public void handleResponse(JSONObject jsonObject){
                // optBoolean gives false for a missing Result, so in that case the cards and the
                // button are left untouched.
                if(jsonObject.optBoolean("Result")){
                    historyData = jsonObject;
                    fillHistoryCards();
                    if(dailyData != null){
                        completionButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String strError){
                toast(strError);
            }
        });
    }

    /**
     * Rebuilds the left card list from LLYD. It also fills the calorie text and, from LSSJ, the
     * duration text of the history panel.
     */
    private void fillLeftCards(){
        leftCards.clear();
        // Reset before appending, so the ids reflect only the current day's cards.
        leftCardIds = "";
        if(dailyData != null){
            JSONArray subList = dailyData.optJSONArray("LLYD");
            leftCardNumText.setText(dailyData.optString("LLXH") + "大卡");
            historyDurationText.setText(dailyData.optString("LSSJ") + "分钟");
            for(int i = 0; i < subList.length(); i++){
                CardGifItem cardGifItem = new CardGifItem();
                cardGifItem.setsICON(subList.optJSONObject(i).optString("ICON"));
                cardGifItem.setsGIFUrl(subList.optJSONObject(i).optString("AURL"));
                cardGifItem.setsYDL(subList.optJSONObject(i).optString("TJSL"));
                cardGifItem.setsZYSX(subList.optJSONObject(i).optString("ZYSX"));
                cardGifItem.setsYDMC(subList.optJSONObject(i).optString("YDMC"));
                // The last card gets no trailing comma, so n cards produce n-1 separators.
                if(i == subList.length() - 1){
                    leftCardIds += subList.optJSONObject(i).optString("YDID");
                }else{
                    leftCardIds += subList.optJSONObject(i).optString("YDID") + ",";
                }
                leftCards.add(cardGifItem);
            }
            // Keeps the remembered position inside the new list: position 2 with two cards becomes
            // 1, and an empty list gives 0.
            if(leftCardPosition >= leftCards.size()){
                leftCardPosition = Math.max(leftCards.size() - 1, 0);
            }
            // The texts are set here so they match the restored position without waiting for a
            // scroll.
            if(!leftCards.isEmpty()){
                leftCardSetText.setText("第" + (leftCardPosition + 1) + "套/共3套");
                leftCardCountText.setText(leftCards.get(leftCardPosition).getsYDL() + "次");
                leftCardNoteText.setText(leftCards.get(leftCardPosition).getsZYSX());
            }
            leftCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the second carousel from the Value array and resets its texts to the first card.
     */
    private void fillHistoryCards(){
        historyCards.clear();
        if(historyData != null){
            JSONArray subList = historyData.optJSONArray("Value");
            for(int i = 0; i < subList.length(); i++){
                CardGifItem cardGifItem = new CardGifItem();
                cardGifItem.setsICON(subList.optJSONObject(i).optString("ICON"));
                cardGifItem.setsGIFUrl(subList.optJSONObject(i).optString("AURL"));
                cardGifItem.setsYDMC(subList.optJSONObject(i).optString("YDMC"));
                cardGifItem.setsZYSX(subList.optJSONObject(i).optString("ZYSX"));
                if(i == subList.length() - 1){
                    historyCardIds += subList.optJSONObject(i).optString("YDID");
                }else{
                    historyCardIds += subList.optJSONObject(i).optString("YDID") + ",";
                }
                historyCards.add(cardGifItem);
            }
            // The texts always return to the first card after a refill.
            historySetText.setText("第1套/共11套");
            historyNoteText.setText(historyCards.get(0).getsZYSX());
            historyAdapter.notifyDataSetChanged();
        }
    }

    //锻炼方式改变时显示对应热量，体育运动和卡路里消耗量
    private void showTargetsForType(){
        // The heat row is the same for every exercise type; only the second and third rows depend
        // on exerciseType.
        target1LabelText.setText("热量目标：");
        target1ValueText.setText(dailyData.optString("YYXH") + "大卡");
        // Each case reads YYYD entry exerciseType minus one; for example, exerciseType 2 reads
        // entry 1.
        switch(exerciseType){
            case firstType:
                target2LabelText.setText("步行目标：");
                // The intensity row is hidden when YDQD is absent or empty, and shown with its
                // text otherwise.
                if(!exerciseTargets.optJSONObject(0).has("YDQD") || TextUtils.isEmpty(exerciseTargets.optJSONObject(0).optString
                    ("YDQD"))){
                    target3ValueText.setVisibility(View.GONE);
                }else{
                    //动作强度
                    target3ValueText.setVisibility(View.VISIBLE);
                    target3ValueText.setText(exerciseTargets.optJSONObject(0).optString("YDQD"));
                }
                // The count and the id come from the same entry, so submitCompletion sends a
                // matching pair.
                targetCount = exerciseTargets.optJSONObject(0).optInt("TJSL");
                //推荐数量
                target2ValueText.setText(targetCount + exerciseTargets.optJSONObject(0).optString("SLDW"));
                exerciseId = exerciseTargets.optJSONObject(0).optInt("YDID");
                break;
            case secondType:
                target2LabelText.setText("跑步目标：");
                targetCount = exerciseTargets.optJSONObject(1).optInt("TJSL");
                target2ValueText.setText(targetCount + exerciseTargets.optJSONObject(1).optString("SLDW"));
                if(!exerciseTargets.optJSONObject(1).has("YDQD") || TextUtils.isEmpty(exerciseTargets.optJSONObject(1).optString
                    ("YDQD"))){
                    target3ValueText.setVisibility(View.GONE);
                }else{
                    target3ValueText.setVisibility(View.VISIBLE);
                    target3ValueText.setText(exerciseTargets.optJSONObject(1).optString("YDQD"));
                }
                exerciseId = exerciseTargets.optJSONObject(1).optInt("YDID");
                break;
            case 3:
                target2LabelText.setText("骑行目标：");
                targetCount = exerciseTargets.optJSONObject(2).optInt("TJSL");
                target2ValueText.setText(targetCount + exerciseTargets.optJSONObject(2).optString("SLDW"));
                if(!exerciseTargets.optJSONObject(2).has("YDQD") || TextUtils.isEmpty(exerciseTargets.optJSONObject(2).optString
                    ("YDQD"))){
                    target3ValueText.setVisibility(View.GONE);
                }else{
                    target3ValueText.setVisibility(View.VISIBLE);
                    target3ValueText.setText(exerciseTargets.optJSONObject(2).optString("YDQD"));
                }
                exerciseId = exerciseTargets.optJSONObject(2).optInt("YDID");
                break;
            // Any other type leaves the labels and values of the previous type in place.
            default:
                break;
        }
    }

    //分阶段显示锁的情况
    private void updateLockIcons(int iLockLevel){
        // Level n hides the first n lock icons. Only 0 to 3 are handled; any other value leaves
        // the icons as they were.
        switch (iLockLevel) {
            case 0:
                lockImage1.setVisibility(View.VISIBLE);
                lockImage2.setVisibility(View.VISIBLE);
                lockImage3.setVisibility(View.VISIBLE);
                break;
            case 1:
                lockImage1.setVisibility(View.GONE);
                lockImage2.setVisibility(View.VISIBLE);
                lockImage3.setVisibility(View.VISIBLE);
                break;
            case 2:
                lockImage1.setVisibility(View.GONE);
                lockImage2.setVisibility(View.GONE);
                lockImage3.setVisibility(View.VISIBLE);
                break;
            case 3:
                lockImage1.setVisibility(View.GONE);
                lockImage2.setVisibility(View.GONE);
                lockImage3.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * A field initializer runs when the activity is constructed, so the listener exists before
     * onCreate calls initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(v.getId() == R.id.imgBack){
                finish();
            }else if(v.getId() == R.id.txtContent){
                Intent intent = new Intent(VipExerciseActivity.this, TaskHistoryActivity.class);
                // Request code 1; onActivityResult reloads only when this screen returns
                // IsRefresh.
                startActivityForResult(intent, 1);
            }else if(v.getId() == R.id.imgVipLeft){
                // Each arrow press sends a new request, shifting the calendar one day back or
                // forward.
                loadTaskOfDay(-1);
            }else if(v.getId() == R.id.imgVipRight){
                loadTaskOfDay(1);
            }else if(v.getId() == R.id.btnCompletion){
                submitCompletion();
            }else if(v.getId() == R.id.btnSelYDFS){
                // Passes the current type and the three target strings. It reads entries 0 to 2 of
                // exerciseTargets, so it needs a loaded day.
                Intent intent = new Intent(VipExerciseActivity.this, SelYYYDActivity.class);
                intent.putExtra("YDFS", exerciseType);
                // Each string is TJSL followed directly by SLDW; for example, a count of 30 with a
                // unit string gives 30 then that unit.
                intent.putExtra("BXMB", exerciseTargets.optJSONObject(0).optString("TJSL") + exerciseTargets.optJSONObject(0)
                    .optString("SLDW"));

                intent.putExtra("PBMB", exerciseTargets.optJSONObject(1).optString("TJSL") + exerciseTargets.optJSONObject(1)
                    .optString("SLDW"));

                intent.putExtra("QXMB", exerciseTargets.optJSONObject(2).optString("TJSL") + exerciseTargets.optJSONObject(2)
                    .optString("SLDW"));
                startActivityForResult(intent,2);
            }else if(v.getId() == R.id.imgYDDK){
                Intent intent = new Intent(VipExerciseActivity.this, PunchCardActivity.class);
                // Opened without expecting a result; mIndex is passed as 1.
                intent.putExtra("mIndex",1);
                startActivity(intent);
            }
        }
    };

    //提交完成
    private void submitCompletion(){
        // The date comes from dailyData's CJRQ, not from the calendar. The count lists hold three
        // and eleven ones, the same totals as the set labels.
        String strIDs = "method=3823"
            + "&guid=" + getGUID()
            + "&dtCJRQ=" + dailyData.optString("CJRQ")
            + "&iYYID=" + exerciseId
            + "&iYYSL=" + targetCount
            + "&iLLID=" + leftCardIds
            + "&iLLSL=1,1,1"
            + "&iLSID=" + historyCardIds
            + "&iLSSL=1,1,1,1,1,1,1,1,1,1,1";
        SFAccessQueue.getInstance().setOnJsonCall(this, strIDs, "", true, true, new ISFDataListener(){
            @Override
            public void onSuccess(Object object){
                handleResponse((JSONObject)object);
            }

            public void handleResponse(JSONObject jsonObject){
                // The response body is not read; any success marks the day as done.
                taskStatusText.setText("今日任务已完成");
                completionButton.setText("再做一次");

                // Inflated with no parent, so the layout takes its size from the popup's
                // wrap-content parameters.
                View popupView = LayoutInflater.from(VipExerciseActivity.this).inflate(R.layout.view_vip_exercise_toast, null);
                TextView txtToast = popupView.findViewById(R.id.txtToast);
                txtToast.setText("已添加至" + dateText.getText() + "运动记录");
                SFPopupWindow popupWindow = new SFPopupWindow(VipExerciseActivity.this, popupView, ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set alongside setOutsideTouchable so that touches
                // outside the popup can reach it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Dims the activity window to 0.4 while the popup is open.
                SFFileUtil.backgroundAlpha(0.4f, VipExerciseActivity.this);
                // A negative y offset lifts the popup above the button: the button height plus
                // 50dp. For example, a 120 px button at density 3 gives 120 + 150 = 270, so y is
                // -270.
                popupWindow.showAsDropDown(completionButton,0, -(completionButton.getHeight() + (int)SFMobileUtil.dip2px(getApplicationContext()
                    ,50f)));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss(){
                        // Restores full opacity on every dismissal, whether from an outside touch
                        // or any other cause.
                        SFFileUtil.backgroundAlpha(1f, VipExerciseActivity.this);
                    }
                });
            }
            @Override
            public void onFailure(int errorCode, String strError){
                toast(strError);
            }
        });
    }
}
