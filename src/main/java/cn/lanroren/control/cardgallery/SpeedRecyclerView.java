/*
 * Scales both fling velocities by one factor before RecyclerView runs the fling, so the same flick
 * carries a different distance.
 */
package cn.lanroren.control.cardgallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView whose fling speed is scaled (0.6 makes a fling carry 60% as far). */
public class SpeedRecyclerView extends RecyclerView {
    private float flingScale = 1f;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setflingScale(float scale) {
        flingScale = scale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Casting truncates toward zero: 3000 px/s at 0.6 becomes 1800. A scaled speed below
        // RecyclerView's minimum fling velocity gives no fling, and the call returns false.
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }
}
