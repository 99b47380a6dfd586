// Stand-in for MPAndroidChart's PieChart (the library is not served): keeps its data and settings
// and draws plain slices, an optional hole, the values and the legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] offsets = new float[4];
    private PieData data;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int holeColor = Color.WHITE;
    private String description = "";

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - offsets[0] - offsets[2];
        float h = getHeight() - offsets[1] - offsets[3];
        // Null data leaves the view blank here, while MPAndroidChart draws its no-data text in the
        // middle instead.
        if (data == null || w <= 0 || h <= 0) return;
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getVal());
        float r = Math.min(w, h) / 2;
        float cx = offsets[0] + w / 2, cy = offsets[1] + h / 2;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.FILL);
        if (total == 0) {
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, paint);
        }
        float start = -90;
        for (int i = 0; total > 0 && i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getVal()) / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (set.isDrawValuesEnabled() && sweep > 0) {
                double mid = Math.toRadians(start + sweep / 2);
                paint.setColor(Color.BLACK);
                paint.setTextSize(r / 6);
                canvas.drawText(String.valueOf(set.getEntryForIndex(i).getVal()),
                        cx + (float) (Math.cos(mid) * r * 0.75), cy + (float) (Math.sin(mid) * r * 0.75), paint);
            }
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            // One opaque disc at the larger radius, while MPAndroidChart draws the hole at
            // holeRadius and a half-transparent ring out to transparentCircleRadius.
            canvas.drawCircle(cx, cy, r * Math.max(holeRadius, transparentCircleRadius) / 100f, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(r / 8);
        if (description != null && !description.isEmpty()) {
            // Drawn at the bottom left, while MPAndroidChart right-aligns the description in the
            // bottom-right corner.
            canvas.drawText(description, offsets[0], getHeight() - offsets[3], paint);
        }
        // Only the data set's label is shown, while MPAndroidChart's pie legend lists each slice's
        // colour beside its label.
        if (legend.isEnabled() && set.getLabel() != null) {
            canvas.drawText(set.getLabel(), offsets[0], offsets[1] + r / 8, paint);
        }
    }
}
