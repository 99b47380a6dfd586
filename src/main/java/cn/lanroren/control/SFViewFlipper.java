/*
 * Adds nothing to ViewFlipper except the two constructors, for use from code and from layout XML.
 */
package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/** The app's ViewFlipper. */
public class SFViewFlipper extends ViewFlipper {
    public SFViewFlipper(Context context) {
        super(context);
    }

    public SFViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
