/*
 * Schedules reminders through AlarmSet into Robolectric's alarm manager and reads back the trigger
 * time and the intent each alarm fires. One test sets a one-off reminder and then removes it by
 * its key; the other sets a weekly one from a past date.
 */
package wxga.lanroren.cn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.lanroren.base.util.SFStringUtil;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms =
			shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void reminderIsScheduledToOpenItsScreenAndRemovedByItsKey() throws Exception {
		// Truncated to whole seconds and an hour ahead, because the time goes in as a yyyy-MM-dd
		// HH:mm:ss string that drops milliseconds; otherwise the trigger time could not equal at
		// exactly.
		Date at = new Date(System.currentTimeMillis() / 1000 * 1000 + 3600_000);
		AlarmSet.SetAlarm(context, 12, 6, "吃药", "O", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at.getTime(), alarm.getTriggerAtMs());
		Intent opens = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("wxga.lanroren.cn.me.alarm.AlarmInfoActivity", opens.getComponent().getClassName());
		assertEquals("吃药", opens.getStringExtra("notifycontent"));

		// The key is SFStringUtil.GetHashCode of the id followed by the content, here of 12吃药.
		AlarmSet.RemoveAlarm(context, SFStringUtil.GetHashCode(12 + "吃药"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void weeklyReminderGoesToTheNextFlaggedWeekday() {
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -10);
		// Flags run from Sunday: only Friday is set.
		AlarmSet.SetAlarm(context, 3, 6, "跑步", "W0000010", new SimpleDateFormat("yyyy-MM-dd 07:30:00").format(past.getTime()));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(Calendar.FRIDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
		// From a start ten days back the alarm moves to the next flagged Friday at 7:30, after now
		// and at most a week ahead.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7 * 24 * 3600_000L);
	}
}
