package wxga.lanroren.cn.sys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import cn.lanroren.control.fragment.SampleDialogFragment;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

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
		prefs().edit().putString("guid", guid).putLong("exptime", System.currentTimeMillis() + 86400000L).commit();
		return guid;
	}

	/**
	 * The screen that a row of a tab of the main screen starts for the member logged in: the main
	 * screen opens on the default page sports (so the home tab's profile prompt doesn't come), the
	 * tab is chosen and the row clicked; then the main screen closes, so that its later answers
	 * show no dialogs over the next screen.
	 */
	public static Intent fromMainTab(int tab, int row) {
		prefs().edit().putInt("defaultPage", 2).putLong("exptime", System.currentTimeMillis() + 86400000L).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(row).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		controller.pause().stop().destroy();
		return started;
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
