package wxga.lanroren.cn.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/** Lunar (Chinese) dates of Gregorian days, through the platform's ICU calendar (Android 7.0 on). */
public class LunarCalendar {
	private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] TENS = {"初", "十", "廿", "三"};
	private static final String[] UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	/** Leap month (1-12) of the lunar year of the last day asked for; 0 when it has none. */
	public int leapMonth = 0;

	/** Lunar month and day of a day (month 1-12), e.g. "正月初一" or "闰四月十五". */
	public String getLunarDate(int year, int month, int day) {
		Calendar solar = Calendar.getInstance();
		solar.clear();
		solar.set(year, month - 1, day, 12, 0);
		ChineseCalendar lunar = new ChineseCalendar(solar.getTime());
		int lunarMonth = lunar.get(ChineseCalendar.MONTH);
		int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		leapMonth = findLeapMonth(lunar);

		String dayName = lunarDay == 10 ? "初十" : lunarDay == 20 ? "二十" : lunarDay == 30 ? "三十"
				: TENS[lunarDay / 10] + UNITS[lunarDay % 10];
		return (leap ? "闰" : "") + MONTHS[lunarMonth] + "月" + dayName;
	}

	private static int findLeapMonth(ChineseCalendar date) {
		ChineseCalendar cal = (ChineseCalendar) date.clone();
		int lunarYear = cal.get(ChineseCalendar.EXTENDED_YEAR);
		cal.set(ChineseCalendar.MONTH, 0);
		cal.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		cal.set(ChineseCalendar.DAY_OF_MONTH, 1);
		while (cal.get(ChineseCalendar.EXTENDED_YEAR) == lunarYear) {
			if (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				return cal.get(ChineseCalendar.MONTH) + 1;
			}
			cal.add(ChineseCalendar.MONTH, 1);
		}
		return 0;
	}
}
