package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.notify.NotifyClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;

/** SysSetActivity: invite by share (3171), update check, log out (2009), the way to About. */
@RunWith(RobolectricTestRunner.class)
public class SysSetActivityTest {
	private Store store;
	private SysSetActivity screen;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		store = Member.logIn("13700000008");
		// Granted up front so sharing and the update check run without a permission request; the
		// permission test denies them again.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private void open() {
		screen = Robolectric.buildActivity(SysSetActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static AlertDialog alert() {
		// Both conditions are needed: the latest dialog may be one already dismissed, as in the
		// permission test.
		Reply.until(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void anInviteShareShowsThePointsThatItEarns() {
		// Reaching the screen through the Me tab also checks that the settings row starts
		// SysSetActivity.
		android.content.Intent settings = Session.fromMainTab(R.id.rb_Me, R.id.rlSysSet);
		assertEquals(SysSetActivity.class.getName(), settings.getComponent().getClassName());
		screen = Robolectric.buildActivity(SysSetActivity.class, settings).setup().get();
		screen.findViewById(R.id.relInviteFriends).performClick();
		AlertDialog dialog = alert();
		assertEquals("邀请好友成功，获得20积分", shadowOf(dialog).getMessage().toString());
		JsonObject row = null;
		// Scans every points row, and the last one for this member wins; if none matches, row
		// stays null and the assertion below fails.
		for (java.util.Map.Entry<String, JsonElement> e : store.table("points").entrySet()) {
			if (e.getValue().getAsJsonObject().get("login").getAsString().equals(Member.LOGIN)) row = e.getValue().getAsJsonObject();
		}
		assertEquals(20, row.get("JFSL").getAsInt());
		assertEquals("邀请好友(QQ)", row.get("JFLX_Text").getAsString());
	}

	@Test
	public void theUpdateCheckShowsANewVersionUntilTheDayEnds() {
		// A deep copy keeps the seeded row intact for restoring in finally, since the next line's
		// copy is then modified.
		JsonObject old = store.table("versions").getAsJsonObject("22").deepCopy();
		JsonObject v = old.deepCopy();
		// Raising VersionCode to 99 makes the check report a new version, as the dialog below
		// shows.
		v.addProperty("VersionCode", 99);
		v.addProperty("VersionName", "2.0");
		v.addProperty("Message", "计步更准确");
		store.table("versions").add("22", v);
		try {
			open();
			assertEquals("检查更新", text(R.id.txtChkNew));
			screen.findViewById(R.id.relChkNew).performClick();
			AlertDialog dialog = alert();
			assertEquals("计步更准确\n\n是否现在更新？", shadowOf(dialog).getMessage().toString());
			// Declining the update still leaves the flag, the label and the new version name on
			// the screen.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("有新版本", text(R.id.txtChkNew));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNewFlag).getVisibility());
			assertEquals("2.0", text(R.id.txtVersion));

			// A freshly opened screen shows the found version without checking again, so the
			// result outlives the screen.
			open();
			assertEquals("有新版本", text(R.id.txtChkNew));
			assertEquals("2.0", text(R.id.txtVersion));
		} finally {
			store.table("versions").add("22", old);
		}
	}

	@Test
	public void aShareOrAnUpdateCheckWaitingForStorageRunsOnceItIsGranted() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		// Zeros are PERMISSION_GRANTED; calling onRequestPermissionsResult directly acts as the
		// user granting, while the shadow still denies them.
		int[] granted = {0, 0};
		JsonObject old = store.table("versions").getAsJsonObject("22").deepCopy();
		JsonObject v = old.deepCopy();
		v.addProperty("VersionCode", 99);
		v.addProperty("VersionName", "3.0");
		store.table("versions").add("22", v);
		try {
			open();
			screen.findViewById(R.id.relInviteFriends).performClick();
			// Request code 8 is used for both the share and the update check.
			assertEquals(8, shadowOf(screen).getLastRequestedPermission().requestCode);
			screen.onRequestPermissionsResult(8, storage, granted);
			AlertDialog shared = alert();
			assertEquals("邀请好友成功，获得20积分", shadowOf(shared).getMessage().toString());
			shared.dismiss();
			screen.findViewById(R.id.relChkNew).performClick();
			assertEquals(8, shadowOf(screen).getLastRequestedPermission().requestCode);
			// The check only asked for permission again, since the shadow still denies it, and
			// showed no dialog before the result came.
			assertSame(shared, ShadowAlertDialog.getLatestDialog());

			// The same request code now runs the update check, the action that was waiting, not
			// the share.
			screen.onRequestPermissionsResult(8, storage, granted);
			assertEquals("发现新版本：3.0", shadowOf(alert()).getTitle().toString());
		} finally {
			store.table("versions").add("22", old);
		}
	}

	@Test
	public void theSeededVersionIsTheInstalledOneSoTheLatestIsSaidSo() {
		open();
		screen.findViewById(R.id.relChkNew).performClick();
		Reply.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("检查更新", text(R.id.txtChkNew));
		assertEquals(View.GONE, screen.findViewById(R.id.txtNewFlag).getVisibility());
	}

	@Test
	public void logOutClosesTheSessionClearsItAndUnbindsPush() {
		String guid = Session.prefs().getString("guid", "");
		Session.prefs().edit().putString("mobile", "13700000008").putInt("EverydayStep", 8000).commit();
		// Binding with the session guid stores a push token for the member, which log-out has to
		// remove.
		NotifyClient.bindBDNotify(app, guid);
		Reply.until(() -> NotifyClient.hasBind(app) && store.table("pushTokens").has(Member.LOGIN));
		open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnExit).getVisibility());
		screen.findViewById(R.id.btnExit).performClick();
		Reply.until(screen::isFinishing);
		assertFalse(store.table("sessions").has(guid));
		// Log-out empties guid and mobile to the empty string rather than removing them, while
		// EverydayStep is removed.
		assertEquals("", Session.prefs().getString("guid", null));
		assertEquals("", Session.prefs().getString("mobile", null));
		assertFalse(Session.prefs().contains("EverydayStep"));
		assertFalse(NotifyClient.hasBind(app));
		// The token removal is awaited rather than asserted at once.
		Reply.until(() -> !store.table("pushTokens").has(Member.LOGIN));
	}

	@Test
	public void withoutASessionThereIsNoLogOutAndAboutShowsTheVersion() {
		Session.prefs().edit().putLong("exptime", System.currentTimeMillis() - 1000).commit();
		open();
		// An expired session hides the exit button and its divider line.
		assertEquals(View.GONE, screen.findViewById(R.id.btnExit).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.vCutLine).getVisibility());

		screen.findViewById(R.id.relAbout).performClick();
		assertEquals(AboutActivity.class.getName(), Session.next(screen));
		// Session.next only returns the intent's class, so About is built on its own to check its
		// title, version and back button.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于", ((TextView) about.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
		about.findViewById(R.id.imgBack).performClick();
		assertTrue(about.isFinishing());
	}
}
