/*
 * Checks the punch page's day summary, its calendar, and the diet analysis reached from it. The
 * first test seeds punches by direct posts for today and for days 3, 5 and 7 of last month. It
 * then checks today's intake and burn, the calendar marks after stepping back a month, the summary
 * of a picked day, and the refusal of a day in the next month. The second test opens the analysis
 * first with no meals and then with two, checking the pie shares and nutrient cells. The helpers
 * read the calendar adapter: marked finds a day's cell from the adapter's start position, and
 * punchDays reads its private list by reflection.
 */
package wxga.lanroren.cn.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.modules.punchcard.DietPunchTest.text;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.popup;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.until;
import static wxga.lanroren.cn.modules.punchcard.PunchCardTesting.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PunchCardCalendarAdapter;
import wxga.lanroren.cn.modules.vipdiet.TrophicAnalysisActivity;

@RunWith(RobolectricTestRunner.class)
public class PunchCardPageTest {
    @After
    public void closeDialogs() {
        PunchCardTesting.closeDialogs();
    }

    /** Day d of last month as yyyy-MM-dd. */
    static String lastMonth(int d) {
        Calendar c = Calendar.getInstance();
        // Moving to the first of the month before stepping back keeps the result independent of
        // today's day of the month; day d is then set within last month, so d must fit that month,
        // as 3, 5 and 7 do.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, d);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static boolean marked(GridView grid, int day) {
        // Cells before day 1 are blank, so getStartPositon gives day 1's position: day 3 sits at
        // start + 2.
        int position = ((PunchCardCalendarAdapter) grid.getAdapter()).getStartPositon() + day - 1;
        // A fresh view is built for the position, and the day counts as marked when its imgView is
        // VISIBLE.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.imgView).getVisibility() == View.VISIBLE;
    }

