/*
 * Keeps all placement in one Matrix applied through setImageMatrix. fit resets it to fit-centre
 * and records that scale as baseScale, the zoom floor. zoom multiplies the scale within baseScale
 * and 4x baseScale. keepInView runs after each pan or zoom and corrects the offsets. Touches feed
 * a pinch detector and a gesture detector; while zoomed or pinched the parent may not intercept
 * them.
 */
package cn.lanroren.control.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view and zooms it with two fingers (up to 4x) or a
 * double tap, and pans it when zoomed. Unzoomed, swipes go on to a parent pager.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * Scale at which the picture just fits the view; both the zoom floor and the "unzoomed" mark.
     */
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A 1% margin absorbs float drift. A double tap on a zoomed picture fits it again;
                // otherwise it doubles the scale around the tap.
                if (currentScale() > baseScale * 1.01f)
                    fit();
                else
                    zoom(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the finger's travel since the last event, so negating them moves
                // the picture with the finger. When unzoomed, keepInView centres it again, so the
                // picture stays put.
                matrix.postTranslate(-dx, -dy);
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable needs a new fit; zoom is reset.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize refits, dropping the current zoom.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean zoomed = currentScale() > baseScale * 1.01f;
        // Lets a parent pager take swipes only when the picture is unzoomed and one finger is
        // down.
        getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps this view receiving the whole gesture.
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Scaling is always uniform, so the x scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio. A 1000x500 picture in a 500x500 view scales by 0.5 to
        // 500x250, with its top at y 125.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        baseScale = currentScale();
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float x, float y) {
        // Clamps the result, not the factor. With base 0.5, max 2 and current 1.5, a factor of 2
        // aims at 3, is clamped to 2, and the factor becomes 1.33.
        float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, currentScale() * factor));
        factor = target / currentScale();
        matrix.postScale(factor, factor, x, y);
        keepInView();
    }

    /** Centres the picture where it is smaller than the view, and leaves no gap at an edge where it is larger. */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // A narrower picture is centred; a wider one is pulled back only when its left edge leaves
        // a gap at the left or its right edge one at the right.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left
                : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2f - r.top
                : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
