/*
 * Checks BaseActivity's session gate. Each test builds a screen, writes guid and exptime into the
 * WXGAhealth preferences through ShareUtil, and calls gotoActivityWithAuth. An empty guid, or an
 * exptime already past, leads to LoginActivity without the given extras. A guid with an exptime
 * still ahead starts the requested class and passes the extras on as strings.
 */
package wxga.lanroren.cn.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import wxga.lanroren.cn.util.ShareUtil;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * The preferences are written after the activity is built, so isLogin and gotoActivityWithAuth
	 * read them when called, not at creation.
	 */
	private BaseActivity screenWithSession(String guid, long exptime) {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ShareUtil prefs = new ShareUtil(activity, "WXGAhealth");
		prefs.setStringValue("guid", guid);
		prefs.setLongValue("exptime", exptime);
		return activity;
	}

	@Test
	public void withoutSessionTheLoginScreenOpens() {
		BaseActivity activity = screenWithSession("", 0);
		HashMap<String, String> extras = new HashMap<>();
		extras.put("url", "http://127.0.0.1:18080/mt/wxga/jkpg.html");

		activity.gotoActivityWithAuth(BaseActivity.class, extras);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("wxga.lanroren.cn.sys.LoginActivity", started.getComponent().getClassName());
		assertFalse(started.hasExtra("url"));
	}

	@Test
	public void withSessionTheTargetOpensWithItsExtras() {
		// 3600_000 ms puts the expiry one hour ahead.
		BaseActivity activity = screenWithSession("g-1", System.currentTimeMillis() + 3600_000);
		HashMap<String, String> extras = new HashMap<>();
		extras.put("PGLB", "3");
		extras.put("PGMC", "diet");

		activity.gotoActivityWithAuth(BaseActivity.class, extras);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("3", started.getStringExtra("PGLB"));
		assertEquals("diet", started.getStringExtra("PGMC"));
		assertEquals("g-1", activity.getGUID());
	}

	@Test
	public void sessionPastItsExptimeIsNoLogin() {
		BaseActivity activity = screenWithSession("g-1", System.currentTimeMillis() + 3600_000);
		assertTrue(activity.isLogin());

		// Moving exptime one second into the past turns the same guid into no login, with no new
		// activity built.
		new ShareUtil(activity, "WXGAhealth").setLongValue("exptime", System.currentTimeMillis() - 1000);
		assertFalse(activity.isLogin());
		activity.gotoActivityWithAuth(BaseActivity.class, null);
		assertEquals("wxga.lanroren.cn.sys.LoginActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
