/*
 * Tests the log-in screen and its forgot-password dialogs against the service store. A helper
 * fills both fields and clicks log in. Success shows as the screen finishing, MainActivity
 * starting next, and the session values being saved in preferences. The reset flow runs two
 * dialogs in order: the first takes the mobile and SMS code, and the second, which has no mobile
 * field, takes the new password. The reset test then logs in with the new password and writes
 * lina's stored hash back.
 */
package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Store store;
	private LoginActivity activity;

	@Before
	public void setUp() {
		store = Session.store();
		// Set up before the screen is created, as in the other tests here that open DialogUtil
		// dialogs.
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logIn(String user, String password) {
		((EditText) activity.findViewById(R.id.etPWD)).setText(password);
		((EditText) activity.findViewById(R.id.etUserName)).setText(user);
		// With a user name typed, the button must be enabled exactly when the password is
		// non-empty.
		assertEquals(!password.isEmpty(), activity.findViewById(R.id.btnLogin).isEnabled());
		activity.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void logInKeepsTheSessionAndOpensTheMainScreen() {
		logIn("zhangwei", "123456");
		Reply.until(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), Session.next(activity));
		String guid = Session.prefs().getString("guid", "");
		// The saved guid maps to zhangwei in the service; the nickname, khxb and an expiry later
		// than now come from the log-in reply.
		assertEquals("zhangwei", StandInService.start().account(guid).get("login").getAsString());
		assertEquals("大伟", Session.prefs().getString("nickName", ""));
		assertEquals(1, Session.prefs().getInt("khxb", 0));
		assertTrue(Session.prefs().getLong("exptime", 0) > System.currentTimeMillis());
	}

	@Test
	public void aWrongPasswordShowsTheServiceMessageAndStays() {
		logIn("zhangwei", "654321");
		Reply.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// A failed log-in saves no guid.
		assertEquals("", Session.prefs().getString("guid", ""));
	}

	@Test
	public void emptyFieldsAreRefusedWithoutACall() {
		// Counts the rows in logins before and after, to prove that no request was made.
		int logins = store.table("logins").size();
		logIn("zhangwei", "");
		assertFalse(activity.findViewById(R.id.btnLogin).isEnabled());
		// Read without waiting, since the refusal is local.
		assertEquals(activity.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
		assertEquals(logins, store.table("logins").size());
	}

	/** Forgot password: the SMS code (1103) and the new password (1104); then the new password logs in. */
	@Test
	public void aPasswordIsResetWithTheSmsCode() {
		String code = requestCode("13900000002");
		assertResetWith(code, "mulan&2018");
		Reply.until(() -> activity.getString(R.string.Reset_password).equals(ShadowToast.getTextOfLatestToast()));
		logIn("lina", "mulan&2018");
		Reply.until(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), Session.next(activity));
		JsonObject lina = store.table("accounts").getAsJsonObject("lina");
		// Writes a fixed hash back into lina's account, so later tests that share the store do not
		// see the new password.
		lina.addProperty("password", "67A61DC3AE761910217C3C3A72489C046F60C2A0");
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		String code = requestCode("13800000001");
		// Types a code that surely differs from the real one: 111111 if it is 000000, otherwise
		// 000000.
		assertResetWith(code.equals("000000") ? "111111" : "000000", "newpass1");
		Reply.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// zhangwei's stored hash is unchanged.
		assertEquals("7C4A8D09CA3762AF61E59520943DC26494F8941B",
				store.table("accounts").getAsJsonObject("zhangwei").get("password").getAsString());
	}

	private String requestCode(String mobile) {
		activity.findViewById(R.id.txtFindPWD).performClick();
		View dialog = Session.dialog(activity);
		((EditText) dialog.findViewById(R.id.etMobile)).setText(mobile);
		dialog.findViewById(R.id.btnGetYZM).performClick();
		Reply.until(() -> store.table("smsCodes").has(mobile));
		// The mobile field locks once a code has been sent; returning only then keeps the next
		// typing from racing the request.
		Reply.until(() -> !dialog.findViewById(R.id.etMobile).isEnabled());
		return store.table("smsCodes").getAsJsonObject(mobile).get("code").getAsString();
	}

	private void assertResetWith(String code, String password) {
		View first = Session.dialog(activity);
		((EditText) first.findViewById(R.id.etYZM)).setText(code);
		// Typing the code enables the command button.
		assertTrue(first.findViewById(R.id.btnComand).isEnabled());
		first.findViewById(R.id.btnComand).performClick();
		View second = Session.dialog(activity);
		// The second dialog has no etMobile, which tells it apart from the first.
		assertNull(second.findViewById(R.id.etMobile));
		((EditText) second.findViewById(R.id.etPWD2)).setText(password);
		second.findViewById(R.id.btnComand).performClick();
	}
}
