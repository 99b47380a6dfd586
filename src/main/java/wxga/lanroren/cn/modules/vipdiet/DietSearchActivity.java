/*
 * Lets the user pick a food for one meal, either from a locally stored list of recently opened
 * items or from a server search, and record an amount for it. On launch it reads the meal name and
 * date from the starting intent. It then shows the stored list when DataHelper reports one exists,
 * or an empty search list otherwise. Tapping a row opens a popup built by showDietPopup, which
 * also moves that item to the front of the stored list, capped at ten. Scrolling the popup's
 * horizontal ruler sets the amount and calories, and Save sends them to the server. Search and
 * save requests go through SFAccessQueue behind a progress dialog, and on exit the running JFSL
 * total and a refresh flag are returned as the activity result.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DietSearchAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.model.DietSearchData;
import wxga.lanroren.cn.util.StatusBarUtil;

public class DietSearchActivity extends BaseActivity {

    private ImageView imgBack;
    private ImageView imgClearSearch;

    private TextView txtTitle;
    private TextView txtBtn;
    private TextView txtEmpty;
    private TextView txtInitAdd;

    private EditText etSearch;

    private RelativeLayout rlSearch1;
    private RelativeLayout rlSearch2;

    private ListView lvDiet;
    private ListView lvInitDiet;//初始ListView

    /**
     * Adapter for lvDiet; it stays null after loadData takes the stored-list branch, and
     * searchDiet then creates it on first use.
     */
    private DietSearchAdapter dietAdapter;

    /**
     * Rebuilt on every row tap by showDietPopup; the text views below point into the latest popup
     * and are read by its scroll and save listeners.
     */
    private View popupView;
    private TextView numText;
    private TextView amountText;
    private TextView calorieText;
    private SFHorizontalScrollView dietScroll;

    /**
     * Sum of the JFSL values returned by each successful save, handed back to the caller as the
     * JFSL extra.
     */
    private int jfslTotal;
    /**
     * Per-unit calorie value (DWRL) of the item in the open popup, multiplied by the chosen
     * amount.
     */
    private float caloriePerUnit;
    /**
     * Both come from the launching intent: mealType from the "sscb" extra and dietDate from
     * "date".
     */
    private String dietDate;
    private String mealType;

    /**
     * Set while scanning selectedIds in showDietPopup, and cleared again in the branch that
     * handles an item already in the list.
     */
    private boolean alreadyAdded = false;
    /**
     * Becomes true after any successful save and is returned as the isRefresh extra.
     */
    private boolean refreshNeeded = false;

    private DietSearchData searchData;
    /**
     * Backs whichever list is in use: the stored items after loadData, or search rows appended by
     * getUrlData; selectedIndex indexes into it.
     */
    private ArrayList<DietSearchData.DietSearchDataInfo> dietItems = new ArrayList<>();

    /**
     * CPIDs of the stored items, most recently opened first; trimmed to ten entries each time a
     * popup opens.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    private InputMethodManager inputManager=null;

    /**
     * Row position of the last tapped item in either list; showDietPopup reads the item through
     * it.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dietsearch);

        // Status bar styling is applied only when getSysType returns non-zero.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        // Views must be bound before loadData writes to them and before the listeners are
        // attached.
        bindViews();
        loadData();
        setListeners();
    }

    private void bindViews(){
        imgBack = (ImageView)findViewById(R.id.imgBack);
        imgClearSearch = (ImageView)findViewById(R.id.imgClearSearchIcon);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtBtn = (TextView)findViewById(R.id.txtBtn);
        txtEmpty = (TextView)findViewById(R.id.txtlvempty);
        txtInitAdd=(TextView)findViewById(R.id.txtInitDietAdd);
        etSearch = (EditText)findViewById(R.id.etSearch);
        rlSearch1 = (RelativeLayout)findViewById(R.id.rlSearch1);
        rlSearch2 = (RelativeLayout)findViewById(R.id.rlSearch2);
        lvDiet = (ListView)findViewById(R.id.lvDietAdd);
        lvInitDiet=(ListView)findViewById(R.id.lvInitDietAdd);
    }

    private void loadData(){
        mealType = getIntent().getStringExtra("sscb");
        dietDate = getIntent().getStringExtra("date");

        txtTitle.setText(mealType);

        if (DataHelper.queryCJSSCFData(this)) {//查询常见食材表有无值
            lvInitDiet.setVisibility(View.VISIBLE);
            txtInitAdd.setVisibility(View.VISIBLE);
            lvDiet.setVisibility(View.GONE);

            dietItems = (ArrayList<DietSearchData.DietSearchDataInfo>) DataHelper.queryCJSSCFInfos(this);//查询常见食材信息
            // This adapter is a local that shadows the field, so the field keeps its null value in
            // this branch.
            DietSearchAdapter dietAdapter = new DietSearchAdapter(this, dietItems);
            lvInitDiet.setAdapter(dietAdapter);

            // selectedIds is seeded in the stored order, so showDietPopup can recognise items that
            // are already saved.
            for (int i=0; i<dietItems.size(); i++) {
                selectedIds.add(dietItems.get(i).CPID);
            }
        } else {
            // With no stored items, the search list starts empty and txtEmpty shows the read-info
            // text as its empty view.
            dietAdapter=new DietSearchAdapter(this,dietItems);
            lvDiet.setAdapter(dietAdapter);
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText(R.string.Diet_read_Info);
            lvDiet.setEmptyView(txtEmpty);
        }
    }

    private void setListeners(){
        // 退出按钮点击事件
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetResult();
                finish();
            }
        });

        // 展开搜搜框，并获取焦点
        rlSearch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSearch2.setVisibility(View.VISIBLE);
                txtBtn.setVisibility(View.VISIBLE);
                rlSearch1.setVisibility(View.GONE);
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
            }
        });

        // 搜索与取消按钮点击事件
        txtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label, set by the TextWatcher below, picks the action: the search label
                // while the box has text, and the cancel label when it is empty.
                if (txtBtn.getText().equals(getResources().getString(R.string.Seach)))/*搜索*/{
                    //执行搜索操作
                    SFMobileUtil.closeKeyboard(DietSearchActivity.this);
                    lvInitDiet.setVisibility(View.GONE);
                    txtInitAdd.setVisibility(View.GONE);
                    lvDiet.setVisibility(View.VISIBLE);

                    lvDiet.setSelection(0);
                    // getUrlData appends results, so the list is cleared first to keep them from
                    // mixing with a previous search or with the stored items.
                    dietItems.clear();
                    searchDiet();
                } else/*取消*/ {
                    rlSearch2.setVisibility(View.GONE);
                    txtBtn.setVisibility(View.GONE);
                    rlSearch1.setVisibility(View.VISIBLE);
                }
            }
        });

        // 搜索框实时监听输入变化
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    imgClearSearch.setVisibility(View.GONE);
                    txtBtn.setText(getString(R.string.Cancel));
                } else {
                    imgClearSearch.setVisibility(View.VISIBLE);
                    txtBtn.setText(getString(R.string.Seach));
                }
            }
        });

        imgClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the TextWatcher, which applies the same visibility
                // and label again.
                etSearch.setText("");
                imgClearSearch.setVisibility(View.GONE);
                txtBtn.setText(getResources().getString(R.string.Cancel));
            }
        });

        // 搜索是食材弹出框
        lvDiet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SFMobileUtil.closeKeyboard(DietSearchActivity.this);

                selectedIndex = position;
                showDietPopup();
                DialogUtil.showFragment(popupView);
            }
        });

        // 初始食材弹出框
        lvInitDiet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SFMobileUtil.closeKeyboard(DietSearchActivity.this);

                selectedIndex = position;
                showDietPopup();
                DialogUtil.showFragment(popupView);
            }
        });

        // 初始食材清空事件
        txtInitAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The views switch to the empty search list only when DataHelper reports that the
                // stored items were deleted.
                if (DataHelper.deleteCJSSCFInfo(DietSearchActivity.this)) {
                    dietItems.clear();
                    lvInitDiet.setVisibility(View.GONE);
                    lvDiet.setVisibility(View.VISIBLE);
                    dietAdapter = new DietSearchAdapter(DietSearchActivity.this, dietItems);
                    lvDiet.setAdapter(dietAdapter);
                    txtEmpty.setVisibility(View.VISIBLE);
                    txtEmpty.setText(R.string.Diet_read_Info);
                    lvDiet.setEmptyView(txtEmpty);
                    txtInitAdd.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a fresh popup for the item at selectedIndex, after first updating the stored recent
     * list. A new CPID is inserted into DataHelper and put at the front of selectedIds. A CPID
     * already present is deleted, reinserted and moved to the front. For example, with selectedIds
     * [7, 3, 9] and a tap on CPID 3, the list becomes [3, 7, 9]. Callers show popupView through
     * DialogUtil once this returns.
     */
    private void showDietPopup(){
        // 初始化popupView
        popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_deit, null);
        dietScroll=(SFHorizontalScrollView)popupView.findViewById(R.id.diet_scroll);
        ImageView closeImage = (ImageView)popupView.findViewById(R.id.ivClose);
        SFCircleImageView avatarImage = (SFCircleImageView) popupView.findViewById(R.id.imgMID);

        TextView nameText = (TextView)popupView.findViewById(R.id.tvDietName);
        amountText = (TextView)popupView.findViewById(R.id.tvSSSL);
        calorieText=(TextView)popupView.findViewById(R.id.tvSSRL);

        TextView cancelText = (TextView)popupView.findViewById(R.id.tvCancel);
        TextView saveText = (TextView)popupView.findViewById(R.id.tvSave);

        numText = (TextView)popupView.findViewById(R.id.tvNum);
        TextView unitText = (TextView) popupView.findViewById(R.id.tvSLDW);
        TextView calorieUnitText = (TextView) popupView.findViewById(R.id.tvRLDW);
        Button nutritionButton = (Button) popupView.findViewById(R.id.btnNutrition);

        if (!selectedIds.isEmpty()) {
            for (int i=0; i<selectedIds.size(); i++){
                if (selectedIds.get(i) == dietItems.get(selectedIndex).CPID) {
                    alreadyAdded = true;
                }
            }
        }

        if (!alreadyAdded){
            DataHelper.insertCJSSCFInfo(DietSearchActivity.this, dietItems.get(selectedIndex).CPID,
                    dietItems.get(selectedIndex).CPMC, dietItems.get(selectedIndex).DWRL,
                    dietItems.get(selectedIndex).CPTP, dietItems.get(selectedIndex).SLDW_Text);

            selectedIds.add(0, dietItems.get(selectedIndex).CPID);
        } else {
            DataHelper.deleteCJSSCFSSID(DietSearchActivity.this, dietItems.get(selectedIndex).CPID);
            DataHelper.insertCJSSCFInfo(DietSearchActivity.this, dietItems.get(selectedIndex).CPID,
                    dietItems.get(selectedIndex).CPMC, dietItems.get(selectedIndex).DWRL,
                    dietItems.get(selectedIndex).CPTP,dietItems.get(selectedIndex).SLDW_Text);

            // Integer.valueOf makes this a remove by value; a plain int argument would remove by
            // index instead.
            selectedIds.remove(Integer.valueOf(dietItems.get(selectedIndex).CPID));
            selectedIds.add(0, dietItems.get(selectedIndex).CPID);
            //更新数据
            alreadyAdded = false;
        }
        // Entries past the tenth are dropped from both selectedIds and the DataHelper store.
        // remove(10) returns the CPID that is passed to the delete.
        while (selectedIds.size() > 10) {
            DataHelper.deleteCJSSCFSSID(DietSearchActivity.this, selectedIds.remove(10));
        }

        // The image is loaded from Constant.Media_URL, with the item's CPTP as the id parameter.
        Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + dietItems.get(selectedIndex).CPTP).asBitmap().into(avatarImage);
        nameText.setText(dietItems.get(selectedIndex).CPMC);
        caloriePerUnit = dietItems.get(selectedIndex).DWRL;
        String sldw = dietItems.get(selectedIndex).SLDW_Text;
        // Only "g" and "ml" change the unit label; any other value keeps the layout's text.
        if (sldw.equals("g")){
            unitText.setText(" 克");
        } else if (sldw.equals("ml")){
            unitText.setText(" 毫升");
        }

        // Every popup starts with zero amount and calories until the ruler is scrolled.
        numText.setText("0");
        amountText.setText("0");
        calorieText.setText("0");
        calorieUnitText.setText("  大卡");

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(popupView);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(popupView);
            }
        });

        dietScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    //手指离开屏幕的时候，开启一个计时器，实时检测ScrollView是否已经停止了滚动
                    dietScroll.startScrollerTask();
                }
                // Returning false leaves the touch to the scroll view, so it keeps scrolling
                // normally.
                return false;
            }
        });

        dietScroll.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner(){

            @Override
            public void onScrollChange(int scrollX) {
                // A position of zero resets all three values to "0".
                if (scrollX == 0) {
                    numText.setText("0");
                    amountText.setText("0");
                    calorieText.setText("0");
                } else {
                    // The scroll offset is converted to dp, and each 5 dp counts as 10 units, so
                    // 50 dp gives an amount of 100.
                    String amount = String.valueOf((SFMobileUtil.px2dip(DietSearchActivity.this, scrollX) / 5) * 10);
                    numText.setText(amount);
                    amountText.setText(amount);
                    // Calories are the per-unit value times the amount, rounded half up to a whole
                    // number; for example, 0.125 × 100 = 12.5 becomes 13.
                    float calorie = caloriePerUnit * Integer.valueOf(amount);
                    calorieText.setText(new BigDecimal(calorie+"").setScale(0, BigDecimal.ROUND_HALF_UP)+"");
                }
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is built only when the amount text does not equal "0"; otherwise the
                // user is prompted to enter data.
                if (!amountText.getText().equals(String.valueOf(0))) {
                    int CPID = dietItems.get(selectedIndex).CPID;
                    int SSSL = Integer.valueOf(amountText.getText().toString());
                    // calorieText was set from a value rounded to scale 0, so it parses as an int.
                    int SSRL = Integer.valueOf(calorieText.getText().toString());

                    // The meal name is mapped to its code through getDietSSCB; the date is sent as
                    // it was received.
                    String dietURL = "method=2093&guid=" + getGUID() + "&iVer=2&dtSSRQ=" + dietDate + "&iSSCB=" + getDietSSCB(mealType) +
                            "&iCPID=" + CPID + "&iSSSL=" + SSSL + "&dblSSRL=" + SSRL;

                    getUrlAddData(dietURL);
                } else {
                    toast("请输入食用数据");
                }
            }
        });

        nutritionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DietSearchActivity.this, DietNutritionActivity.class);
                intent.putExtra("mCPID", String.valueOf(dietItems.get(selectedIndex).CPID));//食材ID
                intent.putExtra("mCPMC", dietItems.get(selectedIndex).CPMC);
                startActivity(intent);
            }
        });
    }

    /*列表查询食材内容*/
    private void searchDiet(){
        // The field is still null when loadData used the stored-list branch, so the search list
        // gets its adapter here on the first search.
        if (dietAdapter == null) {
            dietAdapter = new DietSearchAdapter(DietSearchActivity.this,dietItems);
            lvDiet.setAdapter(dietAdapter);
        }

        // The empty view is hidden while loading; getUrlData shows it again with the no-result
        // text if the response has no rows.
        txtEmpty.setVisibility(View.GONE);

        String dietName = etSearch.getText().toString().trim();
        // The trimmed query is URI-encoded before it is added to the method=2091 request.
        String dietURL = "guid="+getGUID()+"&method=2091&iVer=2&sQuery="+Uri.encode(dietName);

        getUrlData(dietURL);
    }

    /**
     * Shows a progress dialog and then queues the request; each callback removes the dialog before
     * doing anything else.
     */
    public void getUrlData(final String url){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                // The generic callback casts the result and passes it to the JSONObject overload
                // below.
                onSuccess((JSONObject)data);
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                DialogUtil.removeDialog(DietSearchActivity.this);
                toast(msg);
            }

            public void onSuccess(JSONObject jers) {
                DialogUtil.removeDialog(DietSearchActivity.this);

                try{
                    // A response without a Value array throws JSONException, which ends in the
                    // load-failed toast.
                    int count = jers.getJSONArray("Value").length();

                    if (count > 0) {
                        Gson gson = new Gson();
                        // Gson maps the whole response onto DietSearchData, and its Value rows are
                        // appended to dietItems before the adapter is told to redraw.
                        searchData = gson.fromJson(jers.toString(), DietSearchData.class);
                        dietItems.addAll(searchData.Value);
                    } else {
                        txtEmpty.setVisibility(View.VISIBLE);
                        txtEmpty.setText(R.string.Diet_Search_Info);
                        lvDiet.setEmptyView(txtEmpty);
                    }

                    dietAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    DialogUtil.removeDialog(DietSearchActivity.this);
                    toast("加载失败");
                }
            }
        });
    }

    /**
     * Sends the save request. On success it closes the progress dialog and the popup, marks the
     * caller for refresh and adds the response's JFSL to jfslTotal.
     */
    public void getUrlAddData(final String url){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                onSuccess((JSONObject)data);
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                DialogUtil.removeDialog(DietSearchActivity.this);
                toast(msg);
            }

            public void onSuccess(JSONObject jers) {
                DialogUtil.removeDialog(DietSearchActivity.this);

                toast("添加成功，您可以继续添加记录");
                DialogUtil.removeDialog(popupView);
                refreshNeeded = true;

                // optInt yields 0 when JFSL is absent, so such a response leaves the total
                // unchanged.
                jfslTotal=jfslTotal + jers.optInt("JFSL");
            }
        });
    }

    // 饮食时间段
    public int getDietSSCB(String mealType) {
        // Maps the six meal names to codes 1 to 6; any other name leaves 0. A null name throws
        // NullPointerException, because a switch on a String dereferences it.
        int digit = 0;
        switch (mealType) {
            case "早餐":
                digit = 1;
            break;
            case "早加餐":
                digit = 2;
            break;
            case "午餐":
                digit = 3;
            break;
            case "午加餐":
                digit = 4;
            break;
            case "晚餐":
                digit = 5;
            break;
            case "晚加餐":
                digit = 6;
            break;
        }
        return digit;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result before finishing, the same as imgBack. Every other key is passed to
        // super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onSetResult();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //onActivity界面返回数据
    public void onSetResult() {
        // The launching intent is reused as the result, carrying the refresh flag and the JFSL
        // total; both imgBack and the back key call this before finish.
        Intent intent = getIntent();
        intent.putExtra("isRefresh", refreshNeeded);
        intent.putExtra("JFSL", jfslTotal);
        setResult(RESULT_OK, intent);
    }
}
