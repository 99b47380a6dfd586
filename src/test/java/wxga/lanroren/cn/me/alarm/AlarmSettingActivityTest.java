/*
 * Exercises health reminders end to end. The list screen groups a member's reminders from the
 * store, and the add screen checks and saves a new one. AlarmSet schedules it with the alarm
 * manager, and a fired alarm opens the detail screen. The tests pass results between the list and
 * the form by hand: started builds the form the list launched for a result, and back returns its
 * result. Dates and times are picked through the dialog wheels, and deleted reminders keep their
 * row with flag 3.
 */
package wxga.lanroren.cn.me.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.fragment.SampleDialogFragment;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.relation.Members;
import wxga.lanroren.cn.sys.Session;
import wxga.lanroren.cn.util.AlarmSet;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {
	private Store store;
	private ShadowAlarmManager alarms;
	private String guid;

	@Before
	public void setUp() {
		store = Members.reset();
		// Every reminder is removed while the store's lock is held. The loop iterates a deep
		// copy's keys, so removing from the live table does not disturb it.
		synchronized (store) {
			for (String key : store.table("reminders").deepCopy().keySet()) store.table("reminders").remove(key);
		}
		guid = Members.logIn("zhangwei");
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		// The shadow alarm manager lets the tests read, fire and look for scheduled alarms.
		alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private void reminder(int id, String login, int type, String text, String repeat, String time, int flag) {
		JsonObject r = new JsonObject();
		r.addProperty("login", login);
		r.addProperty("TXID", id);
		r.addProperty("TXLX", type);
		r.addProperty("TXNR", text);
		r.addProperty("TXZQ", repeat);
		r.addProperty("TXSJ", time);
		// The update time GXSJ is set to the reminder time as well.
		r.addProperty("GXSJ", time);
		// TXBZ 3 marks a deleted reminder: the delete test sets it, and a row carrying it is not
		// listed.
		r.addProperty("TXBZ", flag);
		store.table("reminders").add(String.valueOf(id), r);
	}

	/** Opens the reminder list and waits for 2131. */
	private static AlarmSettingActivity openList() {
		AlarmSettingActivity list = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		// The list shows the progress fragment while it loads reminders.
		Reply.until(() -> list.getFragmentManager().findFragmentByTag("progress") == null);
		return list;
	}

	/** The rows of the group at that place of the list: its name, then each reminder's text, time and repeat. */
	private static String group(Activity list, int index) {
		ListView groups = list.findViewById(R.id.lvNotifi);
		// Each group's view holds its own inner list, whose adapter builds the rows read here.
		View group = groups.getAdapter().getView(index, null, groups);
		StringBuilder text = new StringBuilder(((TextView) group.findViewById(R.id.txtGroupName)).getText());
		ListView rows = group.findViewById(R.id.lvNotification);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Text and time are appended directly, then a space and the repeat text, which gives
			// the shape of the expected strings in the first test.
			text.append("|").append(((TextView) row.findViewById(R.id.txtTXNR)).getText())
					.append(((TextView) row.findViewById(R.id.txtTXSJ)).getText())
					.append(" ").append(((TextView) row.findViewById(R.id.txtTXZQ)).getText());
		}
		return text.toString();
	}

	private static View picker(Activity activity) {
		// Idling the main looper lets the dialog fragment tagged view attach before its content is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return ((SampleDialogFragment) activity.getFragmentManager().findFragmentByTag("view")).getContentView();
	}

	/** Picks the date through the date wheels: the year that many years from this one, today's month and day. */
	private static void pickYear(Activity add, int years) {
		add.findViewById(R.id.txtBeginDate).performClick();
		View picker = picker(add);
		WheelView year = picker.findViewById(R.id.wheelDateYear);
		// The year wheel opens at this year, so moving it by years gives a date that many years
		// ahead, or back when years is negative.
		year.setCurrentItem(year.getCurrentItem() + years);
		picker.findViewById(R.id.btnOK).performClick();
		// Idling again lets the chosen date reach the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(Activity add, int hour, int minute) {
		add.findViewById(R.id.txtBeginTime).performClick();
		View picker = picker(add);
		((WheelView) picker.findViewById(R.id.wheelHour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.wheelMinitue)).setCurrentItem(minute);
		// The hour and minute items are used as the values, so items 7 and 30 come out as 07:30.
		picker.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(GridView grid, int position) {
		// performItemClick needs a view, and a fresh one from the adapter serves.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	/** The screen that the list started for a result, started with the list's intent. */
	private static AlarmAddActivity started(AlarmSettingActivity list) {
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		// The list starts the form with request code 0 both for adding and for viewing.
		assertEquals(0, next.requestCode);
		// The form is built from the exact intent the list sent, so its extras decide between
		// adding and viewing.
		return Robolectric.buildActivity(AlarmAddActivity.class, next.intent).setup().get();
	}

	/** Hands the closed form's result back to the list, as the platform does. */
	private static void back(AlarmSettingActivity list, AlarmAddActivity add) {
		// The result is handed over through the shadow, and the list then reloads behind its
		// progress fragment.
		shadowOf(list).receiveResult(new Intent(list, AlarmAddActivity.class), shadowOf(add).getResultCode(),
				shadowOf(add).getResultIntent());
		Reply.until(() -> list.getFragmentManager().findFragmentByTag("progress") == null);
	}

	@Test
	public void listsTheMembersRemindersGroupedByHowTheyRepeat() {
		StringBuilder month = new StringBuilder("M");
		// The monthly pattern is M followed by 31 digits, one per day, with 1 on days 1 and 15. It
		// is listed as "1 15 号 " with a trailing space.
		for (int day = 1; day <= 31; day++) month.append(day == 1 || day == 15 ? '1' : '0');
		reminder(1, "zhangwei", 1, "吃降压药", "D", "2018-06-01 08:00:00", 1);
		reminder(2, "zhangwei", 5, "喝水", "W0111110", "2018-06-01 10:30:00", 1);
		reminder(3, "zhangwei", 2, "量血压", "O", "2018-06-02 21:00:00", 1);
		reminder(4, "zhangwei", 3, "测血糖", month.toString(), "2018-06-01 07:00:00", 1);
		// Reminder 5 carries flag 3 and reminder 6 belongs to another login, so neither is listed.
		reminder(5, "zhangwei", 4, "跑步", "D", "2018-06-01 18:00:00", 3);
		reminder(6, "lina", 4, "瑜伽", "O", "2018-06-01 19:00:00", 1);

		Intent open = Session.fromMainTab(R.id.rb_Me, R.id.rlAlarm);
		assertEquals(AlarmSettingActivity.class.getName(), open.getComponent().getClassName());
		AlarmSettingActivity list = Robolectric.buildActivity(AlarmSettingActivity.class, open).setup().get();
		Reply.until(() -> list.getFragmentManager().findFragmentByTag("progress") == null);
		assertEquals("健康提醒", ((TextView) list.findViewById(R.id.txtTitle)).getText().toString());
		// There are three groups: one-time reminders (O), daily or weekly ones (D and W), then
		// monthly ones (M).
		assertEquals(3, ((ListView) list.findViewById(R.id.lvNotifi)).getAdapter().getCount());
		assertEquals("单次提醒|量血压 21:00 仅一次", group(list, 0));
		// After W, digits 2 to 6 stand for Monday to Friday. This matches the second test, where
		// Monday and Wednesday give W0101000.
		assertEquals("每天或每周|吃降压药 08:00 每天|喝水 10:30 周一二三四五", group(list, 1));
		assertEquals("每月|测血糖 07:00 1 15 号 ", group(list, 2));
	}

	@Test
	public void addsAWeeklyReminderThatAlarmSetSchedules() {
		AlarmSettingActivity list = openList();
		// No reminders exist yet, so the empty-list text shows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.txtlstempty).getVisibility());
		list.findViewById(R.id.imgOpe).performClick();
		AlarmAddActivity add = started(list);
		assertEquals("添加提醒", ((TextView) add.findViewById(R.id.txtTitle)).getText().toString());
		// The delete button is hidden when adding.
		assertEquals(View.GONE, add.findViewById(R.id.btnDelNotifi).getVisibility());

		// Type grid position 1 is saved as TXLX 2.
		tap(add.findViewById(R.id.gvType), 1);
		((TextView) add.findViewById(R.id.etTXNR)).setText("量血压");
		pickYear(add, 1);
		pickTime(add, 7, 30);
		add.findViewById(R.id.rb_week).performClick();
		GridView days = add.findViewById(R.id.gvDay);
		assertEquals(View.VISIBLE, days.getVisibility());
		// Day grid positions 1 and 3, Monday and Wednesday, become the second and fourth digits
		// after W in W0101000.
		tap(days, 1);
		tap(days, 3);
		// imgOpe saves. By the time the form finishes, the reminder is stored and its alarm
		// scheduled.
		add.findViewById(R.id.imgOpe).performClick();
		Reply.until(add::isFinishing);

		Calendar at = Calendar.getInstance();
		at.add(Calendar.YEAR, 1);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(at.getTime());
		// The new reminder is read under key 1.
		JsonObject saved = store.table("reminders").getAsJsonObject("1");
		assertEquals("zhangwei", saved.get("login").getAsString());
		assertEquals(2, saved.get("TXLX").getAsInt());
		assertEquals("量血压", saved.get("TXNR").getAsString());
		assertEquals("W0101000", saved.get("TXZQ").getAsString());
		assertEquals(date + " 07:30:00", saved.get("TXSJ").getAsString());
		assertEquals(1, saved.get("TXBZ").getAsInt());

		// the first Monday or Wednesday from that date on, at 07:30
		at.set(Calendar.HOUR_OF_DAY, 7);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		while (at.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && at.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		// The pending intent carries the reminder text as notifycontent.
		assertEquals("量血压", shadowOf(alarm.operation).getSavedIntent().getStringExtra("notifycontent"));

		back(list, add);
		// Once the result is handed back, the list reloads and shows the new reminder in the
		// daily-or-weekly group, its only group.
		assertEquals("每天或每周|量血压 07:30 周一三", group(list, 0));
	}

	@Test
	public void aReminderThatFiresShowsItsText() {
		// Scheduling with repeat D gives a daily interval. Firing the alarm starts the detail
		// screen from the application context.
		AlarmSet.SetAlarm(RuntimeEnvironment.getApplication(), 9, 1, "该吃药了", "D", "2018-06-01 08:00:00");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		alarms.fireAlarm(alarm);

		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmInfoActivity.class.getName(), shown.getComponent().getClassName());
		AlarmInfoActivity info = Robolectric.buildActivity(AlarmInfoActivity.class, shown).setup().get();
		assertEquals("提醒详情", ((TextView) info.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("该吃药了", ((TextView) info.findViewById(R.id.txtTZNR)).getText().toString());
	}

	@Test
	public void aReminderOpensReadOnlyAndIsDeletedWithItsAlarm() {
		reminder(7, "zhangwei", 2, "量血压", "W0101000", "2030-01-07 07:30:00", 1);
		// The alarm is also set directly, so the delete can be shown to cancel it.
		AlarmSet.SetAlarm(RuntimeEnvironment.getApplication(), 7, 2, "量血压", "W0101000", "2030-01-07 07:30:00");
		AlarmSettingActivity list = openList();
		ListView groups = list.findViewById(R.id.lvNotifi);
		ListView rows = groups.getAdapter().getView(0, null, groups).findViewById(R.id.lvNotification);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// Clicking a stored reminder opens the same form in viewing mode.
		AlarmAddActivity view = started(list);

		assertEquals("查看提醒", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("量血压", ((TextView) view.findViewById(R.id.etTXNR)).getText().toString());
		// Viewing disables the text field and hides the save button, while the delete button is
		// shown.
		assertFalse(view.findViewById(R.id.etTXNR).isEnabled());
		assertEquals("2030-01-07", ((TextView) view.findViewById(R.id.txtBeginDate)).getText().toString());
		assertEquals("07:30", ((TextView) view.findViewById(R.id.txtBeginTime)).getText().toString());
		assertTrue(((RadioButton) view.findViewById(R.id.rb_week)).isChecked());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.imgOpe).getVisibility());

		Button delete = view.findViewById(R.id.btnDelNotifi);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete keeps the row but sets its flag to 3 and cancels its alarm, so
		// none is left scheduled.
		Reply.until(view::isFinishing);
		assertEquals(3, store.table("reminders").getAsJsonObject("7").get("TXBZ").getAsInt());
		assertNull(alarms.peekNextScheduledAlarm());

		back(list, view);
		// With its only reminder flagged deleted, the list is empty again.
		assertEquals(View.VISIBLE, list.findViewById(R.id.txtlstempty).getVisibility());
	}

	@Test
	public void theFormWantsTextAndADateFromToday() {
		AlarmSettingActivity list = openList();
		list.findViewById(R.id.imgOpe).performClick();
		AlarmAddActivity add = started(list);
		add.findViewById(R.id.imgOpe).performClick();
		// Empty text is refused first.
		assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());

		((TextView) add.findViewById(R.id.etTXNR)).setText("量血压");
		// Moving the year wheel back by one gives a date a year ago, which is refused. Nothing is
		// saved or scheduled, and the form stays open.
		pickYear(add, -1);
		add.findViewById(R.id.imgOpe).performClick();
		assertEquals("提醒日期不能早于今天", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, store.table("reminders").size());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void aLapsedSessionShowsTheServicesMessageAndSchedulesNothing() {
		AlarmSettingActivity list = openList();
		list.findViewById(R.id.imgOpe).performClick();
		AlarmAddActivity add = started(list);
		((TextView) add.findViewById(R.id.etTXNR)).setText("量血压");
		// With the session removed, the save fails on the service, and its lapsed-login message is
		// shown as a toast while the form stays open.
		store.table("sessions").remove(guid);
		add.findViewById(R.id.imgOpe).performClick();
		Reply.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertNull(alarms.peekNextScheduledAlarm());

		// Resetting toasts ensures the last check sees the list's own toast, raised when its load
		// fails too.
		ShadowToast.reset();
		openList();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
