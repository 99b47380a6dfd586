/*
 * Robolectric test of Bind_G999G_Activity's QR binding. Clicking Scan must start CaptureActivity
 * for a result. The scanned serial is fed back, and once the activity finishes the store returned
 * by Records.reset must show the meter marked under the app key and bound to the user. The same
 * serial must also come back to the caller as Address.
 */
package wxga.lanroren.cn.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.qrcode.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.Store;
import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class Bind_G999G_ActivityTest {

	@Test
	public void theScannedMeterIsMarkedAtItsHostAndBound() {
		// Records.reset gives a fresh store whose tables the last assertions read.
		Store store = Records.reset();
		// The camera permission is granted beforehand so the scan button can start the scanner.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Bind_G999G_Activity a = Robolectric.buildActivity(Bind_G999G_Activity.class, new Intent()).setup().get();
		a.findViewById(R.id.btnScan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// the scanner reads the meter's QR code
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "2018051234"));

		// Waits until the activity finishes itself, after its requests have been answered.
		Reply.until(a::isFinishing);
		assertEquals("YOUR_APP_KEY", store.table("kangxun_marked").getAsJsonObject("2018051234").get("appKey").getAsString());
		// The binding key is "82/" followed by the scanned serial.
		assertEquals("zhangwei", store.table("devicebinds").getAsJsonObject("82/2018051234").get("login").getAsString());
		assertEquals("2018051234", shadowOf(a).getResultIntent().getStringExtra("Address"));
	}
}
