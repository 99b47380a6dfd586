/*
 * Opens NotifySetActivity several times within one test and checks that the switch states and the
 * do-not-disturb start time survive reopening. The screen reads and saves these in preferences. No
 * service call is involved. The start time is picked in a wheel dialog found through
 * Session.dialog.
 */
package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wxga.lanroren.cn.R;

/** NotifySetActivity keeps its switches and do-not-disturb window in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class NotifySetActivityTest {
	private NotifySetActivity screen;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
	}

	private void open() {
		screen = Robolectric.buildActivity(NotifySetActivity.class).setup().get();
	}

	private Switch sw(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void switchesAndTheQuietHoursAreShownAgainOnReopening() {
		open();
		// Defaults on a first visit: receive, voice and vibrate on, do-not-disturb off, and the
		// time row hidden.
		assertTrue(sw(R.id.swtReceiveNotifications).isChecked());
		assertTrue(sw(R.id.swtVoice).isChecked());
		assertTrue(sw(R.id.swtVibrate).isChecked());
		assertFalse(sw(R.id.swtNotDisturb).isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.llTime).getVisibility());

		sw(R.id.swtVibrate).setChecked(false);
		sw(R.id.swtNotDisturb).setChecked(true);
		// Turning do-not-disturb on shows the time row with its defaults 23:00 and 08:00.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llTime).getVisibility());
		assertEquals("23:00", text(R.id.txtStartTime));
		assertEquals("08:00", text(R.id.txtEndTime));
		screen.findViewById(R.id.relStartTime).performClick();
		View picker = Session.dialog(screen);
		// The hour wheel opens at the shown hour. Wheel positions equal the hour and minute
		// values, so positions 22 and 30 give 22:30.
		assertEquals(23, ((WheelView) picker.findViewById(R.id.wheelHour)).getCurrentItem());
		((WheelView) picker.findViewById(R.id.wheelHour)).setCurrentItem(22);
		((WheelView) picker.findViewById(R.id.wheelMinitue)).setCurrentItem(30);
		picker.findViewById(R.id.btnOK).performClick();
		assertEquals("22:30", text(R.id.txtStartTime));

		// A new screen instance must read back the changed switches and the new start time, while
		// the end time keeps its default.
		open();
		assertTrue(sw(R.id.swtVoice).isChecked());
		assertFalse(sw(R.id.swtVibrate).isChecked());
		assertTrue(sw(R.id.swtNotDisturb).isChecked());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llTime).getVisibility());
		assertEquals("22:30", text(R.id.txtStartTime));
		assertEquals("08:00", text(R.id.txtEndTime));

		sw(R.id.swtReceiveNotifications).setChecked(false);
		// Turning notifications off hides the whole llNotify group. It stays hidden after
		// reopening because receive_switch is saved as false.
		assertEquals(View.GONE, screen.findViewById(R.id.llNotify).getVisibility());
		open();
		assertFalse(sw(R.id.swtReceiveNotifications).isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.llNotify).getVisibility());
		assertFalse(Session.prefs().getBoolean("receive_switch", true));
	}
}
