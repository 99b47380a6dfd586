package wxga.lanroren.cn.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.lanroren.base.util.SFStringUtil;

/**
 * Reminders on the system's AlarmManager. At the time the reminder screen
 * (me.alarm.AlarmInfoActivity) opens with the text as "notifycontent". Each reminder is keyed by
 * SFStringUtil.GetHashCode(alarmId + content), which RemoveAlarm is given.
 */
public class AlarmSet {
	private static final String ALARM_INFO_ACTIVITY = "wxga.lanroren.cn.me.alarm.AlarmInfoActivity";

	/**
	 * repeatMode: "O" once at time; "D" every day; "W" + 7 flags (Sunday first) or "M" + 31 flags
	 * (day 1 first): the next flagged day. time: "yyyy-MM-dd HH:mm:ss".
	 */
	public static void SetAlarm(Context context, int alarmId, int alarmType, String content, String repeatMode,
			String time) {
		Calendar at = Calendar.getInstance();
		try {
			at.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		long now = System.currentTimeMillis();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = pendingIntent(context, SFStringUtil.GetHashCode(alarmId + content), content);
		if (repeatMode.startsWith("D")) {
			while (at.getTimeInMillis() <= now) {
				at.add(Calendar.DAY_OF_MONTH, 1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, operation);
		} else if ((repeatMode.startsWith("W") || repeatMode.startsWith("M")) && repeatMode.indexOf('1') > 0) {
			while (at.getTimeInMillis() <= now || !flagged(repeatMode, at)) {
				at.add(Calendar.DAY_OF_MONTH, 1);
			}
			alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), operation);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), operation);
		}
	}

	public static void RemoveAlarm(Context context, int requestCode) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent(context, requestCode, null));
	}

	private static boolean flagged(String repeatMode, Calendar day) {
		int index = repeatMode.startsWith("W") ? day.get(Calendar.DAY_OF_WEEK) : day.get(Calendar.DAY_OF_MONTH);
		return index < repeatMode.length() && repeatMode.charAt(index) == '1';
	}

	private static PendingIntent pendingIntent(Context context, int requestCode, String content) {
		Intent intent = new Intent().setClassName(context, ALARM_INFO_ACTIVITY);
		intent.putExtra("notifycontent", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
