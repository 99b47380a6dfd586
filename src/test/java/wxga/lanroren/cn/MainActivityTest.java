package wxga.lanroren.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.fragment.SampleDialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Points;
import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.me.PersonalInfoActivity;
import wxga.lanroren.cn.modules.medical_service.MedicalServiceActivity;
import wxga.lanroren.cn.sys.LoginActivity;
import wxga.lanroren.cn.sys.Session;
import wxga.lanroren.cn.web.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The service's store, so rows added here are what the app's calls get back.
	 */
	private Store store;
	private String guid;

	@Before
	public void setUp() {
		store = Session.store();
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		// The guid of this log-in; the Me test checks that the service no longer knows it after
		// log-out.
		guid = Session.logIn("zhangwei");
	}

	@After
	public void closeDialogs() { // DialogUtil keeps the dialogs it shows across tests
		Session.settle(); // the tabs' answers still on their way come in this test
		DialogUtil.removeDialog((android.content.Context) null);
	}

	/**
	 * Looks the fragment up by tag. A missing, detached or hidden fragment counts as not shown.
	 */
	private static boolean shown(MainActivity main, String tag) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isAdded() && !f.isHidden();
	}

	/** Home: banners (3902), the newest three headlines (3261), and its entries. */
	@Test
	public void theHomeTabShowsWhatItsCallsBring() {
		JsonArray banners = new JsonArray();
		JsonObject banner = new JsonObject();
		banner.addProperty("Key", "1");
		banner.addProperty("Image", "http://127.0.0.1:18080/Media.ashx?id=1");
		banner.addProperty("Url", "http://127.0.0.1:18080/mt/wxga/jkjy.html");
		banners.add(banner);
		// Stored under the org config key the home tab's banner call reads. finally puts an empty
		// array back rather than removing the key.
		store.table("orgConfig").add("WXGA.AdHome", banners);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(shown(main, "mFirstFragment"));
			RecyclerView headlines = main.findViewById(R.id.relJKCB);
			Reply.until(() -> headlines.getAdapter() != null && headlines.getAdapter().getItemCount() == 3);
			RecyclerView bannerView = main.findViewById(R.id.BannerView);
			Reply.until(() -> bannerView.getAdapter().getItemCount() > 0);
			Reply.until(() -> Session.prefs().getInt("Key8", 0) == 24); // the splash advert's interval (3902 Control), a call of its own
			// RecyclerView has no child rows until it is measured and laid out, so the first title
			// can be read only after these two calls.
			headlines.measure(0, 0);
			headlines.layout(0, 0, 1000, 1000);
			TextView first = headlines.getChildAt(0).findViewById(R.id.txtTitle);
			assertEquals("值夜班后如何调整作息", first.getText().toString());

			main.findViewById(R.id.rlMedicalService).performClick();
			// Session.next gives the class name of the activity the screen started, or null when
			// it started none.
			assertEquals(MedicalServiceActivity.class.getName(), Session.next(main));
		} finally {
			store.table("orgConfig").add("WXGA.AdHome", new JsonArray());
		}
	}

	/** No height and weight on record (2012 answers 2002): the prompt shows, then opens the personal info. */
	@Test
	public void anIncompleteProfileIsPromptedToPersonalInfo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Reply.until(() -> Session.dialog(main) != null);
		// Five idle seconds pass with no tap. Afterwards the prompt is gone and the personal info
		// screen has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(PersonalInfoActivity.class.getName(), Session.next(main));
		assertNull(Session.dialog(main));
	}

	@Test
	public void aCompleteProfileIsNotPrompted() {
		// A measurement record for zhangwei with height 175 and weight 70, together with the two
		// preferences set below, is the profile that draws no prompt.
		JsonObject record = new JsonObject();
		record.addProperty("login", "zhangwei");
		record.addProperty("SJLX", "6");
		record.addProperty("CLXM", "0");
		record.addProperty("SBLX", "0");
		record.addProperty("CLSJ", "2018-06-01 08:00:00");
		record.addProperty("HEI", 175);
		record.addProperty("WEI", 70);
		store.table("records").add("1", record);
		Session.prefs().edit().putInt("khxb", 1).putString("birthDay", "1985-05-05").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The weight preference reaching 70 shows that the record has been read before the absence
		// of a dialog is checked.
		Reply.until(() -> Session.prefs().getFloat("weight", 0) == 70f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(Session.dialog(main));
		assertNull(Session.next(main));
	}

	/** Me: points and friends (3162 + 3131), then the default page and log-out (2009). */
	@Test
	public void theMeTabShowsPointsSetsTheDefaultPageAndLogsOut() throws Exception {
		// Ten points for zhangwei; finally removes every points row afterwards.
		Points.add(store, "zhangwei", "1", 10);
		// the points load once the member's photo has come (MeFragment)
		String photo = store.nextId("photos");
		JsonObject row = new JsonObject();
		row.addProperty("name", "me.png");
		row.addProperty("login", "zhangwei");
		store.table("photos").add(photo, row);
		// An 8×8 PNG saved in the store's files under photos-<id> gives the photo row a file.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(store.files(), "photos-" + photo))) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Session.prefs().edit().putString("photo", photo).commit();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.rb_Me).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(main, "mMeFragment"));
			assertFalse(shown(main, "mFirstFragment"));
			TextView points = main.findViewById(R.id.tvIntegral);
			Reply.until(() -> points.getText().toString().equals("10"));

			main.findViewById(R.id.rlDefaultPage).performClick();
			// The default-page choice opens in a popup window; its Sports button stores 2 under
			// defaultPage.
			shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSports).performClick();
			assertEquals(2, Session.prefs().getInt("defaultPage", 1));
			// A new MainActivity reads the stored default page and opens on the Sports tab.
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(shown(again, "mSportsFragment"));

			main.findViewById(R.id.llExit).performClick();
			Reply.until(() -> main.isFinishing());
			assertEquals(LoginActivity.class.getName(), Session.next(main));
			assertEquals("", Session.prefs().getString("guid", "x"));
			assertNull(StandInService.start().account(guid));
		} finally {
			// deepCopy gives a key set apart from the table, so keys can be removed while
			// iterating.
			for (String key : store.table("points").deepCopy().keySet()) store.table("points").remove(key);
		}
	}

	/** Sports: my games (3101), the VIP state (3713) behind the plan entries, today's walk (3121), rank (3124), honour (3125). */
	@Test
	public void theSportsTabShowsWhatItsCallsBring() {
		// Logs in as lina, whose account has no VIP plan, as the alert below shows; the guid
		// stored in the preferences is now lina's.
		Session.logIn("lina");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		Reply made = new Reply();
		// Creates a game named 春季健步走 that starts and ends today, through call 3106, so the games
		// list has one row to show. await blocks until the answer arrives.
		SFAccessQueue.getInstance().setOnJsonCall(org.robolectric.RuntimeEnvironment.getApplication(), "method=3106&guid=" + Session.prefs().getString("guid", "")
				+ "&bOrgFlag=false&sBSMC=春季健步走&iBSLX=1&iBSJF=0&iCJJF=0&dtKSRQ=" + today + "&dtJSRQ=" + today
				+ "&sJSSM=&iRSXZ=0&bGPBZ=false&iBSXM=1", "", true, true, made);
		made.await();
		JsonObject steps = new JsonObject();
		steps.addProperty("SJBS", 6000);
		steps.addProperty("BXJL", 4200);
		steps.addProperty("RLXH", 180.5);
		// Today's walk is keyed as login|date. SJBS 6000 shows as the step count and BXJL 4200 as
		// the distance 4.20.
		store.table("steps").add("lina|" + today, steps);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.rb_Sports).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(main, "mSportsFragment"));
			TextView step = main.findViewById(R.id.tvTodayStep), rank = main.findViewById(R.id.tvSportRank);
			// The regex matches only an empty string or "--", so the rank counts as loaded once
			// its text is anything else.
			Reply.until(() -> step.getText().toString().equals("6000") && !rank.getText().toString().matches("|--"));
			assertEquals("4.20", ((TextView) main.findViewById(R.id.tvDistance)).getText().toString());
			// the walking honour reached (3125), shown once; the home tab's dialog asking for lina's weight may show beside it
			TextView[] next = new TextView[1];
			Reply.until(() -> {
				for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
					View content = f instanceof SampleDialogFragment ? ((SampleDialogFragment) f).getContentView() : null;
					if (content != null && content.findViewById(R.id.txtDistance) != null) next[0] = content.findViewById(R.id.txtDistance);
				}
				return next[0] != null;
			});
			assertTrue(next[0].getText().toString().matches("\\d+公里"));
			assertFalse(Session.prefs().getString("WalkGradeLv", "").isEmpty());

			RecyclerView games = main.findViewById(R.id.recyclerview);
			// Measured and laid out on each try, so game rows appear once the list's data has
			// arrived.
			Reply.until(() -> {
				games.measure(0, 0);
				games.layout(0, 0, 1000, 2000);
				return games.findViewById(R.id.tvGameName) != null;
			});
			assertEquals("春季健步走", ((TextView) games.findViewById(R.id.tvGameName)).getText().toString());

			// lina has no VIP plan: the diet entry says so instead of opening
			Reply.until(() -> {
				main.findViewById(R.id.imgDiet).performClick();
				return main.getFragmentManager().findFragmentByTag("alert") != null;
			});
			android.app.DialogFragment alert = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("alert");
			assertEquals("您尚未开通VIP服务!", alert.getArguments().getString("message"));
		} finally {
			store.table("steps").remove("lina|" + today);
		}
	}

	@Test
	public void theFindTabOpensItsPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_Find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main, "mFindFragment"));
		main.findViewById(R.id.llHealthInformation).performClick();
		android.content.Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(wxga.lanroren.cn.base.Constant.JKJY_URL, page.getStringExtra("url"));
	}

	/** Back once warns and stays; the warning lapses after two seconds. (A second back within them ends the process.) */
	@Test
	public void backOnceWarnsAndStays() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.Info_Exit_Confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After two idle seconds the first warning has lapsed, so the next back press warns again
		// instead of ending the process.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Cleared so the assertion reads the toast of the second press, not the first.
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.Info_Exit_Confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
