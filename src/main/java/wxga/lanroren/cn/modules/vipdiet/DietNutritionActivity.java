/*
 * Shows one dish's details fetched from the server and, when asked, lets the user log a portion of
 * it as a meal. Launch extras are read in refreshFromIntent, which sets the title and name and
 * sends request method 2090 with the dish id. Its JSON reply is parsed by Gson into dietData and
 * fills the ingredient text, image, effect, description and a nutrient grid. The "more methods"
 * link passes the ingredient name, meal type and date on to DietMorePracticeActivity. The record
 * link builds a popup that reads dietData, turns a horizontal scroll position into an amount and
 * heat, and saves them with method 2093.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DietUntritionAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.DietNutritionData;
import wxga.lanroren.cn.util.StatusBarUtil;

public class DietNutritionActivity extends BaseActivity {
    private TextView effectText; // 效果的引用
    private TextView descriptionText; // 功效的引用
    private TextView titleText;
    private TextView nameText; // 名字
    private TextView ingredientsText; // 食材
    private ImageView productImage; // 图片
    private DietUntritionAdapter adapter; // 适配器
    private SFGridView dietGrid; // 营养成分展示区
    private DietNutritionData dietData; // 全局使用的data
    /**
     * Replaced by the CFList of each parsed reply, so it holds the nutrients of the most recent
     * response.
     */
    private ArrayList<DietNutritionData.DietNutritionCFListInfo> componentList = new ArrayList<>(); // 营养成分传入
    /**
     * Flat list that alternates nutrient name and formatted value, later padded with blanks; it is
     * cleared before each reply is applied so repeated loads don't pile up.
     */
    private List<String> gridItems = new ArrayList<>();
    private LinearLayout moreMethodLayout; // 查看更多做法
    private TextView materialNameText;
    private LinearLayout recordLayout;
    private Context context;

    /**
     * Set only when the intent carries AddRecord, defaulting to 1 if SSCB is absent; otherwise it
     * keeps its previous value, 0 on first launch.
     */
    private int mealType;
    /**
     * Null unless an AddRecord intent supplied CJRQ; the save check and both requests use it as
     * is.
     */
    private String recordDate;
    /**
     * Inflated again on every tap of the record link, so cancel, close and a successful save
     * always act on the latest popup.
     */
    private View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dietnutrition);

        context = this;

        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);// 设置状态栏为透明色
            StatusBarUtil.statusBarLightMode(this);// 设置状态栏样式
        }

        // initViews must run first, because refreshFromIntent writes into the views it looks up.
        this.initViews();
        this.refreshFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() inside refreshFromIntent would still return the intent
        // that first created the activity.
        setIntent(intent);
        refreshFromIntent();
    }

    private void initViews() {
        this.effectText = (TextView) this.findViewById(R.id.tvCPZF);
        this.descriptionText = (TextView) this.findViewById(R.id.tvCPGX);
        this.titleText = (TextView) this.findViewById(R.id.txtTitle);
        this.nameText = (TextView) this.findViewById(R.id.txtCPMC);
        this.materialNameText = (TextView) this.findViewById(R.id.txtSCMC);
        this.ingredientsText = (TextView) this.findViewById(R.id.txtCPSC);

        ImageView imgBack = (ImageView) this.findViewById(R.id.imgBack);

        // 展示的图片
        this.productImage = (ImageView) this.findViewById(R.id.imgCPTP);
        // Posting defers the resize until after layout, when the image view's width has been
        // measured.
        this.productImage.post(new Runnable() {

            public void run() {
                // 按宽度比例设置图片高度
                SFBitMapUtil.SetImageHeight(productImage, 0.75);
            }
        });

        moreMethodLayout = (LinearLayout) this.findViewById(R.id.linearL_MoreMethod);
        moreMethodLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DietMorePracticeActivity.class);
                // Sends the text of materialNameText, which only holds mSCMC when the last intent
                // had More set.
                intent.putExtra("mSCMC", materialNameText.getText());
                // Forwards whatever meal type and date the last AddRecord intent set.
                intent.putExtra("SSCB", mealType);
                intent.putExtra("CJRQ", recordDate);
                startActivity(intent);
            }
        });

        this.recordLayout = (LinearLayout) findViewById(R.id.linearL_record);
        this.recordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The popup reads dietData, so it relies on the 2090 reply having been parsed
                // already.
                showRecordPopup();
                DialogUtil.showFragment(popupView);
            }
        });

        this.dietGrid = (SFGridView) findViewById(R.id.gvDiet);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DietNutritionActivity.this.finish();
            }
        });

    }

    private void refreshFromIntent() {
        Intent intent = this.getIntent();
        boolean more = intent.getBooleanExtra("More", false);
        if (more) {
            this.materialNameText.setText(intent.getStringExtra("mSCMC"));
            this.moreMethodLayout.setVisibility(View.VISIBLE);
        } else {
            this.moreMethodLayout.setVisibility(View.GONE);
        }

        boolean record = intent.getBooleanExtra("AddRecord", false);
        if (record) {
            this.mealType = intent.getIntExtra("SSCB", 1);
            this.recordDate = intent.getStringExtra("CJRQ");
            this.recordLayout.setVisibility(View.VISIBLE);
        } else {
            this.recordLayout.setVisibility(View.GONE);
        }

        this.titleText.setText(intent.getStringExtra("mCPMC"));
        this.nameText.setText(intent.getStringExtra("mCPMC"));

        String cpid = intent.getStringExtra("mCPID");
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric mCPID, and
        // nothing here catches it.
        this.requestDietInfo("method=2090&guid=" + this.getGUID() + "&iVer=2&iCPID=" + Integer.parseInt(cpid));
    }

    private void requestDietInfo(String url) {
        // The loading dialog is removed both in handleResponse and in onFailure, so it closes
        // whichever way the call ends.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, this.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object obj) {
                // handleResponse belongs to this anonymous listener, not to the activity, so the
                // unqualified call resolves here.
                this.handleResponse((JSONObject) obj);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                toast(msg);
                DialogUtil.removeDialog(DietNutritionActivity.this);

            }

            public void handleResponse(JSONObject json) {
                DialogUtil.removeDialog(DietNutritionActivity.this);
                try {
                    Gson gson = new Gson();
                    // The dialog is already gone at this point; any parsing error or null field
                    // below falls into the catch and shows the Load_Error toast.
                    dietData = gson.fromJson(json.toString(), DietNutritionData.class);
                    String ingredient = "";
                    ArrayList<DietNutritionData.DietNutritionSCListInfo> material = dietData.SCList;
                    for (int i = 0; i < material.size(); i++) {
                        // Each line is name, three spaces, then quantity joined straight to its
                        // unit; e.g. SCMC "rice", SCSL 100, SLDW_Text "g" gives "rice   100g".
                        ingredient += material.get(i).SCMC + "   " + material.get(i).SCSL + material.get(i).SLDW_Text + "\n";
                    }
                    DietNutritionActivity.this.ingredientsText.setText(ingredient);

                    componentList = dietData.CFList;
                    Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + dietData.CPTP).asBitmap().placeholder(R.drawable.pic_empty).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(DietNutritionActivity.this.productImage);
                    // Turns the two-character sequence backslash-n in the server text into real
                    // line breaks.
                    String effect = dietData.CPZF.replace("\\n", "\n");
                    DietNutritionActivity.this.effectText.setText(effect);
                    DietNutritionActivity.this.descriptionText.setText(dietData.CPGX);
                    gridItems.clear();
                    for (int i = 0; i < componentList.size(); i++) {
                        gridItems.add(componentList.get(i).CFLX_Text);
                        BigDecimal bigDecimal = new BigDecimal(componentList.get(i).CFSL);
                        // Rounds half-up to one decimal, e.g. 12.06 becomes 12.1; anything below
                        // 0.05 rounds to 0.0.
                        float f1 = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        // A value that rounds to zero is shown as "--" instead of "0.0" plus a
                        // unit.
                        if (f1 == 0) {
                            gridItems.add("--");
                        } else {
                            // Float concatenation always keeps one decimal, so 3 with unit "g"
                            // shows as "3.0g".
                            gridItems.add(f1 + componentList.get(i).SLDW_Text);
                        }
                    }
                    // Each nutrient adds two items, so the size is even; when it is 2 mod 4, two
                    // blanks bring it to a multiple of four, e.g. 3 nutrients give 6 items, padded
                    // to 8.
                    if (gridItems.size() % 4 != 0) {
                        gridItems.add("");
                        gridItems.add("");
                    }
                    DietNutritionActivity.this.dietGrid.setFocusable(false);

                    // A new adapter is built over the refilled gridItems on every reply.
                    DietNutritionActivity.this.adapter = new DietUntritionAdapter(DietNutritionActivity.this, DietNutritionActivity.this.gridItems);
                    DietNutritionActivity.this.dietGrid.setAdapter(DietNutritionActivity.this.adapter);
                } catch (final Exception e) {
                    e.printStackTrace();
                    DietNutritionActivity.this.toast(R.string.Load_Error);
                }
            }
        });
    }

    private void showRecordPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_deit, null);
        final SFHorizontalScrollView scrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);
        final ImageView closeBtn = (ImageView) popupView.findViewById(R.id.ivClose);
        final SFCircleImageView mid = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
        final TextView mName = (TextView) popupView.findViewById(R.id.tvDietName);
        final TextView amount = (TextView) popupView.findViewById(R.id.tvSSSL);
        final TextView heat = (TextView) popupView.findViewById(R.id.tvSSRL);
        final TextView cancel = (TextView) popupView.findViewById(R.id.tvCancel);
        final TextView save = (TextView) popupView.findViewById(R.id.tvSave);
        final TextView num = (TextView) popupView.findViewById(R.id.tvNum);
        final TextView unit = (TextView) popupView.findViewById(R.id.tvSLDW);
        final TextView heatUnit = (TextView) popupView.findViewById(R.id.tvRLDW);
        //营养详情按钮
        final Button btnNutrition = (Button) popupView.findViewById(R.id.btnNutrition);
        btnNutrition.setVisibility(View.GONE);

        // The cast drops any fraction of the default amount, e.g. 150.7 becomes 150.
        final int mAmount = (int) this.dietData.CPSL;
        unit.setText(this.dietData.SLDW_Text);
        final float mHeat = this.dietData.DWRL;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Places the scroll at amount × 0.5 dp, e.g. 150 gives 75 dp, which is the inverse
                // of the mapping in onScrollChange.
                scrollView.scrollTo((int) SFMobileUtil.dip2px(getApplicationContext(), mAmount * 5.0F / 10.0F), 0);
            }
        }, 200);
        // Heat is amount times the heat per unit, rounded half-up to a whole number, e.g. 150 ×
        // 1.16 = 174.
        heat.setText(String.valueOf(new BigDecimal(mAmount * mHeat).setScale(0, BigDecimal.ROUND_HALF_UP)));
        amount.setText(String.valueOf(mAmount));
        num.setText(String.valueOf(mAmount));
        heatUnit.setText(R.string.Kcal_unit);
        cancel.setText("取消");

        // This local shadows the activity field, so Glide and the px2dip conversion below use the
        // application context.
        final Context context = getApplicationContext();
        Glide.with(context).load(Constant.Media_URL + "?id=" + this.dietData.CPTP).asBitmap().placeholder(R.drawable.pic_empty).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mid);
        mName.setText(this.dietData.CPMC);
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                DialogUtil.removeDialog(popupView);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogUtil.removeDialog(popupView);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starts the scroller task when the finger lifts; returning false leaves the event
                // to the scroll view's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.startScrollerTask();
                }
                return false;
            }
        });
        scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrollX) {
                int scrollWidth = SFMobileUtil.px2dip(context, scrollX);
                // Integer division snaps the amount to steps of 10: 77 dp gives 77 / 5 = 15 and so
                // 150, while anything under 5 dp gives 0.
                String amountString = String.valueOf(scrollWidth / 5 * 10);
                num.setText(amountString);
                amount.setText(amountString);
                // Heat is recalculated from the snapped amount with the same rounding as the
                // initial value.
                float mRL = mHeat * Integer.valueOf(amountString);
                heat.setText(String.valueOf(new BigDecimal(mRL).setScale(0, BigDecimal.ROUND_HALF_UP)));
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A positive comparison blocks the save with a toast saying meals can't be
                // recorded ahead of time.
                if (SFDateUtil.compareToToday(recordDate) > 0) {
                    toast("不能提前记录膳食！");
                } else {
                    // A zero amount is refused; otherwise the amount and heat are parsed back from
                    // the popup's displayed text.
                    if (!amount.getText().equals(String.valueOf(0))) {
                        int dietId = dietData.CPID;
                        int amountValue = Integer.parseInt(num.getText().toString());
                        int heatValue = Integer.parseInt(heat.getText().toString());
                        // Sends the record as method 2093 with the date, meal type, dish id,
                        // chosen amount and whole-number heat.
                        String url = "method=2093&guid=" + getGUID() + "&dtSSRQ="
                                + recordDate + "&iVer=2&iSSCB=" + mealType + "&iCPID="
                                + dietId + "&iSSSL=" + amountValue + "&dblSSRL=" + heatValue;
                        getUrlAddData(url);
                    } else {
                        toast("请输入食用数据");
                    }
                }
            }
        });
    }

    /**
     * 提交膳食记录
     *
     * @param url
     */
    public void getUrlAddData(String url) {
        // Uses the activity stored in the context field for the dialog and the request.
        DialogUtil.showProgressDialog(context, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(context, url, "2093", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject json) {
                DialogUtil.removeDialog(context);
                try {
                    // On success only the popup closes and the activity stays open, so the user
                    // can log another portion.
                    toast("添加成功，您可以继续添加记录");
                    DialogUtil.removeDialog(popupView);
                } catch (Exception e) {
                    DialogUtil.removeDialog(context);
                    toast("加载失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The loading dialog is removed before the server message is shown, and the popup
                // stays open.
                DialogUtil.removeDialog(context);
                toast(msg);
            }
        });
    }
}
