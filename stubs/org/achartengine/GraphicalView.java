// Stand-in for AChartEngine's GraphicalView (the library is not served): a view that keeps the chart's
// data and settings and draws them plainly: background, grid, labels, then each series as bars
// (side by side or stacked) or as a line with points and an optional fill below.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes no touch input, so renderer pan and zoom settings do nothing, unlike AChartEngine's view;
 * chart and axis titles are not drawn.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private final BarChart.Type barType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  String[] types, BarChart.Type barType) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
        this.barType = barType;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** Whether series i is drawn as bars. */
    public boolean isBar(int i) {
        if (types != null) return i < types.length && "Bar".equals(types[i]);
        return barType != null;
    }

    /**
     * Calls invalidate directly, so it must run on the UI thread; AChartEngine's repaint posts the
     * invalidate through a Handler.
     */
    public void repaint() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = renderer.getMargins();
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (right <= left || bottom <= top) return;
        if (renderer.isApplyBackgroundColor()) canvas.drawColor(renderer.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getBackgroundColor());
        canvas.drawRect(left, top, right, bottom, paint);

        double[] r = bounds();
        float sx = (float) ((right - left) / (r[1] - r[0])), sy = (float) ((bottom - top) / (r[3] - r[2]));
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setStrokeWidth(1);
        for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
            float x = left + (float) (e.getKey() - r[0]) * sx;
            if (x < left || x > right) continue;
            paint.setColor(renderer.getXLabelsColor());
            paint.setTextAlign(renderer.getXLabelsAlign());
            canvas.drawText(e.getValue(), x, bottom + renderer.getLabelsTextSize(), paint);
            if (renderer.isShowGridY() || renderer.isShowCustomTextGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        for (Map.Entry<Double, String> e : renderer.getYTextLabels().entrySet()) {
            float y = bottom - (float) (e.getKey() - r[2]) * sy;
            if (y < top || y > bottom) continue;
            paint.setColor(renderer.getYLabelsColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            canvas.drawText(e.getValue(), left - renderer.getYLabelsPadding(), y - renderer.getYLabelsVerticalPadding(), paint);
            if (renderer.isShowGridX() || renderer.isShowCustomTextGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        // Numeric Y labels split the range into getYLabels equal steps rounded to whole numbers
        // (range 0 to 10 with 4 labels gives 3, 5, 8, 10); no numeric X labels are drawn, unlike
        // AChartEngine.
        for (int i = 1; renderer.getYTextLabels().isEmpty() && i <= renderer.getYLabels(); i++) {
            double v = r[2] + (r[3] - r[2]) * i / renderer.getYLabels();
            float y = bottom - (float) (v - r[2]) * sy;
            paint.setColor(renderer.getYLabelsColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            canvas.drawText(String.valueOf(Math.round(v)), left - renderer.getYLabelsPadding(), y, paint);
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        int bars = 0;
        for (int i = 0; i < dataset.getSeriesCount(); i++) if (isBar(i)) bars++;
        boolean stacked = barType == BarChart.Type.STACKED;
        float slot = renderer.getBarWidth() > 0 ? renderer.getBarWidth()
                : (float) (sx / (1 + renderer.getBarSpacing()) / (stacked ? 1 : Math.max(bars, 1)));
        Map<Double, Double> stack = new HashMap<>();
        int barIndex = 0;
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            XYSeriesRenderer sr = renderer.getSeriesRendererAt(i);
            paint.setColor(sr.getColor());
            if (isBar(i)) {
                paint.setStyle(Paint.Style.FILL);
                float shift = stacked ? -slot / 2 : slot * (barIndex - bars / 2f);
                for (int k = 0; k < s.getItemCount(); k++) {
                    double base = stacked && stack.containsKey(s.getX(k)) ? stack.get(s.getX(k)) : 0;
                    float x = left + (float) (s.getX(k) - r[0]) * sx + shift;
                    float y0 = bottom - (float) (base - r[2]) * sy, y1 = bottom - (float) (base + s.getY(k) - r[2]) * sy;
                    canvas.drawRect(x, Math.min(y0, y1), x + slot, Math.max(y0, y1), paint);
                    if (stacked) stack.put(s.getX(k), base + s.getY(k));
                }
                barIndex++;
                continue;
            }
            Path line = new Path();
            for (int k = 0; k < s.getItemCount(); k++) {
                float x = left + (float) (s.getX(k) - r[0]) * sx, y = bottom - (float) (s.getY(k) - r[2]) * sy;
                if (k == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            // Every fill runs from the line down to the bottom edge whatever its FillOutsideLine
            // type, where AChartEngine fills above or below by type.
            for (XYSeriesRenderer.FillOutsideLine fill : sr.getFillOutsideLines()) {
                if (s.getItemCount() == 0) break;
                Path area = new Path(line);
                area.lineTo(left + (float) (s.getX(s.getItemCount() - 1) - r[0]) * sx, bottom);
                area.lineTo(left + (float) (s.getX(0) - r[0]) * sx, bottom);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
            paint.setColor(sr.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(sr.getLineWidth());
            canvas.drawPath(line, paint);
            paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            // Every point style is drawn as a circle, where AChartEngine draws the chosen shape.
            for (int k = 0; sr.getPointStyle() != null && k < s.getItemCount(); k++) {
                canvas.drawCircle(left + (float) (s.getX(k) - r[0]) * sx,
                        bottom - (float) (s.getY(k) - r[2]) * sy, renderer.getPointSize(), paint);
            }
            paint.setStrokeWidth(1);
        }
        canvas.restore();
        // The legend is only each titled series' name in its colour, with no colour mark beside it
        // as AChartEngine draws.
        if (renderer.isShowLegend()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(renderer.getLegendTextSize());
            float x = left;
            for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
                String title = dataset.getSeriesAt(i).getTitle();
                if (title == null) continue;
                paint.setColor(renderer.getSeriesRendererAt(i).getColor());
                canvas.drawText(title, x, getHeight() - 2, paint);
                x += paint.measureText(title) + renderer.getLegendTextSize();
            }
        }
    }

    /** The range that is set, with what is not set taken from the data. */
    private double[] bounds() {
        double[] r = renderer.getRange().clone();
        double[] d = {Double.MAX_VALUE, -Double.MAX_VALUE, 0, -Double.MAX_VALUE};
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                d[0] = Math.min(d[0], s.getX(k));
                d[1] = Math.max(d[1], s.getX(k));
                d[2] = Math.min(d[2], s.getY(k));
                d[3] = Math.max(d[3], s.getY(k));
            }
        }
        if (d[0] > d[1]) d = new double[]{0, 1, 0, 1};
        for (int i = 0; i < 4; i++) if (Double.isNaN(r[i])) r[i] = d[i];
        if (r[1] <= r[0]) r[1] = r[0] + 1;
        if (r[3] <= r[2]) r[3] = r[2] + 1;
        return r;
    }
}
