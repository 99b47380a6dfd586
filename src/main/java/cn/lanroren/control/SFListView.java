/*
 * Makes a ListView measure itself at its full content height, so it lays out every item and leaves
 * the scrolling to an outer container.
 */
package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that shows all its items, for use inside a scrolling parent. */
public class SFListView extends ListView {
    public SFListView(Context context) {
        super(context);
    }

    public SFListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec. AT_MOST with it makes
        // ListView measure every item.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
