/*
 * Builds achartengine chart views for the app's measurement screens: smoothed line charts of
 * body-measurement history, 24-slot hourly bar charts, a single-series trend line, and two
 * combined bar-plus-line charts over labelled categories. Each public method follows the same
 * order. It creates a multi-series renderer through an inherited helper, then sets axis ranges,
 * pan limits and labels, either directly or through one of two private configure methods. It then
 * styles each series renderer and passes a dataset from the inherited buildDataset or
 * buildBarDataset to a ChartFactory view call. Date-based X axes put custom text labels at integer
 * day or month offsets from a start string, formatted by the two private label helpers.
 */
package wxga.lanroren.cn.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SFChart extends SFChartUtility {

    /**
     * Created on the first getInstance call and returned on every later call; this class declares
     * no other fields, so all callers share one object.
     */
    private static SFChart self = null;
    public static SFChart getInstance() {
        if (self == null) {

            self = new SFChart();
        }
        return self;
    }

    /**
     * 体重测量历史图形
     * @param container Activity容器对象
     * @param type 共通时间类型
     * @param start 共通开始日期
     * @param end 共通结束日期
     * @param value 共通横轴值（数字）
     * @param data 体重数据
     * @return GraphicalView
     */
    public GraphicalView getWeightHistory(Context container,int type,String start,String end,List<double[]> value,List<double[]> data)
    {
        // Three series titles, in the same order as the three colours below; series index 0, 1 and
        // 2 must line up across titles, colours, data and the renderers fetched after
        // configuration.
        String[] titles = new String[] {
                "体重","脂肪含量","肌肉量"
        };

        // The renderer gets one series renderer per colour, so the getSeriesRendererAt(0..2) casts
        // below depend on this array having three entries.
        XYMultipleSeriesRenderer renderer = buildRenderer(new int[] {
                        Color.argb(255,0x45,0x6e,0xd8),
                        Color.argb(255,0xff,0xb8,0x4c),
                        Color.argb(255,0x84,0xce,0xce)},
                new PointStyle[] {
                        PointStyle.CIRCLE,
                        PointStyle.CIRCLE,
                        PointStyle.CIRCLE
                });

        // The Y axis runs from 0 to the truncated data peak plus 20; e.g. a peak of 72.6 gives
        // maxValue 72, a top of 92, and Y labels 0, 20, 40, 60, 80.
        configureDayRenderer(renderer,type,start,end,container,maxValue(data)+20,0);
        XYSeriesRenderer r1 = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        XYSeriesRenderer r2 = (XYSeriesRenderer)renderer.getSeriesRendererAt(1);
        XYSeriesRenderer r3 = (XYSeriesRenderer)renderer.getSeriesRendererAt(2);
        // Line width is 1dp converted to pixels and truncated to int, so on low-density screens it
        // can round down.
        r1.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r1.setFillPoints(true);
        r2.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r2.setFillPoints(true);
        r3.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r3.setFillPoints(true);


        // Shades the area below each line. Alpha 0x50 (80 of 255, about 31%) keeps all three
        // overlapping fills visible, each tinted close to its series' line colour.
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x50456ED8);
        r1.addFillOutsideLine(fill);

        XYSeriesRenderer.FillOutsideLine fill2 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill2.setColor(0x50FFB64C);
        r2.addFillOutsideLine(fill2);

        XYSeriesRenderer.FillOutsideLine fill3 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill3.setColor(0x5084CECE);
        r3.addFillOutsideLine(fill3);

        // The cubic line chart smooths between points; 0.06f is the smoothness value passed
        // through to the library.
        GraphicalView mChartView = ChartFactory.getCubeLineChartView(container, buildDataset(titles, value, data), renderer, 0.06f);

        return mChartView;
    }

    /**
     * 腰围臀围测量历史图形
     * @param container Activity容器对象
     * @param type 共通时间类型
     * @param start 共通开始日期
     * @param end 共通结束日期
     * @param value 共通横轴值（数字）
     * @param data 腰围臀围数据
     * @return GraphicalView
     */
    public GraphicalView getWAIHIPHistory(Context container,int type,String start,String end,List<double[]> value,List<double[]> data)
    {
        String[] titles = new String[] {
                "腰围","臀围"
        };

        XYMultipleSeriesRenderer renderer = buildRenderer(new int[] {
                        Color.argb(255,0xff,182,0x4c),
                        Color.argb(255,0x84,0xce,0xce)},
                new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE });

        // Y axis floor is 20 here, so labels run 20, 40, ... below the data peak plus 20; e.g. a
        // peak of 98 gives a top of 118 and labels 20 through 100.
        configureDayRenderer(renderer,type,start,end,container,maxValue(data)+20,20);
        XYSeriesRenderer r1 = (XYSeriesRenderer) renderer.getSeriesRendererAt(0); // 腰围
        XYSeriesRenderer r2 = (XYSeriesRenderer)renderer.getSeriesRendererAt(1); // 臀围
        r1.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r1.setFillPoints(true);
        r2.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r2.setFillPoints(true);


        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x50FFB64C);
        r1.addFillOutsideLine(fill);

        XYSeriesRenderer.FillOutsideLine fill2 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill2.setColor(0x5084CECE);
        r2.addFillOutsideLine(fill2);

        GraphicalView mChartView = ChartFactory.getCubeLineChartView(container, buildDataset(titles, value, data), renderer, 0.06f);

        return mChartView;
    }

    /**
     * 血压测量历史图形
     * @param container Activity容器对象
     * @param type 共通时间类型
     * @param start 共通开始日期
     * @param end 共通结束日期
     * @param value 共通横轴值（数字）
     * @param data 血压数据
     * @return GraphicalView
     */
    public GraphicalView getBPHistory(Context container,int type,String start,String end,List<double[]> value,List<double[]> data)
    {
        String[] titles = new String[] {
                "SYS","DIA"
        };

        XYMultipleSeriesRenderer renderer = buildRenderer(new int[] {
                        Color.argb(255,0xFE,0x7C,0x7C),
                        Color.argb(255,0xFE,0xC4,0x40)},
                new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE });

        // Y floor is 40; e.g. a peak of 135 gives a top of 155 and labels 40, 60, ..., 140.
        configureDayRenderer(renderer,type,start,end,container,maxValue(data)+20,40);
        XYSeriesRenderer r1 = (XYSeriesRenderer) renderer.getSeriesRendererAt(0); // 收缩压
        XYSeriesRenderer r2 = (XYSeriesRenderer)renderer.getSeriesRendererAt(1); // 舒张压
        r1.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r1.setFillPoints(true);
        r2.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r2.setFillPoints(true);


        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x50FE7C7C);
        r1.addFillOutsideLine(fill);

        XYSeriesRenderer.FillOutsideLine fill2 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill2.setColor(0x50FECE40);
        r2.addFillOutsideLine(fill2);

        GraphicalView mChartView = ChartFactory.getCubeLineChartView(container, buildDataset(titles, value, data), renderer, 0.06f);

        return mChartView;
    }

    /**
     * 脉率测量历史图形
     * @param container Activity容器对象
     * @param type 共通时间类型
     * @param value 共通横轴值（数字）
     * @param start 共通开始日期
     * @param end 共通结束日期
     * @param data 脉率数据
     * @return GraphicalView
     */
    public GraphicalView getPRHistory(Context container,int type,String start,String end,List<double[]> value,List<double[]> data)
    {

        String[] titles = new String[] {
                "PR"
        };

        XYMultipleSeriesRenderer renderer = buildRenderer(new int[] {
                        Color.argb(255,0x49,0xE6,0xDC)},
                new PointStyle[] { PointStyle.CIRCLE });

        // Same scaling as the other history charts: truncated peak plus 20 on top and a fixed
        // floor of 40.
        int maxs = maxValue(data)+20;
        int mins = 40;
        configureDayRenderer(renderer,type,start,end,container,maxs,mins);
        XYSeriesRenderer r1 = (XYSeriesRenderer) renderer.getSeriesRendererAt(0); // 脉率
        r1.setLineWidth((int) SFMobileUtil.dip2px(container, 1));
        r1.setFillPoints(true);

        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x5049E6DC);
        r1.addFillOutsideLine(fill);

        GraphicalView mChartView = ChartFactory.getCubeLineChartView(container, buildDataset(titles, value, data), renderer, 0.06f);

        return mChartView;
    }

    /**
     * Returns the largest value across every array in the list, truncated to int. Because ret
     * starts at 0, an empty list or all-negative data returns 0. Example: {65.7, 80.2} and {79.9}
     * give 80. A null list or array throws.
     */
    private int maxValue(List<double[]> data)
    {
        int ret = 0;

        for (int i=0;i< data.size();i++)
        {
            for(int j=0;j<data.get(i).length;j++)
            {
                // Values equal to ret fall through and are reassigned, which leaves the result
                // unchanged.
                if (ret>data.get(i)[j])
                    continue;
                ret = (int)(data.get(i)[j]);
            }
        }

        return ret;
    }

    /**
     * Returns the smallest value, truncated to int, but ret starts at 0, so it only drops below 0
     * when some value is negative; all-positive data returns 0.
     */
    private int minValue(List<double[]> data)
    {
        int ret = 0;

        for (int i=0;i< data.size();i++)
        {
            for(int j=0;j<data.get(i).length;j++)
            {
                if (ret<data.get(i)[j])
                    continue;
                ret = (int)(data.get(i)[j]);
            }
        }

        return ret;
    }

    /**
     * Sets the visible X window, pan limits and custom X date labels according to type, then
     * applies Y labels every 20 from min and shared styling. A type other than 11, 21 or 23 skips
     * the X setup entirely but still gets the Y labels and styling.
     */
    private void configureDayRenderer(XYMultipleSeriesRenderer renderer,int type,String start,String end,Context container,int max,int min)
    {

        // Day count between the start and end strings, used as the pan limit and the label span
        // for types 21 and 23.
        int days = SFDateUtil.daysBetween(start,end);

        switch(type)
        {
            case 11:
            {
                // X from -0.5 to 6.5 shows exactly seven slots, indices 0..6, with half a slot of
                // padding so the end points are not drawn on the plot edge.
                renderer.setRange(new double[]{-0.5d, 6.5d, min, max});

                renderer.setPanLimits(new double[]{-0.5d,  6.5d, min, max});
                // Zero automatic X labels, so only the addXTextLabel date strings appear.
                renderer.setXLabels(0);

                for (int i=0;i<7;i++)
                {
                    renderer.addXTextLabel(i,formatDayLabel(start,i));
                }
                break;
            }
            case 21:
            {
                renderer.setRange(new double[]{-0.5d, 18.0d, min, max});
                // 18.5 units are visible at once, and panning reaches days + 2, so longer spans
                // are reached by horizontal scrolling.
                renderer.setPanLimits(new double[]{-0.5d, days + 2, min, max});
                renderer.setXLabels(0);
                // Labels every third day while i < days - 3, then one label on the last day.
                // Example: days = 30 labels 0, 3, ..., 24 and then 29.
                for (int i=0;i< days-3;)
                {
                    renderer.addXTextLabel(i,formatDayLabel(start,i));
                    i = i + 3;
                }
                renderer.addXTextLabel(days-1,formatDayLabel(start,days-1));
                break;
            }
            case 23:
            {
                renderer.setRange(new double[]{-0.5d, 30.0d, min, max});
                // About 30 units are visible; panning extends to days + 5.
                renderer.setPanLimits(new double[]{-0.5d, days + 5, min, max});
                renderer.setXLabels(0);
                // Labels every fifth day while i < days - 5, plus the final day. Example: days =
                // 90 labels 0, 5, ..., 80 and then 89.
                for (int i=0;i< days-5;)
                {
                    renderer.addXTextLabel(i,formatDayLabel(start,i));
                    i = i + 5;
                }
                renderer.addXTextLabel(days-1,formatDayLabel(start,days-1));
                break;
            }
        }

        renderer.setXLabelsColor(Color.argb(255,0x99,0x99,0x99));
        renderer.setYLabelsColor(0, Color.argb(255,0x99,0x99,0x99));

        // Turns off automatic Y labels so only the custom steps below are drawn.
        renderer.setYLabels(0);
        // One label every 20 from min up to but excluding max. Example: min 40, max 150 gives 40,
        // 60, ..., 140.
        for (int i=min;i<max;)
        {
            renderer.addYTextLabel(i,String.valueOf(i));
            i = i + 20;
        }


        // Grid lines are drawn at the custom text label positions.
        renderer.setShowCustomTextGrid(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowLegend(false);
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(container, 12));
        // Zoom is off in both directions and panning is horizontal only, bounded by the pan limits
        // set above.
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(true, false);
        // Margins in achartengine's order: top, left, bottom, right, each converted from dp.
        renderer.setMargins(new int[]{(int) SFMobileUtil.dip2px(container, 15), (int) SFMobileUtil.dip2px(container, 25), (int) SFMobileUtil.dip2px(container, 25), 0});
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setGridColor(Color.LTGRAY);
    }

    /**
     * Parses a yyyy-MM-dd start, moves plus days forward with Calendar.add, and returns MM-dd.
     * Calendar.add carries over month and year boundaries, so offsets past a month's end land in
     * the next month.
     */
    private String formatDayLabel(String date,int plus)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        try {
            startDate = f.parse(date);
            Calendar c = new GregorianCalendar();
            c.setTime(startDate);
            c.add(Calendar.DATE,plus);
            startDate = c.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat f2 = new SimpleDateFormat("MM-dd");
        return f2.format(startDate);
    }

    /**
     * Same as formatDayLabel but moves by months and formats yy-MM. When adding months, Calendar
     * clamps the day to the target month's length, and that day is not shown in the label.
     */
    private String formatMonthLabel(String date,int plus)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        try {
            startDate = f.parse(date);
            Calendar c = new GregorianCalendar();
            c.setTime(startDate);
            c.add(Calendar.MONTH, plus);
            startDate = c.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat f2 = new SimpleDateFormat("yy-MM");
        return f2.format(startDate);
    }

    /**
     * Draws one coloured bar series over 24 slots (-0.5..23.5). The Y top is picked from a bucket
     * list using the first series' peak times 1.5.
     */
    public GraphicalView getDayWalkStepBar(Context container,String[] labels,List<double[]> data)
    {
        XYMultipleSeriesRenderer renderer = buildBarRenderer(new int[] {
                Color.rgb(0x5D, 0xBF, 0x39) });

        renderer.setMargins(new int[] { (int) SFMobileUtil.dip2px(container, 10), (int) SFMobileUtil.dip2px(container, 22), (int) SFMobileUtil.dip2px(container, 18), 0 });

        renderer.setShowGridX(true);
        renderer.setGridColor(Color.rgb(0xd7, 0xd7, 0xd7));
        renderer.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
        renderer.setMarginsColor(Color.rgb(0xff, 0xff, 0xff));
        renderer.setZoomEnabled(false, false);
        // Panning is switched on horizontally again near the end of the method; the later call is
        // the one in effect.
        renderer.setPanEnabled(false, false);

        renderer.setBarWidth(SFMobileUtil.dip2px(container, 11));
        // Pan limits keep a fixed Y top of 8000.5 regardless of the bucket picked below; with
        // vertical panning off, only the X bounds matter.
        renderer.setPanLimits(new double[] { -0.5d, 23.5d, 0.5d, 8000 + 0.5d });
        renderer.setXLabels(24);
        renderer.setXLabelsColor(Color.DKGRAY);


        int stepmax = 0;
        // Only data.get(0) is scanned; any further series do not affect the scale.
        for(int i=0;i<data.get(0).length;i++)
        {
            if (data.get(0)[i]>stepmax)
                stepmax = (int)data.get(0)[i];
        }

        // The 1.5 factor leaves headroom above the tallest bar before choosing a bucket. Examples:
        // a peak of 900 gives 1350 and a top of 2000; a peak of 3000 gives 4500, matches no
        // branch, and keeps the default 6000; a peak of 4500 gives 6750 and a top of 8000.
        stepmax = (int) (stepmax * 1.5);
        int maxval = 6000;
        if (stepmax<500)
        {
            // Extra Y label padding is applied only on the smallest 500 scale.
            renderer.setYLabelsPadding(SFMobileUtil.dip2px(container, 3));
            maxval = 500;
        }else if (stepmax<1000) {
            maxval = 1000;
        }else if (stepmax<2000) {
            maxval = 2000;
        }else if (stepmax<4000) {
            maxval = 4000;
        }else if (stepmax>=6000) {
            maxval = 8000;
        }

        // Passes the 24-slot X bounds and the chosen Y top, offset by half a unit, to the
        // inherited setChartSettings.
        setChartSettings(renderer, null,
                null, null, -0.5, 23.5, 0.5, maxval + 0.5, Color.DKGRAY, Color.DKGRAY);

        // Asks for about six automatic Y labels across the chosen range.
        renderer.setYLabels(6);
        renderer.setYLabelsColor(0, Color.DKGRAY);

        renderer.setLegendTextSize(SFMobileUtil.dip2px(container, 11));
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(container, 9));


        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsVerticalPadding(SFMobileUtil.dip2px(container, 2));

        renderer.setPanEnabled(true, false);

        GraphicalView mChartView = ChartFactory.getBarChartView(container,
                buildBarDataset(labels, data), renderer,
                BarChart.Type.DEFAULT);

        return mChartView;
    }

    /**
     * Same 24-slot layout as the step chart, but with a fixed Y range of 0.5..60.5 and two
     * coloured series.
     */
    public GraphicalView getDayWalkTimeBar(Context container,String[] labels,List<double[]> data)
    {
        XYMultipleSeriesRenderer renderer = buildBarRenderer(new int[] {
                Color.rgb(0x44, 0xAE, 0xE3), Color.rgb(0xCF, 0x5B, 0x5B) });

        setChartSettings(renderer, null,
                null, null, -0.5, 23.5, 0.5, 60.5, Color.DKGRAY, Color.DKGRAY);

        renderer.setMargins(new int[] { (int) SFMobileUtil.dip2px(container, 8), (int) SFMobileUtil.dip2px(container, 22), (int) SFMobileUtil.dip2px(container, 18), 0 });

        renderer.setShowGridX(true);
        renderer.setGridColor(Color.rgb(0xd7, 0xd7, 0xd7));
        renderer.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
        renderer.setMarginsColor(Color.rgb(0xff, 0xff, 0xff));
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);

        renderer.setBarWidth(SFMobileUtil.dip2px(container, 11));
        renderer.setPanLimits(new double[] { -0.5d, 23.5d, 0.5d, 60.5d });
        renderer.setXLabels(24);
        renderer.setXLabelsColor(Color.DKGRAY);
        // About seven automatic Y labels over the fixed range.
        renderer.setYLabels(7);
        renderer.setYLabelsColor(0, Color.DKGRAY);

        renderer.setYLabelsPadding(SFMobileUtil.dip2px(container, 6));

        renderer.setYLabelsVerticalPadding(0);

        renderer.setLegendTextSize(SFMobileUtil.dip2px(container, 11));
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(container, 9));


        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        renderer.setPanEnabled(true, false);

        // STACKED draws the second series on top of the first in the same slot instead of side by
        // side.
        GraphicalView mChartView = ChartFactory.getBarChartView(container,
                buildBarDataset(labels, data), renderer,
                BarChart.Type.STACKED);

        return mChartView;
    }


    /**
     * 健康数据历史曲线图
     * @param container Activity容器对象
     * @param ytitle 纵轴标题
     * @param type 共通时间类型
     * @param start 共通开始日期
     * @param end 共通结束日期
     * @param value 共通横轴值（数字）
     * @param data 此参数数据
     * @return GraphicalView
     */
    public GraphicalView GetHealthDataHistory(Context container,String ytitle,int type,String start,String end,List<double[]> value,List<double[]> data)
    {
        // A single series titled with the caller's ytitle.
        String[] titles = new String[] {
                ytitle
        };

        XYMultipleSeriesRenderer renderer = buildRenderer(new int[] {
                        Color.argb(255,87,190,88)},
                new PointStyle[] { PointStyle.CIRCLE });

        // Point size and the 2dp line width are set before the range setup; configureTrendRenderer
        // does not touch either.
        renderer.setPointSize(SFMobileUtil.dip2px(container, 4));
        XYSeriesRenderer r1 = (XYSeriesRenderer) renderer.getSeriesRendererAt(0); // 一份数据
        r1.setLineWidth((int) SFMobileUtil.dip2px(container, 2));
        r1.setFillPoints(true);

        // Bounds are doubles: the top is the truncated peak times 1.2. The bottom is minValue
        // times 0.8, which is 0 for all-positive data. Example: a peak of 50.4 gives a top of 60.0
        // and a bottom of 0.0.
        configureTrendRenderer(renderer,type,start,end,container,maxValue(data)*1.2,minValue(data)*0.8);

        GraphicalView mChartView = ChartFactory.getCubeLineChartView(container, buildDataset(titles, value, data), renderer, 0.06f);

        return mChartView;
    }

    /**
     * Variant of configureDayRenderer for the trend chart. Ranges start at 0 with pan limits from
     * -0.05, X zoom is allowed, and there are no grid or custom Y labels. Type 99 labels whole
     * months instead of days.
     */
    private void configureTrendRenderer(XYMultipleSeriesRenderer renderer,int type,String start,String end,Context container,double max,double min)
    {


        int days = SFDateUtil.daysBetween(start,end);

        switch(type)
        {
            case 11:
            {
                // Type 11 shows 0..6 and pans to days + 1, but labels only the first seven days.
                renderer.setRange(new double[] { 0d, 6d, min, max});

                renderer.setPanLimits(new double[]{-0.05d, days+1, min, max});
                renderer.setXLabels(0);

                for (int i=0;i<7;i++)
                {
                    renderer.addXTextLabel(i,formatDayLabel(start,i));
                }
                break;
            }
            case 21:
            {
                renderer.setRange(new double[] { 0d, 18d, min, max});
                renderer.setPanLimits(new double[] { -0.05d, days+1, min, max});
                renderer.setXLabels(0);

                // Labels every third day up to and including days; e.g. days = 10 labels 0, 3, 6,
                // 9.
                for (int i = 0; i <= days;)
                {
                    renderer.addXTextLabel(i,formatDayLabel(start,i));
                    i = i + 3;
                }
                break;
            }
            case 99:
            {
                // Month count comes from SFDateUtil.monthsBetween; six months are visible at once,
                // with panning to months + 1.
                int months = SFDateUtil.monthsBetween(start,end);

                renderer.setRange(new double[] { 0d, 6d, min, max });
                renderer.setPanLimits(new double[] { -0.05d, months+1, min, max });
                renderer.setXLabels(0);

                // One yy-MM label per month from 0 through months inclusive.
                for (int i = 0; i <= months;)
                {
                    renderer.addXTextLabel(i,formatMonthLabel(start,i));
                    i = i + 1;
                }
                break;
            }
        }

        renderer.setXLabelsColor(Color.argb(255, 0x99, 0x99, 0x99));

        // Automatic Y labels are off and this method adds no custom ones.
        renderer.setYLabels(0);


        renderer.setShowGrid(false);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        renderer.setShowLegend(false);

        renderer.setLabelsTextSize(SFMobileUtil.dip2px(container, 12));


        // Unlike the day charts, horizontal zoom is enabled here; vertical zoom stays off.
        renderer.setZoomEnabled(true, false);

        renderer.setPanEnabled(true, false);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
    }

    /**
     * Combined chart over labelled categories: series 0 is drawn as bars and series 1 as a line,
     * both at X positions 1..labels.length. The Y top is at least 12000 and grows with the data.
     */
    public GraphicalView GetSJBSLineChart(Context container,List<double[]> data,String[] labels,String[] legends)
    {
        List<double[]> xvalues = new ArrayList<double[]>();

        XYMultipleSeriesRenderer allRender = buildRenderer(new int[] {
                        Color.argb(255, 0x39, 0xa3, 0xad),
                        Color.argb(255, 0xe1, 0x20, 0x22)
                },
                new PointStyle[] {
                        PointStyle.CIRCLE,
                        PointStyle.CIRCLE
                });

        // Point size 0 keeps the line series free of markers.
        allRender.setPointSize(0); // 默认点大小
        allRender.setLabelsTextSize(SFMobileUtil.dip2px(container, 12)); // 默认底部字号
        allRender.setLegendTextSize(SFMobileUtil.dip2px(container, 12)); // 图例字号
        allRender.setMargins(new int[] { (int) SFMobileUtil.dip2px(container, 15), (int) SFMobileUtil.dip2px(container, 35), (int) SFMobileUtil.dip2px(container, 20), (int) SFMobileUtil.dip2px(container, 10) });

        // 每个系列的横坐标为 1..labels.length
        int length = allRender.getSeriesRendererCount();
        // One identical position array per series renderer, two here, so each data series has a
        // matching X array for buildDataset.
        for (int i = 0; i < length; i++)
        {
            double[] positions = new double[labels.length];
            for (int j = 0; j < labels.length; j++)
            {
                positions[j] = j + 1;
            }
            xvalues.add(positions);
        }

        // The floor of 11000 keeps the Y axis at least that tall. Larger values in either series
        // raise it, truncated to int.
        int maxvalue = 11000;
        // Iterates over data.get(0).length and reads data.get(1) at the same index, so the second
        // series must be at least as long as the first.
        for(int i=0;i<data.get(0).length;i++)
        {
            if (data.get(0)[i]>maxvalue)
                maxvalue = (int)data.get(0)[i];
            if (data.get(1)[i]>maxvalue)
                maxvalue = (int)data.get(1)[i];
        }

        // The Y top is maxvalue + 1000, e.g. a peak of 12500 gives 13500. The X span ends at
        // labels.length.
        setChartSettings(allRender, null,
                null, null, 0.5, labels.length, 0, maxvalue + 1000, Color.DKGRAY, Color.DKGRAY);

        allRender.setXLabels(0);

        for(int i=0;i<labels.length;i++)
        {
            // Labels sit at 1-based positions to match the xvalues arrays built above.
            allRender.addXTextLabel(i + 1, labels[i]);
        }

        // Only positions 0.5..5.5 are visible at first, about five categories; the pan limits
        // below allow scrolling to labels.length + 0.5.
        allRender.setRange(new double[] { 0.5d, 5.5d, 0, maxvalue + 1000 });
        allRender.setXLabelsColor(Color.DKGRAY);
        allRender.setYLabelsColor(0, Color.DKGRAY);
        allRender.setMarginsColor(Color.argb(255, 0xf7, 0xf8, 0xeb));
        allRender.setXLabelsAlign(Paint.Align.CENTER);
        allRender.setYLabelsAlign(Paint.Align.RIGHT);
        allRender.setPanEnabled(true, false);
        allRender.setZoomEnabled(false, false);
        allRender.setPanLimits(new double[] { 0, labels.length + 0.5d, 0, maxvalue + 1000 });

        // 设置柱子宽度
        allRender.setBarSpacing(0.8);

        // The type names are applied by series index: "Bar" for series 0 and "Line" for series 1.
        GraphicalView mChartView = ChartFactory.getCombinedXYChartView(
                container, buildDataset(legends, xvalues,
                        data), allRender, new String[] { "Bar",
                        "Line" });

        return mChartView;

    }

    /**
     * Same layout as GetSJBSLineChart, but the Y values are in seconds. The axis carries hour
     * labels instead of numbers, and the top is maxvalue with no extra headroom.
     */
    public GraphicalView GetSJSCLineChart(Context container,List<double[]> data,String[] labels,String[] legends)
    {
        List<double[]> xvalues = new ArrayList<double[]>();

        XYMultipleSeriesRenderer allRender = buildRenderer(new int[] {
                        Color.argb(255, 0x39, 0xa3, 0xad),
                        Color.argb(255, 0xe1, 0x20, 0x22)
                },
                new PointStyle[] {
                        PointStyle.CIRCLE,
                        PointStyle.CIRCLE
                });

        allRender.setPointSize(0); // 默认点大小
        allRender.setLabelsTextSize(SFMobileUtil.dip2px(container, 12)); // 默认底部字号
        allRender.setLegendTextSize(SFMobileUtil.dip2px(container, 12)); // 图例字号
        allRender.setMargins(new int[] { (int) SFMobileUtil.dip2px(container, 15), (int) SFMobileUtil.dip2px(container, 40), (int) SFMobileUtil.dip2px(container, 20), (int) SFMobileUtil.dip2px(container, 10) });

        int length = allRender.getSeriesRendererCount();
        for (int i = 0; i < length; i++)
        {
            double[] positions = new double[labels.length];
            for (int j = 0; j < labels.length; j++)
            {
                positions[j] = j + 1;
            }
            xvalues.add(positions);
        }

        // The floor of 38000 keeps the 36000 label (10 hours) inside the axis even for small data.
        int maxvalue = 38000;
        for(int i=0;i<data.get(0).length;i++)
        {
            if (data.get(0)[i]>maxvalue)
                maxvalue = (int)data.get(0)[i];
            if (data.get(1)[i]>maxvalue)
                maxvalue = (int)data.get(1)[i];
        }

        setChartSettings(allRender, null,
                null, null, 0.5, labels.length, 0, maxvalue, Color.DKGRAY, Color.DKGRAY);

        allRender.setXLabels(0);

        for(int i=0;i<labels.length;i++)
        {
            allRender.addXTextLabel(i + 1, labels[i]);
        }

        // Automatic Y labels are off; only the four hour marks below are drawn.
        allRender.setYLabels(0);

        // Seconds to hours: 14400 = 4 × 3600, and likewise 21600, 28800 and 36000 for 6, 8 and 10
        // hours.
        allRender.addYTextLabel(14400,"4小时");
        allRender.addYTextLabel(21600,"6小时");
        allRender.addYTextLabel(28800,"8小时");
        allRender.addYTextLabel(36000,"10小时");

        // Starts with about five categories in view, as in the other combined chart; panning
        // reaches labels.length + 0.5.
        allRender.setRange(new double[] { 0.5d, 5.5d, 0, maxvalue});
        allRender.setXLabelsColor(Color.DKGRAY);
        allRender.setYLabelsColor(0, Color.DKGRAY);
        allRender.setMarginsColor(Color.argb(255, 0xf7, 0xf8, 0xeb));
        allRender.setXLabelsAlign(Paint.Align.CENTER);
        allRender.setYLabelsAlign(Paint.Align.RIGHT);
        allRender.setPanEnabled(true, false);
        allRender.setZoomEnabled(false, false);
        allRender.setPanLimits(new double[] { 0, labels.length + 0.5d, 0, maxvalue });

        // 设置柱子宽度
        allRender.setBarSpacing(0.8);

        GraphicalView mChartView = ChartFactory.getCombinedXYChartView(
                container, buildDataset(legends, xvalues,
                        data), allRender, new String[] { "Bar",
                        "Line" });

        return mChartView;

    }
}
