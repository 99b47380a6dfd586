/*
 * Checks the medical-service page's entries under Robolectric. For a logged-in member, online
 * consultation opens an external web page; the test fetches its address over HTTP, and the page
 * must show the member's name. Without a session, the same entry leads to log-in, while
 * registration opens a fixed address in the web container.
 */
package wxga.lanroren.cn.modules.medical_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import cn.lanroren.base.net.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.sys.LoginActivity;
import wxga.lanroren.cn.sys.Session;
import wxga.lanroren.cn.web.ExternalH5WebViewActivity;
import wxga.lanroren.cn.web.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class MedicalServiceActivityTest {

	private static MedicalServiceActivity open() {
		// CAMERA is granted before the page is built and set up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return Robolectric.buildActivity(MedicalServiceActivity.class).setup().get();
	}

	/** Online consultation: its address from 4030, a page of the member's own. */
	@Test
	public void onlineConsultationOpensTheAddressOf4030() throws Exception {
		// A session store is set up and a member logged in before the page opens, so the
		// consultation tap fetches an address instead of going to log-in.
		Session.store();
		Session.logIn("zhangwei");
		MedicalServiceActivity activity = open();
		activity.findViewById(R.id.llOnlineConsulting).performClick();
		Intent[] page = new Intent[1];
		// The started intent is caught inside the poll and kept in a one-element array, because a
		// lambda cannot assign a local variable.
		Reply.until(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(ExternalH5WebViewActivity.class.getName(), page[0].getComponent().getClassName());
		// The address is fetched for real: it must answer 200, and its body must contain the
		// member's display name.
		HttpURLConnection c = (HttpURLConnection) new URL(page[0].getStringExtra("url")).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("张伟"));
		}
	}

	@Test
	public void withoutSessionConsultationGoesToLogInAndTheOtherEntriesOpenTheirPages() {
		MedicalServiceActivity activity = open();
		activity.findViewById(R.id.llOnlineConsulting).performClick();
		// With no log-in, the consultation tap goes to the log-in page, while the registration tap
		// still opens its page.
		assertEquals(LoginActivity.class.getName(), Session.next(activity));
		activity.findViewById(R.id.llRegistration).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://www.guahao.com/expert/fastorder", page.getStringExtra("url"));
	}
}
