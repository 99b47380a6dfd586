/*
 * Shows and edits a user's daily health goals: steps, exercise minutes, exercise level, calorie
 * intake and calorie burn. On start, loadData chains two server requests. The profile request
 * fills age, height, weight and sex, and only then does the goals request fill the text views,
 * calculating calorie values when the server returns none. Picker wheels change steps, minutes or
 * exercise level, and picking a level recalculates both calorie fields from the profile through
 * calcCalorieGoal. Save sends the four numeric goals in one request; on success saveLocalGoals
 * copies them, plus the level, into the "WXGAhealth" preferences, as it also does after each
 * successful load.
 */
package wxga.lanroren.cn.sys;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Desc：健康目标设置
 */
public class SetHealthGoalsActivity extends BaseActivity {
    /**
     * Reassigned every time a wheel layout is inflated, so these always refer to the buttons of
     * the most recently built wheel.
     */
    private Button btnOk,btnCancel;
    private TextView stepText,sportTimeText,sportTypeText,adiText,consumptionText;
    private ShareUtil shareUtil;
    /**
     * Built by each show*Wheel method just before DialogUtil.showFragment displays it, so it holds
     * the latest wheel only.
     */
    private View wheelLayout;
    /**
     * Filled from the profile request (with defaults for missing fields) and read by
     * calcCalorieGoal and calcStepGoal.
     */
    private int age,weight,height;
    /**
     * sex must be non-null before any calc method runs, since they call sex.equals; adi and
     * consumption keep the server's goal values, and an empty or null value makes loadData
     * calculate one instead.
     */
    private String sex=null,adi=null,consumption=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sethealthgoals);
        if (StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(SetHealthGoalsActivity.this, findViewById(R.id.relTitleLay),true);
        }
        // The same preferences file is read for the stored sport type below and written by
        // saveLocalGoals.
        shareUtil=new ShareUtil(this,"WXGAhealth");
        initViews();
    }
    private void initViews(){
        ((ImageView)findViewById(R.id.imgBack)).setOnClickListener(onClickListener);
        ((TextView)findViewById(R.id.txtTitle)).setText(R.string.Health_Objectives);
        TextView mTxtSaveInfo=(TextView)findViewById(R.id.txtContent);
        mTxtSaveInfo.setOnClickListener(onClickListener);
        mTxtSaveInfo.setText(R.string.Save);
        stepText=(TextView) findViewById(R.id.txtEverydayStep);
        stepText.setOnClickListener(onClickListener);
        sportTimeText=(TextView) findViewById(R.id.txtEverydaySport);
        sportTimeText.setOnClickListener(onClickListener);
        sportTypeText=(TextView) findViewById(R.id.txtSportType);
        // The exercise level is never sent to the server, so it is restored only from preferences,
        // with a fixed default text on first use.
        sportTypeText.setText(shareUtil.getStringValue("EverydaySportType", "轻度活动（每周运动1到2次）"));
        sportTypeText.setOnClickListener(onClickListener);
        adiText=(TextView) findViewById(R.id.txtEverydayADI);
        adiText.setOnClickListener(onClickListener);
        consumptionText=(TextView) findViewById(R.id.txtEverydayConsumption);
        consumptionText.setOnClickListener(onClickListener);
        // Runs after every view is bound because its callbacks write straight into these text
        // views.
        loadData();
    }
    private void loadData(){
        DialogUtil.showProgressDialog(SetHealthGoalsActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // First request: the user's profile. The progress dialog stays up until the second request
        // answers or something fails.
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), "method=3021&guid=" + getGUID(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                onProfileLoaded((JSONObject) obj);
            }
            public void onProfileLoaded(JSONObject jsonObject){
                try {
                    // Each missing profile field falls back to a default, so the calculations
                    // below always have numbers to work with.
                    age= SFDateUtil.getAge(jsonObject.optString("birthdate","1990-01-01"));
                    height=jsonObject.optInt("height", 175);
                    weight=jsonObject.optInt("weight", 70);
                    sex=jsonObject.optString("sex",getString(R.string.Def_KHXB));
                    // Nested inside the profile callback so that age, height, weight and sex are
                    // set before any fallback calorie value is calculated.
                    SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), "method=2121&guid=" + getGUID() + "&aiSJLX=9,1001,1002", "",true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            onGoalsLoaded((JSONObject) obj);
                        }
                        public void onGoalsLoaded(JSONObject jsonObject){
                            DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                            try {
                                // A null response or Result false leaves all fields as they are
                                // and only shows the load error.
                                if (jsonObject!=null&&jsonObject.getBoolean("Result")) {
                                    JSONArray mKhmbs=jsonObject.getJSONArray("Value");
                                    // Each entry is identified by its SJLX type and SJXM item:
                                    // (9,1) steps, (9,2) exercise minutes, (1001,1) intake,
                                    // (1002,1) burn. Any other pair is ignored, and if a pair
                                    // repeats, the last one wins.
                                    for (int i=0;i<mKhmbs.length();i++){
                                        JSONObject mJsonObject=mKhmbs.getJSONObject(i);
                                        if (mJsonObject.optInt("SJLX")==9){
                                            if (mJsonObject.optInt("SJXM")==1){
                                                stepText.setText(String.valueOf(mJsonObject.optInt("MBZ", 10000)));
                                            }else if (mJsonObject.optInt("SJXM")==2){
                                                sportTimeText.setText(String.valueOf(mJsonObject.optInt("MBZ", 30)));
                                            }
                                        }else if (mJsonObject.optInt("SJLX")==1001){
                                            if (mJsonObject.optInt("SJXM")==1){
                                                adi=mJsonObject.optString("MBZ");
                                            }
                                        }else if (mJsonObject.optInt("SJLX")==1002){
                                            if (mJsonObject.optInt("SJXM")==1){
                                                consumption=mJsonObject.optString("MBZ");
                                            }
                                        }
                                    }
                                    // Falls back to factor 1.375, the same factor as level index
                                    // 1. Example: sex matching the first formula branch, 70 kg,
                                    // 175 cm, age 30 gives 1696 × 1.375 = 2332 intake and 1696 ×
                                    // 0.375 = 636 burn.
                                    if (TextUtils.isEmpty(adi)){
                                        adi=calcCalorieGoal(1.375);
                                    }
                                    adiText.setText(adi);
                                    if (TextUtils.isEmpty(consumption)){
                                        consumption=calcCalorieGoal(0.375);
                                    }
                                    consumptionText.setText(consumption);
                                    // saveLocalGoals parses all four numeric text views with
                                    // Integer.parseInt, so each must hold integer text at this
                                    // point or a NumberFormatException escapes.
                                    saveLocalGoals();
                                }else{
                                    toast(R.string.Load_Error);
                                }
                            }catch (JSONException e){
                                toast(R.string.Load_Error);
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                            toast(msg);
                        }
                    });
                }catch (Exception ex){
                    DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                    toast(R.string.Load_Error);
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                toast(msg);
            }
        });
    }

    private void saveGoals(){
        // The order of the four values must match the type/item pairs in the next line, since the
        // server pairs them by position.
        String mAdblMbzs=stepText.getText().toString()+","+sportTimeText.getText().toString()+","+adiText.getText().toString()+","+consumptionText.getText().toString();
        // Pairs are (9,1) steps, (9,2) minutes, (1001,1) intake, (1002,1) burn, the same mapping
        // loadData reads back.
        String mUrl="method="+"2122"+"&guid="+getGUID()+"&aiSJLX=9,9,1001,1002&aiSJXM=1,2,1,1&adblMBZ="+mAdblMbzs;
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), mUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                onSaved((JSONObject) obj);
            }
            public void onSaved(JSONObject jsonObject){
                // The local copy is updated only after the server accepts the save, and the screen
                // then closes.
                saveLocalGoals();
                toast(R.string.Save_Success);
                finish();
            }
            @Override
            public void onFailure(int code, String msg) {
                // On failure the screen stays open with the user's edits intact, so they can
                // retry.
                toast(getResources().getString(R.string.Save_Error) + ":" + msg);
            }
        });
    }
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                SetHealthGoalsActivity.this.finish();
            }else if (v.getId()==R.id.txtEverydayStep){
                // The wheel must be built first, because showFragment displays whatever
                // wheelLayout the show method leaves behind.
                showStepWheel();
                DialogUtil.showFragment(wheelLayout);
            }else if (v.getId()==R.id.txtEverydaySport){
                showSportTimeWheel();
                DialogUtil.showFragment(wheelLayout);
            }else if (v.getId()==R.id.txtSportType){
                showSportTypeWheel();
                DialogUtil.showFragment(wheelLayout);
            }else if (v.getId()==R.id.txtContent){
                saveGoals();
            }
        }
    };
    /**
     * Applies the linear profile formula, choosing the coefficient set by comparing sex with a
     * fixed string, and multiplies by nbl, truncating to int. Example with that first set: 66 +
     * 13.7×70 + 5×175 − 6.8×30 = 1696, and nbl 1.375 gives "2332".
     */
    private String calcCalorieGoal(double nbl){
        String mResult;
        if (sex.equals("男")) {
            mResult=String.valueOf((int) ((66 + 13.7 * weight + 5 * height - 6.8 * age)*nbl));
        } else {
            mResult=String.valueOf((int) ((655 + 9.6 * weight + 1.8 * height - 4.7 * age)*nbl));
        }
        return mResult;
    }
    /**
     * Divides a base step count (6000 or 5000, chosen by the same sex check) by a stride length of
     * height/2.222 cm converted to metres. Example: 175 cm gives a stride of about 0.7876 m, and
     * 6000 / 0.7876 ≈ 7618, which rounds to "8000".
     */
    private String calcStepGoal(){
        double mStepBase;
        if (sex.equals("男")){
            mStepBase=6000.0;
        }else{
            mStepBase=5000.0;
        }
        return roundToStep(String.valueOf(mStepBase/(height/2.222/100.0)));
    }
    private String roundToStep(String step){
        // Always moves up to the next multiple of 500, even from an exact multiple: 7618 → 15+1 →
        // 8000, and 7500 → 16 → 8000. The result is then clamped to the 5000–20000 range shown on
        // the step wheel.
        int mStep=(int)(Double.parseDouble(step)/500)+1;
        mStep*=500;
        if (mStep>20000){
            mStep=20000;
        }else if (mStep<5000){
            mStep=5000;
        }
        return String.valueOf(mStep);
    }

    private void showSportTypeWheel(){
        String[] levels=getResources().getStringArray(R.array.sport_type);
        ArrayWheelAdapter arrayWheelAdapter=new ArrayWheelAdapter(levels);
        // If the shown text matches no array entry, the wheel opens on entry 0.
        int curIndex=0;
        for (int i=0;i<levels.length;i++){
            if (sportTypeText.getText().equals(levels[i])){
                curIndex=i;
            }
        }
        wheelLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(Color.BLACK);
        btnOk = (Button) wheelLayout.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the wheel first; the selection is read from wheelView, which the closure
                // still holds.
                DialogUtil.removeDialog(v);
                int index=wheelView.getCurrentItem();
                String mCurString=wheelView.getAdapter().getItem(index);
                sportTypeText.setText(mCurString);
                // Each level index maps to an intake factor, and burn always uses that factor
                // minus 1. An index outside 0–4 changes the level text but leaves both calorie
                // fields as they were.
                switch (index){
                    case 0:
                        adiText.setText(calcCalorieGoal(1.2));
                        consumptionText.setText(calcCalorieGoal(0.2));
                        break;
                    case 1:
                        adiText.setText(calcCalorieGoal(1.375));
                        consumptionText.setText(calcCalorieGoal(0.375));
                        break;
                    case 2:
                        adiText.setText(calcCalorieGoal(1.55));
                        consumptionText.setText(calcCalorieGoal(0.55));
                        break;
                    case 3:
                        adiText.setText(calcCalorieGoal(1.725));
                        consumptionText.setText(calcCalorieGoal(0.725));
                        break;
                    case 4:
                        adiText.setText(calcCalorieGoal(1.9));
                        consumptionText.setText(calcCalorieGoal(0.9));
                        break;
                }
            }
        });
        btnCancel = (Button) wheelLayout.findViewById(R.id.btnCancel);
        // The OK handler is attached above, so only the cancel button is handed to WheelUtil.
        WheelUtil.initWheelArrayStr(getBaseContext(), arrayWheelAdapter, 18, R.drawable.wheel_select_line, curIndex, wheelView, btnCancel);
    }
    private void showStepWheel(){
        int curIndex;
        if (!TextUtils.isEmpty(stepText.getText())){
            // Adds 1 because entry 0 is the automatic option. Example: "8000" → (8000−5000)/500+1
            // = 7, which is the "8000" entry.
            curIndex=(Integer.parseInt(stepText.getText().toString())-5000)/500+1;
        }else{
            curIndex=0;
        }
        List<String> mStrings=new ArrayList<>();
        // Entry 0 is the automatic choice; it is followed by 5000 to 20000 in steps of 500, 32
        // entries in all.
        mStrings.add("智能设定");
        int i=5000;
        while (i<=20000){
            mStrings.add(String.valueOf(i));
            i+=500;
        }
        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(mStrings.toArray(new String[]{}), mStrings.size());
        wheelLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);
        btnOk = (Button) wheelLayout.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                int index=wheelView.getCurrentItem();
                String mCurString;
                // Choosing entry 0 stores the value calculated from the profile instead of a list
                // value.
                if (index!=0){
                    mCurString=wheelView.getAdapter().getItem(index);
                }else{
                    mCurString=calcStepGoal();
                }
                stepText.setText(mCurString);
            }
        });
        btnCancel = (Button) wheelLayout.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), arrayWheelAdapter, 18, R.drawable.wheel_select_line, curIndex, wheelView, btnCancel);
    }
    private void showSportTimeWheel(){
        int curIndex;
        if (!TextUtils.isEmpty(sportTimeText.getText())){
            // The list runs from 30 to 90 in steps of 5, so "45" → (45−30)/5 = 3.
            curIndex=(Integer.parseInt(sportTimeText.getText().toString())-30)/5;
        }else{
            curIndex=0;
        }
        List<String> mStrings=new ArrayList<>();
        int i=30;
        while (i<=90){
            mStrings.add(String.valueOf(i));
            i+=5;
        }
        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(mStrings.toArray(new String[]{}), mStrings.size());
        showWheel(sportTimeText, arrayWheelAdapter, curIndex);
    }
    /**
     * Unlike the other two wheels, this one attaches no OK handler itself; it passes the target
     * text view and both buttons to WheelUtil.
     */
    private void showWheel(final TextView txtCurShow, final ArrayWheelAdapter curAdapter, int curIndex){
        wheelLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);
        btnOk = (Button) wheelLayout.findViewById(R.id.btnOK);
        btnCancel = (Button) wheelLayout.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), curAdapter, txtCurShow, 18, R.drawable.wheel_select_line, curIndex, wheelView, btnOk, btnCancel);
    }
    /**
     * Writes the four goals as ints and the exercise level as text under fixed keys, so the
     * preferences reflect the last loaded or saved state.
     */
    private void saveLocalGoals(){
        shareUtil.setIntValue("EverydayStep", Integer.parseInt(stepText.getText().toString()));
        shareUtil.setIntValue("EverydaySportTime", Integer.parseInt(sportTimeText.getText().toString()));
        shareUtil.setStringValue("EverydaySportType", sportTypeText.getText().toString());
        shareUtil.setIntValue("EverydayADI", Integer.parseInt(adiText.getText().toString()));
        shareUtil.setIntValue("EverydayConsumption", Integer.parseInt(consumptionText.getText().toString()));
    }
}
