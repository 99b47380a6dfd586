package cn.lanroren.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A focusable popup for a menu view. A touch on the content above {@code top} (the menu's own top,
 * where the dimmed part of the view is) closes it, as does a touch outside.
 */
public class SFPopupWindow extends PopupWindow {

    public SFPopupWindow(Context context, View contentView, int width, int height, final int top) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
