/*
 * Shows a nutrition analysis for a list passed in the intent. On creation it asks the server for
 * the analysis through SFAccessQueue, and Gson parses the reply. Each entry is sorted by its CFLX
 * code into one of two three-part percentage arrays, into a single standard value, or into rows of
 * a nutrient table. The fields are filled first; then the two donut pie charts, the percentage
 * labels, the grid and a rounded standard figure are drawn from them. The progress dialog shown
 * before the request is removed in both the success and the failure callback.
 */
package wxga.lanroren.cn.modules.vipdiet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.fragment.DialogUtil;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.TrophicAnalysisAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.DietAnalysisData;
import wxga.lanroren.cn.util.StatusBarUtil;

/*
营养分析(VIP)
 */
public class TrophicAnalysisActivity extends BaseActivity {

    /**
     * Same object as this; used for resources, the dialog and colors inside the anonymous
     * listener.
     */
    private Context ctx;
    private PieChart chart2, chart1;
    private TextView txtRLXS, tvDiet1, tvDiet2, tvDiet3, tvCapacity1, tvCapacity2, tvCapacity3;
    private SFGridView gvCalories;
    private Intent myIntent;
    private TrophicAnalysisAdapter trophicAnalysisAdapter;
    //饮食结构饮食方式全部，偏素，偏荤
    private float dietPercent[] = new float[3];
    //饮食容量吃的少，正常，吃的多
    private float capacityPercent[] = new float[3];
    /**
     * Both color lists are replaced with fresh three-color lists in handleResult before each chart
     * is drawn.
     */
    private List<Integer> colors1 = new ArrayList<>();
    private List<Integer> colors2 = new ArrayList<>();
    /**
     * Flat table contents, three strings per nutrient: name, rounded amount and rounded standard;
     * TrophicAnalysisAdapter gets the list for the grid.
     */
    private List<String> tableList = new ArrayList<>();
    private ArrayList<DietAnalysisData.DietAnalysisDataInfo> dataList = new ArrayList<>();
    private DietAnalysisData dietAnalysisData;
    /**
     * Stays "0" unless an entry with code 2 arrives, so the final BigDecimal parse has a numeric
     * string when no such entry is present.
     */
    private String CFSL_STD = "0";

    private ScrollView scrollId;

