package wxga.lanroren.cn.util;

import java.util.Calendar;

/** Month facts for a calendar grid (months 1-12). */
public class SpecialCalendar {

	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public int getDaysOfMonth(boolean isLeapYear, int month) {
		switch (month) {
			case 2:
				return isLeapYear ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	/** Weekday of the month's first day: 0 Sunday to 6 Saturday. */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
