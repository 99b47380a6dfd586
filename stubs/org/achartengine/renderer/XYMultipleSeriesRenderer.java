// Stand-in for AChartEngine's XYMultipleSeriesRenderer (the library is not served): keeps the chart's
// settings that the app gives; GraphicalView draws with them. Pan and zoom are kept but not acted on.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    /** x min, x max, y min, y max; NaN = taken from the data. */
    private final double[] range = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
    private double[] panLimits;
    private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    private final TreeMap<Double, String> yTextLabels = new TreeMap<>();
    private int xLabels = 5, yLabels = 5;
    private int xLabelsColor = Color.DKGRAY, yLabelsColor = Color.DKGRAY, axesColor = Color.DKGRAY;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.RIGHT;
    private boolean showGridX, showGridY, showCustomTextGrid, showLegend = true, applyBackground;
    private boolean panX, panY, zoomX, zoomY;
    private int gridColor = Color.LTGRAY, backgroundColor = Color.WHITE, marginsColor = Color.WHITE;
    private float labelsTextSize = 10, legendTextSize = 12, barWidth, pointSize = 3;
    private float yLabelsPadding, yLabelsVerticalPadding;
    private double barSpacing;
    private int[] margins = {20, 30, 10, 20};
    private String chartTitle, xTitle, yTitle;

    public void addSeriesRenderer(XYSeriesRenderer r) {
        renderers.add(r);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setRange(double[] r) {
        System.arraycopy(r, 0, range, 0, 4);
    }

    public double[] getRange() {
        return range;
    }

    public void setXAxisMin(double v) { range[0] = v; }

    public void setXAxisMax(double v) { range[1] = v; }

    public void setYAxisMin(double v) { range[2] = v; }

    public void setYAxisMax(double v) { range[3] = v; }

    public void setPanLimits(double[] limits) { panLimits = limits; }

    public double[] getPanLimits() { return panLimits; }

    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }

    public boolean isPanEnabled() { return panX || panY; }

    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }

    public boolean isZoomEnabled() { return zoomX || zoomY; }

    /** Number of evenly spaced numeric x labels (0 = only the text labels). */
    public void setXLabels(int n) { xLabels = n; }

    public int getXLabels() { return xLabels; }

    public void setYLabels(int n) { yLabels = n; }

    public int getYLabels() { return yLabels; }

    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }

    public TreeMap<Double, String> getXTextLabels() { return xTextLabels; }

    public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }

    public TreeMap<Double, String> getYTextLabels() { return yTextLabels; }

    public void setXLabelsColor(int color) { xLabelsColor = color; }

    public int getXLabelsColor() { return xLabelsColor; }

    /**
     * The scale argument is ignored in this stub, so one y label colour serves every scale, unlike
     * AChartEngine, which keeps a colour per scale and reads it back with getYLabelsColor(scale).
     */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }

    public int getYLabelsColor() { return yLabelsColor; }

    public void setLabelsColor(int color) { xLabelsColor = color; yLabelsColor = color; }

    public void setAxesColor(int color) { axesColor = color; }

    public int getAxesColor() { return axesColor; }

    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }

    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }

    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }

    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }

    public void setYLabelsPadding(float p) { yLabelsPadding = p; }

    public float getYLabelsPadding() { return yLabelsPadding; }

    public void setYLabelsVerticalPadding(float p) { yLabelsVerticalPadding = p; }

    public float getYLabelsVerticalPadding() { return yLabelsVerticalPadding; }

    public void setShowGrid(boolean show) { showGridX = show; showGridY = show; }

    public void setShowGridX(boolean show) { showGridX = show; }

    public boolean isShowGridX() { return showGridX; }

    public boolean isShowGridY() { return showGridY; }

    public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }

    public boolean isShowCustomTextGrid() { return showCustomTextGrid; }

    public void setGridColor(int color) { gridColor = color; }

    public int getGridColor() { return gridColor; }

    public void setShowLegend(boolean show) { showLegend = show; }

    public boolean isShowLegend() { return showLegend; }

    public void setLegendTextSize(float size) { legendTextSize = size; }

    public float getLegendTextSize() { return legendTextSize; }

    public void setLabelsTextSize(float size) { labelsTextSize = size; }

    public float getLabelsTextSize() { return labelsTextSize; }

    public void setApplyBackgroundColor(boolean apply) { applyBackground = apply; }

    public boolean isApplyBackgroundColor() { return applyBackground; }

    public void setBackgroundColor(int color) { backgroundColor = color; }

    public int getBackgroundColor() { return backgroundColor; }

    public void setMarginsColor(int color) { marginsColor = color; }

    public int getMarginsColor() { return marginsColor; }

    /** top, left, bottom, right */
    public void setMargins(int[] m) { margins = m; }

    public int[] getMargins() { return margins; }

    public void setBarWidth(float width) { barWidth = width; }

    public float getBarWidth() { return barWidth; }

    /** Space between bars as a share of a bar's width. */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }

    public double getBarSpacing() { return barSpacing; }

    public void setPointSize(float size) { pointSize = size; }

    public float getPointSize() { return pointSize; }

    public void setChartTitle(String title) { chartTitle = title; }

    public String getChartTitle() { return chartTitle; }

    public void setXTitle(String title) { xTitle = title; }

    public String getXTitle() { return xTitle; }

    public void setYTitle(String title) { yTitle = title; }

    public String getYTitle() { return yTitle; }
}