    protected
    @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trophic_analysis);
        ctx = this;
        // The status bar is made transparent behind the title bar and set to light mode only when
        // StatusBarUtil.getSysType returns a nonzero value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, this.findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        myIntent = getIntent();
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        // The caller supplies the title text through the "Title" extra.
        txtTitle.setText(myIntent.getStringExtra("Title"));
        chart1 = (PieChart) findViewById(R.id.chart1);
        chart2 = (PieChart) findViewById(R.id.chart2);
        gvCalories = (SFGridView) findViewById(R.id.gvCalories);
        scrollId = (ScrollView) findViewById(R.id.scrollId);
        txtRLXS = (TextView) findViewById(R.id.txtRLXS);
        tvDiet1 = (TextView) findViewById(R.id.tvDiet1);
        tvDiet2 = (TextView) findViewById(R.id.tvDiet2);
        tvDiet3 = (TextView) findViewById(R.id.tvDiet3);
        tvCapacity1 = (TextView) findViewById(R.id.tvCapacity1);
        tvCapacity2 = (TextView) findViewById(R.id.tvCapacity2);
        tvCapacity3 = (TextView) findViewById(R.id.tvCapacity3);
        // Called last, after every view field is found, because the success callback writes to
        // those views.
        LoadDataFromNet();
    }

    /**
     * Shows a progress dialog, then sends method 2096 with the session GUID, version 2 and the
     * caller's "SSLIST" extra appended to the query string. The dialog is removed in both
     * onSuccess and onFailure.
     */
    private void LoadDataFromNet() {
        DialogUtil.showProgressDialog(TrophicAnalysisActivity.this, R.anim.progress_circular, ctx.getResources().getString(R.string.Loading));
        String sMethod = "method=2096";
        sMethod += "&guid=" + getGUID();
        sMethod += "&iVer=2";
        sMethod += "&sSSLIST=" + myIntent.getStringExtra("SSLIST");
        SFAccessQueue.getInstance().setOnJsonCall(this, sMethod, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            public void handleResult(JSONObject result) {
                DialogUtil.removeDialog(TrophicAnalysisActivity.this.ctx);
                Gson gson = new Gson();
                // Gson maps the whole reply onto DietAnalysisData; its Value list holds the
                // entries, each with a CFLX code and a CFSL amount.
                dietAnalysisData = gson.fromJson(result.toString(), DietAnalysisData.class);
                dataList = dietAnalysisData.Value;
                // With no entries, both arrays and the standard are reset to zero, so the charts
                // and labels show 0.
                if (dataList.size() == 0) {
                    for (int i = 0; i < dietPercent.length; i++) {
                        dietPercent[i] = 0;
                    }
                    for (int i = 0; i < capacityPercent.length; i++) {
                        capacityPercent[i] = 0;
                    }
                    CFSL_STD = "0";
                } else {
                    // Each entry is routed by CFLX: 113, 112 and 111 fill capacityPercent slots 0,
                    // 1 and 2 in that order, and 201 to 203 fill dietPercent slots 0 to 2. Code 2
                    // sets the standard shown in txtRLXS, and any other code becomes a table row.
                    // A code that does not appear leaves its slot at its earlier value, which is 0
                    // on the first load.
                    for (int i = 0; i < dataList.size(); i++) {
                        switch (dataList.get(i).CFLX) {
                            case 113:
                                capacityPercent[0] = dataList.get(i).CFSL;
                                break;
                            case 112:
                                capacityPercent[1] = dataList.get(i).CFSL;
                                break;
                            case 111:
                                capacityPercent[2] = dataList.get(i).CFSL;
                                break;
                            case 201:
                                dietPercent[0] = dataList.get(i).CFSL;
                                break;
                            case 202:
                                dietPercent[1] = dataList.get(i).CFSL;
                                break;
                            case 203:
                                dietPercent[2] = dataList.get(i).CFSL;
                                break;
                            case 2:
                                CFSL_STD = dataList.get(i).CFSL_STD+"";
                                break;
                            default:
                                tableList.add(dataList.get(i).CFLX_Text);
                                // Amount and standard are each rounded half up to one decimal. For
                                // example, 2.76 with unit "g" gives "2.8g", while anything that
                                // rounds to 0.0, such as 0.04, shows "--" instead.
                                BigDecimal amount = new BigDecimal(dataList.get((i)).CFSL);
                                float roundedAmount = amount.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                if (roundedAmount == 0) {
                                    tableList.add("--");
                                } else {
                                    tableList.add(roundedAmount + dataList.get((i)).SLDW_Text);
                                }
                                BigDecimal standard = new BigDecimal(dataList.get((i)).CFSL_STD);
                                float roundedStandard = standard.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                if (roundedStandard == 0) {
                                    tableList.add("--");
                                } else {
                                    tableList.add(roundedStandard + dataList.get((i)).SLDW_Text);
                                }
                                break;
                        }
                    }
                }

                // Percentages are printed as float text, so 25 shows as "25.0%".
                tvDiet1.setText(dietPercent[0] + "%");
                tvDiet2.setText(dietPercent[1] + "%");
                tvDiet3.setText(dietPercent[2] + "%");
                tvCapacity1.setText(capacityPercent[0] + "%");
                tvCapacity2.setText(capacityPercent[1] + "%");
                tvCapacity3.setText(capacityPercent[2] + "%");

                // Colors are applied by index, so slot 0 of each array is blue, slot 1 green and
                // slot 2 orange.
                colors1 = new ArrayList<>();
                colors1.add(ContextCompat.getColor(ctx, R.color.bg_PieChart_blue));
                colors1.add(ContextCompat.getColor(ctx, R.color.bg_PieChart_green));
                colors1.add(ContextCompat.getColor(ctx, R.color.bg_PieChart_orange));
                setupPieChart(chart1, 3, 100, dietPercent, colors1);

                colors2 = new ArrayList<>();
                colors2.add(ContextCompat.getColor(ctx, R.color.bg_PieChart_blue));
                colors2.add(ContextCompat.getColor(ctx, R.color.bg_PieChart_green));
                colors2.add(ContextCompat.getColor(ctx, R.color.bg_PieChart_orange));
                setupPieChart(chart2, 3, 100, capacityPercent, colors2);

                // The grid is made non-focusable and the page is scrolled back to the top once the
                // content is filled in.
                gvCalories.setFocusable(false);
                trophicAnalysisAdapter = new TrophicAnalysisAdapter(ctx, tableList);
                gvCalories.setAdapter(trophicAnalysisAdapter);
                // The standard is rounded half up to a whole number, so "1850.6" shows as "1851".
                txtRLXS.setText(String.valueOf(new BigDecimal(CFSL_STD).setScale(0, BigDecimal.ROUND_HALF_UP)));
                scrollId.smoothScrollTo(0, 0);
            }

            @Override
            public void onFailure(int errorno, String strMsg) {
                // On failure the dialog is still removed and the server's message is shown as a
                // toast; fields and views keep their earlier values.
                DialogUtil.removeDialog(TrophicAnalysisActivity.this.ctx);
                toast(strMsg);
            }
        });
    }


    //传入元素个数
    private void setupPieChart(PieChart chart, int count, float range, float[] value, List<Integer> colors) {
        //设置偏移，使上下左右空出一点
        chart.setExtraOffsets(15, 15, 15, 15);
        //设置是否绘制中间的大圆
        chart.setDrawHoleEnabled(true);
        //设置中间小圆的半径
        chart.setTransparentCircleRadius(0);
        // A white hole at radius 50 and a zero-radius transparent ring make each chart a plain
        // donut.
        chart.setHoleColor(Color.WHITE);
        //设置中间大圆的半径
        chart.setHoleRadius(50);
        //设置描述
        chart.setDescription("");
        //设置要显示的数据及颜色
        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        // One Entry per slice, holding the array value and its index as the x position; value must
        // hold at least count elements.
        for (int i = 0; i < count; i++) {
            vals1.add(new Entry(value[i], i));
        }
        //设置每份的描述
        ArrayList<String> xVals = new ArrayList<String>();
        // Empty labels leave the slices unlabeled; this list is one longer than the entry count.
        for (int j = 0; j < count + 1; j++) {
            xVals.add("");
        }
        PieDataSet set = new PieDataSet(vals1, "");
        set.setColors(colors);
        // This PieData constructor takes the x labels and a single data set.
        PieData pieData = new PieData(xVals, set);
        chart.setData(pieData);

        //设置右下方的描述Legend
        Legend legend = chart.getLegend();
        // The legend and slice values are switched off; the numbers appear in the separate
        // percentage TextViews instead.
        legend.setEnabled(false);
        //设置每个扇形上面显示的数字
        for (IDataSet<?> set1 : chart.getData().getDataSets()) {
            set1.setDrawValues(false);
        }
        // invalidate makes the chart redraw with the new data.
        chart.invalidate();
    }
}
