/*
 * When noScroll is set, both touch hooks refuse the gesture, so the pager cannot be swiped while
 * its pages still get their own touches.
 */
package cn.lanroren.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off; setCurrentItem still pages. */
public class SFNoScrollViewPager extends ViewPager {
    private boolean noScroll = false;

    public SFNoScrollViewPager(Context context) {
        super(context);
    }

    public SFNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, super is not called while noScroll is set, so the pager
        // sees no drag at all.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager never takes a gesture away from its children.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
