/*
 * Draws the largest square that fits the view, centred, as a grey full ring overlaid by a green
 * arc and a percentage label. setMax and setProgress only store values and request a redraw.
 * onDraw derives every size from the square's side on each pass.
 */
package cn.lanroren.control.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top as progress goes from 0 to max, with the percentage in the middle. */
public class Circleprogressbar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public Circleprogressbar(Context context) {
        this(context, null);
    }

    public Circleprogressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF03A86D);
    }

    /**
     * postInvalidate lets both setters be called from any thread.
     */
    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Negative progress becomes 0; progress above max is capped only when drawn.
        this.progress = Math.max(0, progress);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Stroke is 1/12 of the side. The oval is inset by one stroke, so the ring's outer edge
        // sits half a stroke inside the square.
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, size - stroke, size - stroke);
        // Centres the square when the view is not square.
        oval.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        ringPaint.setColor(0xFFDDDDDD);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Progress 30 of max 120 gives 0.25: a 90° arc and "25%". Max 0 or less draws an empty
        // ring and "0%".
        float share = max > 0 ? Math.min(1f, progress / (float) max) : 0f;
        ringPaint.setColor(0xFF03A86D);
        // -90° starts at the top, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, 360 * share, false, ringPaint);
        textPaint.setTextSize(size / 6f);
        // ascent is negative, so moving the baseline by half of (descent + ascent) centres the
        // glyphs vertically.
        canvas.drawText((int) (share * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
