/*
 * Converts known Gregorian days with LunarCalendar.getLunarDate and checks the leapMonth field,
 * which holds the leap month found: 0 after the first call, 2 after the second.
 */
package wxga.lanroren.cn.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

	@Test
	public void knownDaysGiveTheirLunarDates() {
		LunarCalendar lc = new LunarCalendar();
		assertEquals("正月初一", lc.getLunarDate(2024, 2, 10));
		assertEquals(0, lc.leapMonth);

		// 2023 has a leap second month, which began on 22 March.
		assertEquals("闰二月初一", lc.getLunarDate(2023, 3, 22));
		assertEquals(2, lc.leapMonth);
		assertEquals("腊月廿九", lc.getLunarDate(2024, 2, 8));
	}
}
