package cn.lanroren.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Date texts are "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss".
 */
public class SFDateUtil {
	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"};
	private static final long DAY = 24L * 3600 * 1000;

	public static String getStringByFormat(Date date, String format) {
		return date == null ? "" : new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/** Returns null when the text does not match the format. */
	public static Date getDateByFormat(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	private static Date parse(String text) {
		for (String p : PATTERNS) {
			Date d = getDateByFormat(text, p);
			if (d != null) return d;
		}
		return null;
	}

	/** Midnight of the day of the given date. */
	private static Calendar day(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static int days(Date from, Date to) {
		return (int) Math.round((day(to).getTimeInMillis() - day(from).getTimeInMillis()) / (double) DAY);
	}

	/** Seconds since 1970 as a date text of the format. */
	public static String SecondsToTime(int seconds, String format) {
		return getStringByFormat(new Date(seconds * 1000L), format);
	}

	/** A duration in seconds as "HH:mm:ss". */
	public static String secToTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** A duration in seconds as "m:ss", e.g. 300 gives "5:00". */
	public static String formatMinAndSec(double seconds) {
		int s = (int) seconds;
		return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
	}

	public static String formatTime(int seconds) {
		return secToTime(seconds);
	}

	/** "2018-3-5" gives "2018-03-05". */
	public static String DateTimeFormat(String date) {
		return getStringByFormat(getDateByFormat(date, "yyyy-MM-dd"), "yyyy-MM-dd");
	}

	/** "8:5" gives "08:05". */
	public static String dateTimeFormat(String time) {
		return getStringByFormat(getDateByFormat(time, "HH:mm"), "HH:mm");
	}

	/** Today's times as "HH:mm", yesterday's as "昨天 HH:mm", this year's as "MM-dd", others as "yyyy-MM-dd". */
	public static String ToDateName(String time) {
		Date d = parse(time);
		if (d == null) return time;
		int ago = days(d, new Date());
		if (ago == 0) return getStringByFormat(d, "HH:mm");
		if (ago == 1) return "昨天 " + getStringByFormat(d, "HH:mm");
		String pattern = getStringByFormat(d, "yyyy").equals(getStringByFormat(new Date(), "yyyy")) ? "MM-dd" : "yyyy-MM-dd";
		return getStringByFormat(d, pattern);
	}

	public static String getTimeFrom(long millis) {
		return getStringByFormat(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	/** Whole years from the birth date to today; 0 when the text is no date. */
	public static int getAge(String birth) {
		Date d = parse(birth);
		if (d == null) return 0;
		Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
		b.setTime(d);
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| now.get(Calendar.MONTH) == b.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) age--;
		return Math.max(age, 0);
	}

	/** Days from start to end (negative when end is earlier). */
	public static int daysBetween(String start, String end) {
		return days(parse(start), parse(end));
	}

	/** Days from today to the date. */
	public static int daysBetweenNow(String date) {
		return days(new Date(), parse(date));
	}

	/** Calendar months from start to end. */
	public static int monthsBetween(String start, String end) {
		Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
		s.setTime(parse(start));
		e.setTime(parse(end));
		return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
	}

	/** Positive when the date is after today, 0 today, negative before. */
	public static int compareToToday(String date) {
		return Integer.signum(days(new Date(), parse(date)));
	}

	/** Positive when second is later than first, 0 at the same time, negative when earlier. */
	public static int dateCompare(String first, String second) {
		return Long.signum(parse(second).getTime() - parse(first).getTime());
	}

	/** Days, with their fraction, from start to end. */
	public static double daysDiff(String start, String end) {
		return (parse(end).getTime() - parse(start).getTime()) / (double) DAY;
	}

	/** Months, with the fraction of the month, from start to end (texts in the format). */
	public static double diffMonths(String start, String end, String format) {
		Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
		s.setTime(getDateByFormat(start, format));
		e.setTime(getDateByFormat(end, format));
		int months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
		double part = (e.get(Calendar.DAY_OF_MONTH) - s.get(Calendar.DAY_OF_MONTH)) / (double) e.getActualMaximum(Calendar.DAY_OF_MONTH);
		return months + part;
	}

	/** True when today, at the format's precision, is after the date. */
	public static boolean isAfter(String date, String format) {
		Date d = getDateByFormat(date, format);
		return d != null && getDateByFormat(getStringByFormat(new Date(), format), format).after(d);
	}

	public static boolean isToday(String date, String format) {
		Date d = getDateByFormat(date, format);
		return d != null && getStringByFormat(d, "yyyy-MM-dd").equals(getStringByFormat(new Date(), "yyyy-MM-dd"));
	}
}
