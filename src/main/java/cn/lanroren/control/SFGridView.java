/*
 * Makes a GridView measure itself at its full content height, so it lays out every row and leaves
 * the scrolling to an outer container.
 */
package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that shows all its rows, for use inside a scrolling parent. */
public class SFGridView extends GridView {
    public SFGridView(Context context) {
        super(context);
    }

    public SFGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, whose top two bits hold
        // the mode. AT_MOST with this bound makes GridView measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
