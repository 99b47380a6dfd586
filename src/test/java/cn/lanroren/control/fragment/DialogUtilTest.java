/*
 * Checks DialogUtil under Robolectric. showAlertDialog's flags choose the buttons and whether back
 * closes the dialog, and clicks reach the listener. After a recreate the alert is not shown again
 * without its listener. removeDialog closes both the progress dialog and an alert without calling
 * the listener. Each dialog is looked up with ShadowAlertDialog.getLatestDialog once the main
 * looper has been idled.
 */
package cn.lanroren.control.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    /**
     * Every listener call is appended here, so both the order of clicks and their absence can be
     * asserted.
     */
    private final List<String> clicks = new ArrayList<>();
    private final AlertDialogFragment.DialogOnClickListener listener = new AlertDialogFragment.DialogOnClickListener() {
        @Override
        public void onPositiveClick() {
            clicks.add("positive");
        }

        @Override
        public void onNegativeClick() {
            clicks.add("negative");
        }
    };

    /**
     * After the icon come the title and the message. Then come whether the dialog can be
     * cancelled, whether it has a positive button and whether it has a negative button, as
     * flagsChooseTheButtonsAndWhetherBackCloses shows. Idling lets the dialog show before it is
     * looked up.
     */
    private AlertDialog show(Activity activity, boolean cancelable, boolean positive, boolean negative) {
        DialogUtil.showAlertDialog(activity, android.R.drawable.ic_dialog_info, "提示", "测量是否结束？",
                cancelable, positive, negative, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void alertCallsTheListenerOfTheClickedButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog dialog = show(activity, false, true, true);
        assertEquals("测量是否结束？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A positive click closes the dialog as well as calling onPositiveClick.
        assertFalse(dialog.isShowing());

        show(activity, false, true, true).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("positive", "negative"), clicks);
    }

    @Test
    public void anAlertRestoredWithoutItsListenerIsNotShownAgain() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        show(screen.get(), false, true, true);
        // After recreate the restored activity has no fragment tagged "alert", so the alert whose
        // listener did not survive is not shown again.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getFragmentManager().findFragmentByTag("alert"));
    }

    @Test
    public void flagsChooseTheButtonsAndWhetherBackCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog okOnly = show(activity, true, true, false);
        assertEquals(View.VISIBLE, okOnly.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        Button negative = okOnly.getButton(DialogInterface.BUTTON_NEGATIVE);
        // With the negative flag off the button may be missing or just not visible; either is
        // accepted.
        assertTrue(negative == null || negative.getVisibility() != View.VISIBLE);
        assertTrue(shadowOf(okOnly).isCancelable());

        assertFalse(shadowOf(show(activity, false, true, true)).isCancelable());
    }

    @Test
    public void removeDialogClosesEveryDialogOfTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.showProgressDialog(activity, 0, "加载中");
        AlertDialog alert = show(activity, true, true, false);

        DialogUtil.removeDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(alert.isShowing());
        assertNull(activity.getFragmentManager().findFragmentByTag("progress"));
        // Closing dialogs this way counts as neither button.
        assertEquals(List.of(), clicks);
    }
}
