/*
 * Starts the launcher activity the way the system would, resolved from the manifest, and checks
 * which screen it opens next. Without a session, or with an expired one, it opens log-in; with a
 * valid one it opens the main screen, and a due advert comes before either. Timing is driven by
 * idling the main looper for set durations. setUp clears the database singleton so adverts stored
 * by one test don't reach the next.
 */
package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.Store;
import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.data.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// the app's database helper is a singleton that would keep an earlier test's adverts
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
	}

	/** The launcher as the system finds it: the manifest's MAIN/LAUNCHER activity, started by that intent. */
	static ActivityController<LoadingAty> launch() throws Exception {
		// Limiting the query to the app's own package keeps other apps' launcher activities out of
		// the result.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		// Exactly one MAIN/LAUNCHER activity must be declared; a second would make the choice
		// ambiguous.
		assertEquals(1, found.size());
		intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<LoadingAty> launcher = (Class<LoadingAty>) Class.forName(found.get(0).activityInfo.name);
		// setup runs create, start and resume with the launcher intent, as a real start would
		// deliver it.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	@Test
	public void withoutSessionTheLauncherOpensLogIn() throws Exception {
		LoadingAty splash = launch().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// At three seconds nothing has been started yet; the log-in screen follows by four.
		assertEquals(null, Session.next(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), Session.next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withSessionTheLauncherOpensTheMainScreenAndAnExpiredOneLogIn() throws Exception {
		Session.logIn("zhangwei");
		LoadingAty splash = launch().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), Session.next(splash));

		// Only the expiry moves a second into the past; the guid stays, so the expiry alone must
		// send the launcher to log-in.
		Session.prefs().edit().putLong("exptime", System.currentTimeMillis() - 1000).commit();
		splash = launch().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), Session.next(splash));
	}

	/** The main screen keeps the service's advert (1203); the next start shows it once per interval, and skip goes on. */
	@Test
	public void aDueAdvertShowsFirstAndSkipGoesOn() throws Exception {
		Store store = Session.store();
		JsonObject ad = new JsonObject();
		ad.addProperty("ADID", 7);
		ad.addProperty("ADLX", 3);
		ad.addProperty("KSSJ", "2018-01-01 00:00:00");
		ad.addProperty("JSSJ", "2099-12-31 23:59:59");
		ad.addProperty("XSQZ", 1);
		ad.addProperty("MID", "41");
		ad.addProperty("ACT", "");
		store.table("adverts").add("7", ad);
		Session.logIn("zhangwei");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the main screen has fetched the advert and stored it locally, where the
		// launcher looks it up by the same type 3 as ADLX.
		cn.lanroren.base.net.Reply.until(() -> wxga.lanroren.cn.data.DataHelper.getAdvert(RuntimeEnvironment.getApplication(), 3) != null);
		Session.prefs().edit().putInt("Key8", 24).commit();

		LoadingAty splash = launch().get();
		// Read without idling the looper: a due advert is started at once, not after the delay.
		Intent shown = shadowOf(splash).getNextStartedActivity();
		assertEquals(AdvActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("41", shown.getStringExtra("MID"));
		AdvActivity adv = Robolectric.buildActivity(AdvActivity.class, shown).setup().get();
		adv.findViewById(wxga.lanroren.cn.R.id.txtSkip).performClick();
		assertEquals(MainActivity.class.getName(), Session.next(adv));
		assertTrue(adv.isFinishing());

		// within the 24 hours of Key8 the advert is not shown again
		splash = launch().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), Session.next(splash));
	}
}
