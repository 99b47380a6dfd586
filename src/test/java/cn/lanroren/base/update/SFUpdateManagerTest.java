/*
 * Checks SFUpdateManager.checkUpdate against the record under key "22" in StandInService's
 * versions table. A VersionCode equal to the installed one reports no update. One higher reports
 * an update carrying the record's VersionName and Message. The seeded record is deep-copied first
 * and put back in finally, so other tests still see it.
 */
package cn.lanroren.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.util.SFMobileUtil;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class SFUpdateManagerTest {

	/**
	 * Keeps only what checkUpdateCompleted delivers. hasUpdate stays null until that callback
	 * runs, which is the condition check waits on. The other callbacks do nothing.
	 */
	static class Check implements SFUpdateCallback {
		Boolean hasUpdate;
		String versionName, message;

		public void checkUpdateCompleted(Boolean hasUpdate, String versionName, String message) {
			this.versionName = versionName;
			this.message = message;
			this.hasUpdate = hasUpdate;
		}

		public void checkUpdateError() {}

		public void downloadProgressChanged(int percent) {}

		public void downloadCompleted(Boolean success, CharSequence message) {}

		public void downloadCanceled() {}

		public void noInternet() {}
	}

	private Check check(Context context, int versionCode) {
		JsonObject version = new JsonObject();
		version.addProperty("VersionCode", versionCode);
		version.addProperty("VersionName", "v" + versionCode);
		version.addProperty("Message", "fixes");
		// Replaces the record under "22" before each check, so the second check sees the higher
		// VersionCode.
		StandInService.start().store().table("versions").add("22", version);
		final Check check = new Check();
		new SFUpdateManager(context, check, "WXGAhealth.apk", "wxga.lanroren.cn").checkUpdate("22");
		// Idles the main looper until the callback has run, failing after about 10 s.
		Reply.until(() -> check.hasUpdate != null);
		return check;
	}

	@Test
	public void checkReportsWhatTheServiceVersionSays() {
		Context context = RuntimeEnvironment.getApplication();
		int installed = SFMobileUtil.getVersionCode(context);
		JsonObject seeded = StandInService.start().store().table("versions").getAsJsonObject("22").deepCopy();
		try {
			assertFalse(check(context, installed).hasUpdate);

			Check newer = check(context, installed + 1);
			assertTrue(newer.hasUpdate);
			assertEquals("v" + (installed + 1), newer.versionName);
			assertEquals("fixes", newer.message);
		} finally {
			StandInService.start().store().table("versions").add("22", seeded);
		}
	}
}
