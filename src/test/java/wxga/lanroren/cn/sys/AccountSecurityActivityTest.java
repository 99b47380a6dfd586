/*
 * Drives the account and security screen on Robolectric against the service's store. Each test
 * recreates the member t_set, may seed store tables, opens the screen and waits for its load to
 * end, then clicks rows and dialog buttons. It checks both the screen's labels and the stored
 * account. Replies arrive later, so most steps wait with Reply.until on a label, toast or store
 * row. Where a check must prove that no request was sent, it reads the toast at once, calls
 * settle, and looks again.
 */
package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;

/** AccountSecurityActivity against the stand-in: bound mobile, ID card and WeChat, password change. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest {
	/**
	 * The store that Member.logIn returns; tests seed and read its accounts, bindings, smsCodes
	 * and sessions tables directly.
	 */
	private Store store;
	private AccountSecurityActivity screen;

	@Before
	public void setUp() {
		// Recreates t_set with this mobile and no bindings before every test, so nothing one test
		// changes leaks into the next.
		store = Member.logIn("13700000008");
	}

	private void open() {
		screen = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		// The screen shows a fragment tagged progress while it loads, so waiting for it to go
		// means the account data is already on the labels.
		Reply.until(() -> screen.getFragmentManager().findFragmentByTag("progress") == null);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private View dialogView(int id) {
		// Looks inside the dialog that Session.dialog finds on this screen; the binding tests
		// assert this is null once a successful bind has closed the dialog.
		return Session.dialog(screen).findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) dialogView(id)).setText(text);
	}

	private static void toast(String expected) {
		// Polls instead of reading once, because the toast appears only after the service answers.
		Reply.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Gives a call that should not have been made the time to come back. */
	private static void settle() {
		try {
			// 300 ms gives a request that should not have been sent time to reach the service and
			// answer. Idling the main looper then runs any callback it posted, so a stray toast or
			// store change would show up.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the alert that the WeChat row shows and waits until the row says the state. */
	private void confirmWeChat(String state) {
		screen.findViewById(R.id.relWXBind).performClick();
		// Idle first so the alert that the click posts is showing before the latest dialog is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the label and also for the progress fragment to go, so a second confirmWeChat
		// starts from a quiet screen.
		Reply.until(() -> text(R.id.txtWXBindState).equals(state)
				&& screen.getFragmentManager().findFragmentByTag("progress") == null);
	}

	@Test
	public void showsTheBoundMobileIdCardAndWeChat() {
		// Seeds an ID card number and an empty 微信 entry in bindings; the key alone is enough for
		// the row to read 已绑定.
		Member.account(store).addProperty("pid", "11010519491231002X");
		JsonObject wx = new JsonObject();
		wx.add("微信", new JsonObject());
		store.table("bindings").add(Member.LOGIN, wx);
		open();
		assertEquals("13700000008", text(R.id.txtMoblie));
		assertEquals("更换手机", text(R.id.txtBindState));
		assertEquals("11010519491231002X", text(R.id.txtSFZH));
		// When an ID card is present, its state label is blank rather than 未绑定.
		assertEquals("", text(R.id.txtSFZHBindState));
		assertEquals("已绑定", text(R.id.txtWXBindState));
	}

	@Test
	public void aClosedSessionLoadsNothingAndSaysSo() {
		// Deletes the session row keyed by the saved guid, so the service treats the login as
		// expired while the app still holds the guid.
		store.table("sessions").remove(Session.prefs().getString("guid", ""));
		open();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// Nothing was loaded: the mobile label stays empty and WeChat keeps its default 未绑定.
		assertEquals("", text(R.id.txtMoblie));
		assertEquals("未绑定", text(R.id.txtWXBindState));
	}

	@Test
	public void changesThePasswordOnlyWithTheRightOldOne() {
		open();
		screen.findViewById(R.id.relEditPassWord).performClick();
		type(R.id.edtoldpassword, "111111");
		type(R.id.edtnewpassword, "654321");
		dialogView(R.id.btnChgPWD).performClick();
		toast("修改失败:原密码错误");
		// A wrong old password leaves the stored hash at sha("123456").
		assertEquals(Member.sha("123456"), Member.account(store).get("password").getAsString());

		screen.findViewById(R.id.relEditPassWord).performClick();
		type(R.id.edtoldpassword, "123456");
		type(R.id.edtnewpassword, "12345");
		dialogView(R.id.btnChgPWD).performClick();
		// Read without waiting because the 6 to 16 length rule is checked on the device before any
		// call; the dialog stays open so only the new password is retyped.
		assertEquals("密码长度为6到16位", ShadowToast.getTextOfLatestToast());
		type(R.id.edtnewpassword, "654321");
		dialogView(R.id.btnChgPWD).performClick();
		toast("修改成功");
		assertEquals(Member.sha("654321"), Member.account(store).get("password").getAsString());
	}

	@Test
	public void bindsANewMobileWithItsSmsCode() {
		open();
		screen.findViewById(R.id.relPhoneBind).performClick();
		assertEquals("更换绑定手机", ((TextView) dialogView(R.id.txtPhoneBindTitle)).getText().toString());
		// The code button is enabled only once a mobile number has been typed.
		assertFalse(dialogView(R.id.btnGetYZM).isEnabled());
		type(R.id.etMobile, "13700000019");
		assertTrue(dialogView(R.id.btnGetYZM).isEnabled());
		dialogView(R.id.btnGetYZM).performClick();
		// Waits for the code row and for the button to be disabled again, which the screen does
		// after the request succeeds.
		Reply.until(() -> store.table("smsCodes").has("13700000019") && !dialogView(R.id.btnGetYZM).isEnabled());
		String code = store.table("smsCodes").getAsJsonObject("13700000019").get("code").getAsString();

		// Picks a code that is sure to differ: 111111 if the real code is 000000, otherwise
		// 000000.
		type(R.id.etYZM, code.equals("000000") ? "111111" : "000000");
		dialogView(R.id.btnBind).performClick();
		toast("绑定失败:验证码错误");
		assertEquals("13700000008", Member.account(store).get("mobileno").getAsString());

		type(R.id.etYZM, code);
		dialogView(R.id.btnBind).performClick();
		Reply.until(() -> text(R.id.txtMoblie).equals("13700000019"));
		assertEquals("13700000019", Member.account(store).get("mobileno").getAsString());
		// Success changes the stored account and the mobile saved in preferences, and closes the
		// dialog.
		assertEquals("13700000019", Session.prefs().getString("mobile", ""));
		assertEquals(null, Session.dialog(screen));
	}

	@Test
	public void aCodeAskedForOnAnEarlierVisitStillBinds() {
		open();
		screen.findViewById(R.id.relPhoneBind).performClick();
		type(R.id.etMobile, "13700000019");
		dialogView(R.id.btnGetYZM).performClick();
		Reply.until(() -> store.table("smsCodes").has("13700000019"));
		String code = store.table("smsCodes").getAsJsonObject("13700000019").get("code").getAsString();
		// Finishing the screen and opening a new one shows that the code in smsCodes outlives the
		// dialog that asked for it.
		screen.finish();

		open();
		screen.findViewById(R.id.relPhoneBind).performClick();
		type(R.id.etMobile, "13700000019");
		type(R.id.etYZM, code);
		dialogView(R.id.btnBind).performClick();
		Reply.until(() -> text(R.id.txtMoblie).equals("13700000019"));
		assertEquals(null, Session.dialog(screen));
	}

	@Test
	public void aCodeIsAskedOnlyForAValidNumberThatNoOtherMemberHolds() {
		open();
		screen.findViewById(R.id.relPhoneBind).performClick();
		type(R.id.etMobile, "23456789012");
		// 23456789012 fails the screen's number check, so the toast comes at once, and settle
		// confirms that no code row appears.
		dialogView(R.id.btnGetYZM).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(store.table("smsCodes").has("23456789012"));

		// 13900000002 belongs to another account in the store; the service refuses it and the
		// button is enabled again for another try.
		type(R.id.etMobile, "13900000002");
		dialogView(R.id.btnGetYZM).performClick();
		toast("获取验证码失败:该手机号码已被其他账号绑定");
		assertFalse(store.table("smsCodes").has("13900000002"));
		assertTrue(dialogView(R.id.btnGetYZM).isEnabled());
	}

	@Test
	public void bindsAnIdCardThatIdCardUtilAccepts() {
		open();
		assertEquals("未绑定", text(R.id.txtSFZHBindState));
		screen.findViewById(R.id.relSFZHBind).performClick();
		type(R.id.edtPid, "110105194912310021");
		dialogView(R.id.btnBindPid).performClick();
		assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast());
		settle();
		// The second read after settle proves that no reply replaced the local checksum toast; no
		// pid was saved either.
		assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast());
		assertFalse(Member.account(store).has("pid"));

		// The same number with X as its last character, which the screen accepts.
		type(R.id.edtPid, "11010519491231002X");
		dialogView(R.id.btnBindPid).performClick();
		Reply.until(() -> text(R.id.txtSFZH).equals("11010519491231002X"));
		assertEquals("", text(R.id.txtSFZHBindState));
		assertEquals("11010519491231002X", Member.account(store).get("pid").getAsString());
	}

	@Test
	public void bindsWeChatThroughTheSignInAndUnbindsIt() {
		open();
		assertEquals("未绑定", text(R.id.txtWXBindState));
		// Binding goes through the WeChat sign-in, after which the service records a non-empty
		// openid and access_token under 微信.
		confirmWeChat("已绑定");
		JsonObject bound = store.table("bindings").getAsJsonObject(Member.LOGIN).getAsJsonObject("微信");
		assertNotEquals("", bound.get("openid").getAsString());
		assertNotEquals("", bound.get("access_token").getAsString());

		// Confirming the same row again unbinds, and the 微信 key is removed.
		confirmWeChat("未绑定");
		assertFalse(store.table("bindings").getAsJsonObject(Member.LOGIN).has("微信"));
	}
}