    /** The punch days that the month's calendar marks (the popup's list, filled by its answer). */
    static java.util.List<?> punchDays(GridView grid) {
        try {
            // punchDates is private to the adapter, so it is read by reflection; a missing field
            // becomes an AssertionError that fails the test.
            java.lang.reflect.Field f = PunchCardCalendarAdapter.class.getDeclaredField("punchDates");
            f.setAccessible(true);
            return (java.util.List<?>) f.get(grid.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theDayShowsIntakeAndBurnAndTheCalendarMarksPunchedDays() throws Exception {
        String guid = logIn("pc-page");
        post("guid=" + guid + "&method=2093&iVer=2&dtSSRQ=" + day(0) + "&iSSCB=1&iCPID=101&iSSSL=200"); // 232 kcal
        post("guid=" + guid + "&method=2103&iVer=2&dtYDRQ=" + day(0) + "&iYDID=201&iYDSL=30"); // 0.07 x 60 kg x 30 = 126
        // Today's steps add 120.4 kcal to the burn, which shows as 120.
        steps("pc-page", day(0), 3000, 120.4);
        post("guid=" + guid + "&method=2093&iVer=2&dtSSRQ=" + lastMonth(3) + "&iSSCB=3&iCPID=102&iSSSL=100"); // 223 kcal
        post("guid=" + guid + "&method=2103&iVer=2&dtYDRQ=" + lastMonth(5) + "&iYDID=221&iYDSL=10");
        // The photo punch carries a freshly uploaded media id and is dated 08:00 on day 7 of last
        // month.
        post("guid=" + guid + "&method=3253&iDKFL=1&sWBNR=x&asTPList=" + upload(guid) + "&dtDKSJ=" + lastMonth(7) + " 08:00");

        PunchCardActivity page = punchPage(new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        until(() -> "232".equals(text(page, R.id.txtSSRL)));
        assertEquals("246", text(page, R.id.txtYDRL)); // exercise 126 + steps' 120

        // the calendar: last month marks the diet, exercise and photo days
        page.findViewById(R.id.rel_Date).performClick();
        View calendar = popup(page);
        GridView thisMonth = calendar.findViewById(R.id.gv_calendar);
        // this month's punch days (today's) come first, so that their answer can't land after last month's
        until(() -> !punchDays(thisMonth).isEmpty());
        calendar.findViewById(R.id.prevMonth).performClick();
        // The grid is looked up again inside the wait, after the month has changed.
        until(() -> marked((GridView) calendar.findViewById(R.id.gv_calendar), 3));
        GridView month = calendar.findViewById(R.id.gv_calendar);
        assertEquals(true, marked(month, 5) && marked(month, 7));
        // Day 4 has no punch, so it must stay unmarked.
        assertEquals(false, marked(month, 4));

        // picking a day of it shows that day
        month.performItemClick(null, ((PunchCardCalendarAdapter) month.getAdapter()).getStartPositon() + 2, 0);
        until(() -> "223".equals(text(page, R.id.txtSSRL)));
        assertEquals(lastMonth(3), text(page, R.id.txtDate));
        // That day has only a diet punch, so its burn is 0.
        assertEquals("0", text(page, R.id.txtYDRL));

        // a day of next month is refused and the shown day stays
        page.findViewById(R.id.rel_Date).performClick();
        View again = popup(page);
        again.findViewById(R.id.nextMonth).performClick();
        GridView next = again.findViewById(R.id.gv_calendar);
        // The start position of next month is its day 1, which is always after today, so the pick
        // is refused.
        next.performItemClick(null, ((PunchCardCalendarAdapter) next.getAdapter()).getStartPositon(), 0);
        assertEquals("不能提前记录哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(lastMonth(3), text(page, R.id.txtDate));
    }

    @Test
    public void theDietAnalysisChartsTheDaysMeals() {
        String guid = logIn("pc-analysis");
        PunchCardActivity page = punchPage(new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        until(() -> "0".equals(text(page, R.id.txtSSRL)));
        page.findViewById(R.id.txt_Diet_Analysis).performClick();
        // With no meals yet, the analysis is refused with a toast instead of opening.
        until(() -> "分析前请先录入用餐数据".equals(ShadowToast.getTextOfLatestToast()));

        post("guid=" + guid + "&method=2093&iVer=2&dtSSRQ=" + day(0) + "&iSSCB=1&iCPID=101&iSSSL=200"); // mixed, 232 kcal
        post("guid=" + guid + "&method=2093&iVer=2&dtSSRQ=" + day(0) + "&iSSCB=3&iCPID=105&iSSSL=100"); // vegetable, 45 kcal
        page.findViewById(R.id.txt_Diet_Analysis).performClick();
        // The analysis starts only after the page's answer, so the test waits until an intent has
        // been started.
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        TrophicAnalysisActivity analysis = Robolectric.buildActivity(TrophicAnalysisActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        PieChart diet = analysis.findViewById(R.id.chart1);
        until(() -> diet.getData() != null);
        PieDataSet shares = diet.getData().getDataSet();
        // The mixed dish's share is 232 / (232 + 45) = 83.8%, and the vegetable's is 45 / 277 =
        // 16.2%.
        assertEquals(83.8f, shares.getEntryForIndex(0).getVal(), 0.01); // mixed
        assertEquals(16.2f, shares.getEntryForIndex(1).getVal(), 0.01); // vegetable
        assertEquals("0.0%", text(analysis, R.id.tvDiet3)); // meat
        assertEquals("100.0%", text(analysis, R.id.tvCapacity1)); // both meals under their share: ate less
        assertEquals("1800", text(analysis, R.id.txtRLXS));
        GridView nutrients = analysis.findViewById(R.id.gvCalories);
        assertEquals("蛋白质", DietPunchTest.cell(nutrients, 0));
        assertEquals("9.2g", DietPunchTest.cell(nutrients, 1)); // 200 x 0.026 + 100 x 0.04
        assertEquals("65.0g", DietPunchTest.cell(nutrients, 2));
    }
}
