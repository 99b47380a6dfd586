/*
 * Walks the app from its launcher activity, found by querying the package manager for
 * MAIN/LAUNCHER in this package, through each screen it starts, printing every screen reached.
 * After opening a screen, the loop idles the main looper one second at a time, for up to ten
 * seconds, and waits for the screen to start an explicit activity. Implicit intents go to the
 * system and are only printed. On the log-in screen it fills in and submits the account, waits for
 * the screen to finish or for a toast, and prints the session guid or the toast text. The walk
 * ends when a screen starts nothing within that time.
 */
package wxga.lanroren.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInService;

/**
 * The program's start (README): the stand-in service, then the app in Robolectric from the
 * manifest's MAIN/LAUNCHER activity, following the screens it opens; the log-in screen is filled
 * with the account of -Dstart.user / -Dstart.password (zhangwei / 123456). Run by
 * mvn test -Dtest=AppStart; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInService.start();
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers the launcher query; the loop opens screens by
		// class name, so the intent is given that explicit component.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = open(intent);
		while (true) {
			Intent next = null;
			for (int s = 0; s < 10 && next == null; s++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				next = shadowOf(screen).getNextStartedActivity();
				// An intent without a component names no class to open, so it is printed and the
				// wait goes on.
				if (next != null && next.getComponent() == null) {
					System.out.println("  asks the system: " + next.getAction());
					next = null;
				}
				// Checked on each idle second while the log-in screen starts nothing, so a refused
				// log-in is submitted again until the ten seconds run out.
				if (next == null && screen.getClass().getSimpleName().equals("LoginActivity")) {
					((EditText) screen.findViewById(R.id.etUserName)).setText(System.getProperty("start.user", "zhangwei"));
					((EditText) screen.findViewById(R.id.etPWD)).setText(System.getProperty("start.password", "123456"));
					screen.findViewById(R.id.btnLogin).performClick();
					// screen is reassigned in the loop, so it is copied to a local the lambda can
					// capture.
					Activity login = screen;
					Reply.until(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
					System.out.println("  log-in as " + System.getProperty("start.user", "zhangwei") + ": "
							+ (login.isFinishing() ? "session " + login.getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).getString("guid", "")
							: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
				}
			}
			if (next == null) break;
			screen = open(next);
		}
	}

	private static Activity open(Intent intent) throws Exception {
		// The class is loaded by name from the intent's component and built through setup(), which
		// takes it to the resumed, visible state.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		System.out.println("screen reached: " + screen.getClass().getName());
		return screen;
	}
}
