/*
 * Checks the feedback screen and the step-counting help page, both reached from the settings
 * screen or built directly. Sending stores a row in the feedback table, and feedback() finds it by
 * login. Member.logIn clears this member's earlier rows, so a null result means nothing was sent.
 * The help test also fetches the page URL over HTTP to prove that the page is served.
 */
package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import cn.lanroren.base.net.Reply;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;

/** FeedBackActivity sends the text (2151); StableOperationActivity opens the step-counting help page. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private Store store;

	@Before
	public void setUp() {
		store = Member.logIn("13700000008");
	}

	/**
	 * Scans every feedback row and returns the first whose login is t_set, or null when there is
	 * none.
	 */
	private JsonObject feedback() {
		for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : store.table("feedback").entrySet()) {
			if (e.getValue().getAsJsonObject().get("login").getAsString().equals(Member.LOGIN)) return e.getValue().getAsJsonObject();
		}
		return null;
	}

	/** The screen that the row of the settings screen starts. */
	private static <T extends Activity> T fromSettings(int row, Class<T> screen) {
		// Clicks the row on a real settings screen, checks that the started intent names the
		// expected class, then builds that screen from the same intent so any extras reach it.
		SysSetActivity settings = Robolectric.buildActivity(SysSetActivity.class).setup().get();
		settings.findViewById(row).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void sendsTheTextAndCloses() {
		FeedBackActivity screen = fromSettings(R.id.relFeedBack, FeedBackActivity.class);
		// Send stays disabled until the text is non-empty.
		assertFalse(screen.findViewById(R.id.btnSend).isEnabled());
		((EditText) screen.findViewById(R.id.edtFeedback)).setText("希望增加体重趋势图");
		assertTrue(screen.findViewById(R.id.btnSend).isEnabled());
		screen.findViewById(R.id.btnSend).performClick();
		// The screen finishes only after the service has accepted the text.
		Reply.until(screen::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加体重趋势图", feedback().get("LYNR").getAsString());
	}

	@Test
	public void anEmptiedTextIsRefusedAndTheScreenStays() {
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText text = screen.findViewById(R.id.edtFeedback);
		// Typing and then clearing makes the text watcher run on an empty field. performClick
		// still calls the listener of a disabled button, so the screen's own empty check is
		// reached.
		text.setText("x");
		text.setText("");
		screen.findViewById(R.id.btnSend).performClick();
		Reply.until(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// No row reached the service.
		assertEquals(null, feedback());
	}

	@Test
	public void stepHelpOpensItsPage() throws Exception {
		StableOperationActivity screen = fromSettings(R.id.relStableOperation, StableOperationActivity.class);
		WebView web = screen.findViewById(R.id.webMain);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page is expected on the local port 18080 under mt/help.
		assertEquals("http://127.0.0.1:18080/mt/help/StepHelp_GA.html", url);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Robolectric's WebView records the URL without loading it, so the page is fetched here to
		// check that it answers 200 and holds its title text.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("计步说明"));
		}
	}
}
