/*
 * Opens the share screen with the extras that today's walk or run page would pass, then checks the
 * card's texts and the share flow. share taps the share text, grants the permissions that were
 * asked for and delivers the result with request code 8 by hand. The share then reports success as
 * a toast.
 */
package wxga.lanroren.cn.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wxga.lanroren.cn.R;

/** Sharing today's walk or run card (WalkShareActivity) through the Umeng stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalkShareActivityTest {
	private static String text(WalkShareActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps share and grants the storage permission that it asks for. */
	private static void share(WalkShareActivity a) {
		a.findViewById(R.id.txtContent).performClick();
		// requestedPermissions comes from the most recent request, so this has to follow the tap
		// that makes it.
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		int[] granted = new int[asked.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(8, asked, granted);
	}

	@Test
	public void sharesTodaysWalkCard() {
		// The name on the card comes from the nickName preference, not from the intent.
		RuntimeEnvironment.getApplication().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).edit()
				.putString("nickName", "大伟").commit();
		// Tab position 0 selects the walk card and reads the sW extras; position 1 reads the sR
		// extras instead.
		Intent intent = new Intent().putExtra("iTabPosition", 0).putExtra("sWStep", "8000")
				.putExtra("sWDistance", "5.60").putExtra("sWCalorie", "250.00");
		WalkShareActivity a = Robolectric.buildActivity(WalkShareActivity.class, intent).setup().get();
		assertEquals("大伟", text(a, R.id.txtName));
		assertEquals("8000", text(a, R.id.txtStep));
		assertEquals("5.60", text(a, R.id.txtDistance));
		assertEquals("250.00", text(a, R.id.txtCalories));
		assertEquals("今日步数", text(a, R.id.txtStepProject));

		share(a);
		// The share text is hidden while the share runs and comes back after two seconds of
		// main-looper time.
		assertEquals(View.GONE, a.findViewById(R.id.txtContent).getVisibility());
		Reply.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("QQ 分享成功", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtContent).getVisibility());
	}

	@Test
	public void sharesTodaysRunCard() {
		// On the run card, the sRStep value shows in txtStep with a kilometre unit, and sRDuration
		// shows in txtDistance.
		Intent intent = new Intent().putExtra("iTabPosition", 1).putExtra("sRStep", "3.2")
				.putExtra("sRCalorie", "210.5").putExtra("sRDuration", "20");
		WalkShareActivity a = Robolectric.buildActivity(WalkShareActivity.class, intent).setup().get();
		assertEquals("3.2", text(a, R.id.txtStep));
		assertEquals("公里", text(a, R.id.txtStepUnit));
		assertEquals("20", text(a, R.id.txtDistance));
		share(a);
		Reply.until(() -> "QQ 分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
