package wxga.lanroren.cn.me.healthdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.fragment.SampleDialogFragment;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.sys.Session;

/** Helpers of the health-record tests: a member logged in on the in-process stand-in, waiting, dialogs. */
public final class HealthTesting {

    public static Store store() {
        return StandInService.start().store();
    }

    /** A fresh member (a woman born 1990-08-16) with a session whose guid the app holds, as after logging in. */
    public static String logIn(String login) {
        Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class); // as the manifest starts it
        JsonObject account = new JsonObject();
        account.addProperty("login", login);
        account.addProperty("name", login);
        account.addProperty("sex", 2);
        account.addProperty("birthdate", "1990-08-16");
        store().table("accounts").add(login, account);
        return Session.logIn(login);
    }

    /** Runs the main looper until the condition holds (the queue's threads answer meanwhile), 10 s at most. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The screen shown and laid out on a 480x800 window, as on a device. */
    public static <T extends Activity> T show(ActivityController<T> c) {
        c.setup();
        layout(c.get());
        return c.get();
    }

    public static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
    }

    /** The content of the view dialog that DialogUtil shows last over the activity, or null. */
    public static View popup(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getFragmentManager().findFragmentByTag("view");
        return f instanceof SampleDialogFragment && f.isAdded() ? ((SampleDialogFragment) f).getContentView() : null;
    }

    public static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
