/*
 * Drives the date picker built by WheelUtil.initWheelDatePicker with synthetic touch drags on its
 * three wheels and checks what its buttons write into a TextView. Each test builds a fresh picker,
 * shows it through DialogUtil and turns the wheels by whole rows. It then clicks OK or Cancel,
 * either of which must remove the fragment tagged "view". OK writes the chosen date as yyyy-MM-dd,
 * and Cancel leaves the text as it was.
 */
package cn.lanroren.control.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lanroren.control.fragment.DialogUtil;

@RunWith(RobolectricTestRunner.class)
public class WheelUtilTest {
    private Activity activity;
    private TextView dateText;
    private WheelView year, month, day;
    private Button ok, cancel;

    @Before
    public void setUp() {
        // started by the platform from the manifest; Robolectric leaves providers to the test
        Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
        // The TextView is the activity's whole content and is the field that OK writes into.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dateText = new TextView(activity);
        activity.setContentView(dateText);
    }

    /** The picker as the app builds it: a view made with the activity's base context, shown by DialogUtil. */
    private void openPicker(int y, int m, int d) {
        Context base = activity.getBaseContext();
        LinearLayout layout = new LinearLayout(base);
        year = new WheelView(base);
        month = new WheelView(base);
        day = new WheelView(base);
        ok = new Button(base);
        cancel = new Button(base);
        layout.addView(year);
        layout.addView(month);
        layout.addView(day);
        layout.addView(ok);
        layout.addView(cancel);
        // 18 is the text size that turn() also uses to work out a row's height. The date shown
        // first comes in as y, m and d.
        WheelUtil.initWheelDatePicker(activity, dateText, 18, 0, year, month, day, ok, cancel, y, m, d, 1900, 126, false);
        DialogUtil.showFragment(layout);
        // Running the main looper lets the fragment being shown take effect before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("view"));
    }

    /** Drags the wheel up by the given number of rows and holds still before letting go. */
    private void turn(WheelView wheel, int rows) {
        // A row is taken as twice the 18sp text, in pixels. With a scaledDensity of 1.0 that is 36
        // px, so two rows end the drag at y = 128. Negative rows drag downward.
        float rowHeight = 2 * 18 * activity.getResources().getDisplayMetrics().scaledDensity;
        float endY = 200 - rows * rowHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // Ten moves, 20 ms apart, spread the drag evenly from y = 200 to endY.
        for (int i = 1; i <= 10; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 200 + (endY - 200) * i / 10, 0));
        // The last move repeats endY almost a second later, so the wheel has no speed at release
        // and stops on the dragged row instead of flinging on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, endY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1001, MotionEvent.ACTION_UP, 50, endY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Button button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("view"));
    }

    @Test
    public void okWritesTheChosenDateAndCancelLeavesIt() {
        dateText.setText("1990-07-15");
        openPicker(1990, 7, 15);
        // Month 7 moves two rows to 9, and year 1990 moves one row back to 1989, giving
        // 1989-09-15.
        turn(month, 2);
        turn(year, -1);
        click(ok);
        assertEquals("1989-09-15", dateText.getText().toString());

        openPicker(1989, 9, 15);
        // The day moves three rows, but Cancel must drop that change.
        turn(day, 3);
        click(cancel);
        assertEquals("1989-09-15", dateText.getText().toString());
    }

    @Test
    public void theDayFollowsTheLengthOfTheMonth() {
        openPicker(2001, 1, 31);
        // January to February 2001, which is not a leap year. The day list shrinks to 28, and the
        // chosen 31 must come out as 28.
        turn(month, 1);
        assertEquals(28, day.getAdapter().getItemsCount());
        click(ok);
        assertEquals("2001-02-28", dateText.getText().toString());
    }
}
