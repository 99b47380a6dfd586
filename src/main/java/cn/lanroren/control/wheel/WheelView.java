/*
 * Holds the current index plus a pixel offset for a partly scrolled row. Drags from the gesture
 * detector and fling steps from the Scroller both feed scrollRows, which moves the offset and
 * turns the index one row each time the offset passes half a row. settle then drops the offset so
 * the current row sits centred, and onDraw paints the nearby rows one row height apart, shifted by
 * the offset.
 */
package cn.lanroren.control.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: five rows show, the middle one is the current item, drawn in the
 * value colour over the select-line drawable. Dragging and flinging turn it; it then settles on
 * the nearest item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * The measured height holds five rows; onDraw paints one extra above and below so rows sliding
     * in are drawn.
     */
    private static final int VISIBLE_ITEMS = 5;
    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private int valueTextColor = 0xFF333333;
    private int itemsTextColor = 0xFFAAAAAA;
    private Drawable centerDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** How far the rows are moved down from their resting place, in pixels. */
    private float offset = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The Scroller's Y at the last fling step, so each step passes on only the change since then.
     */
    private int lastScrollY;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                scrollRows(y - lastScrollY);
                lastScrollY = y;
                // Reposts itself each frame until the fling ends, then snaps to the current row.
                post(this);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling where it is.
                scroller.forceFinished(true);
                removeCallbacks(flingStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceY is the previous Y minus the current one, so a downward drag gives a
                // positive dy.
                scrollRows(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts from 0 with a practically unbounded range; flingStep reads the distance
                // travelled.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                post(flingStep);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        offset = 0;
        // An index past the new list is clamped to its last row without calling listeners; an
        // empty list gives 0.
        if (adapter != null && currentItem >= adapter.getItemsCount())
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        int count = adapter.getItemsCount();
        // Wraps on a cyclic wheel: with 12 items, -1 becomes 11 and 12 becomes 0; otherwise
        // clamped to 0..count-1.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        // Listeners run only on a real change, so setting the same index again fires none.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners)
                listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemHeight() {
        // Rows are twice the text size: 18sp at density 2 gives 36px text, 72px rows and 360px for
        // five rows.
        return (int) (paint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width allows one text size per character of the longest item, with at least two
        // characters.
        int longest = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        int width = (int) (longest * paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, (int) (centerY - h / 2f), getWidth(), (int) (centerY + h / 2f));
            centerDrawable.draw(canvas);
        }
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        int count = adapter.getItemsCount();
        // i runs from -3 to 3 around the current row.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic)
                index = ((index % count) + count) % count;
            else if (index < 0 || index >= count)
                continue;
            String text = adapter.getItem(index);
            if (text == null)
                continue;
            float y = centerY + i * h + offset;
            paint.setColor(i == 0 ? valueTextColor : itemsTextColor);
            // Subtracting half of descent + ascent, where ascent is negative, centres the text's
            // height on y.
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null)
            return true;
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Checked after the detector has seen the UP: if that UP started a fling, the fling
        // settles when it ends instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
            settle();
        return true;
    }

    /** Moves the rows down by dy pixels, changing the current item for each row passed. */
    private void scrollRows(float dy) {
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        int h = itemHeight();
        offset += dy;
        // The row turns once the offset passes half a row: with 72px rows, an offset of 40 gives
        // one step back to the previous item and leaves -32.
        int steps = Math.round(offset / h);
        if (steps != 0) {
            int target = currentItem - steps;
            if (!cyclic)
                target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
            // Uses the unwrapped target, so on a cyclic wheel the offset still shifts by the rows
            // actually passed.
            offset -= (currentItem - target) * h;
            setCurrentItem(target);
        }
        // A non-cyclic wheel can't be dragged past its first or last item.
        if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == adapter.getItemsCount() - 1 && offset < 0)))
            offset = 0;
        invalidate();
    }

    private void settle() {
        offset = 0;
        invalidate();
    }
}
