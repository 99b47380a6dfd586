package wxga.lanroren.cn.sys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.control.fragment.SampleDialogFragment;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.MainActivity;

/** Test support for the start screens: the service's store, a session, the next started screen. */
public class Session {
	/** The running service's store without the start screens' test data (codes, records, adverts). */
	public static Store store() {
		Store store = StandInService.start().store();
		synchronized (store) {
			for (String table : new String[] {"smsCodes", "records", "adverts", "orgUnits"}) {
				for (String key : store.table(table).deepCopy().keySet()) store.table(table).remove(key);
			}
		}
		return store;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE);
	}

	/** A session of the member in the service and in the app's preferences, valid for a day. */
	public static String logIn(String login) {
		String guid = UUID.randomUUID().toString();
		JsonObject session = new JsonObject();
		session.addProperty("login", login);
		StandInService.start().store().table("sessions").add(guid, session);
		prefs().edit().putString("guid", guid).putLong("exptime", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS).commit();
		return guid;
	}

	/**
	 * The screen that a row of a tab of the main screen starts for the member logged in: the main
	 * screen opens on the default page sports (so the home tab's profile prompt doesn't come), the
	 * tab is chosen and the row clicked; then the main screen closes, so that its later answers
	 * show no dialogs over the next screen.
	 */
	public static Intent fromMainTab(int tab, int row) {
		prefs().edit().putInt("defaultPage", 2).putLong("exptime", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(row).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		settle();
		controller.pause().stop().destroy();
		return started;
	}

	/**
	 * Waits until the calls on their way (SFAccessQueue, whose pool keeps one thread for its
	 * dispatcher) have answered and their answers have run, so that none reaches the next test.
	 */
	public static void settle() {
		try {
			Field pool = SFAccessQueue.class.getDeclaredField("executor"), waiting = SFAccessQueue.class.getDeclaredField("taskQueue");
			pool.setAccessible(true);
			waiting.setAccessible(true);
			ThreadPoolExecutor calls = (ThreadPoolExecutor) pool.get(SFAccessQueue.getInstance());
			Collection<?> queued = (Collection<?>) waiting.get(SFAccessQueue.getInstance());
			Reply.until(() -> calls.getActiveCount() <= 1 && calls.getQueue().isEmpty() && queued.isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that the activity started last, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	/** The view of the dialog that DialogUtil shows last over the activity. */
	public static View dialog(Activity activity) {
		SampleDialogFragment f = (SampleDialogFragment) activity.getFragmentManager().findFragmentByTag("view");
		return f == null ? null : f.getContentView();
	}
}
