/*
 * Drives the sport screen with Robolectric against step rows seeded for the last seven days. It
 * checks the day page, moving back and forward between days, the paged history list with its
 * chart, and a history row opening its day. The session, the backing tables, day strings, polling
 * and toast checks come from the statically imported HealthTesting helpers. Every check after an
 * action waits with until, because the screen loads its data asynchronously.
 */
package wxga.lanroren.cn.me.healthdata.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.*;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {

    /**
     * Reads the current text of a TextView by id; it fails if the view is absent, which is why the
     * later waits check findViewById for null first.
     */
    private static String text(SportActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts day rows only, because the adapter count includes footer views; for example, with one
     * footer an adapter count of 6 means 5 days.
     */
    private static int days(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void todaysStepsThePreviousDayAndTheHistoryPages() {
        logIn("hd-sport");
        // Day d back from today gets 5000 + d*100 steps, so today has 5000, the day before 5100
        // and two days back 5200, the values the later asserts look for.
        for (int d = 0; d < 7; d++) {
            JsonObject row = new JsonObject();
            row.addProperty("SJBS", 5000 + d * 100);
            row.addProperty("BXJL", 3456);
            row.addProperty("RLXH", 180);
            row.addProperty("HDSJ", 62);
            // Rows are keyed by the login passed to logIn and the day string, joined with '|'.
            store().table("steps").add("hd-sport|" + day(-d), row);
        }

        // today (2012, latest)
        SportActivity a = show(Robolectric.buildActivity(SportActivity.class));
        // Waiting on the step count rather than the date ensures the day's data has loaded before
        // the other fields are read.
        until(() -> "5000".equals(text(a, R.id.hf_sport_rc_txt_YDBS)));
        assertEquals(day(0), text(a, R.id.txt_hf_rc_time));
        // The goal is 10000 steps, so 5000 steps gives 5000 / 10000 = 50.0% done.
        assertEquals("10000", text(a, R.id.hf_sport_rc_txt_MBBS));
        // 3456 as distance shows as 3.456 rounded to one decimal, 3.5.
        assertEquals("3.5", text(a, R.id.hf_sport_rc_txt_YDJL));
        assertEquals("50.0%", text(a, R.id.hf_sport_rc_txt_WCMB));
        // 62 minutes of activity shows as one hour and two minutes.
        assertEquals("1小时2分钟", text(a, R.id.hf_sport_rc_txt_HDSJ));

        // the day before, and no day after today
        a.findViewById(R.id.hf_rc_prew).performClick();
        until(() -> day(-1).equals(text(a, R.id.txt_hf_rc_time)));
        assertEquals("5100", text(a, R.id.hf_sport_rc_txt_YDBS));
        a.findViewById(R.id.hf_rc_next).performClick();
        until(() -> day(0).equals(text(a, R.id.txt_hf_rc_time)));
        a.findViewById(R.id.hf_rc_next).performClick();
        // Today is the latest day, so a further next shows the no-data toast instead of moving on.
        until(() -> toasted("没有数据"));

        // the history (2013), five days a page, the rest when scrolled to the end
        ((RadioButton) a.findViewById(R.id.rb_hf_sport_hs)).setChecked(true);
        // The history fragment's views exist only after the radio switch takes effect, so each
        // link is null-checked before comparing with the first page size of 5.
        until(() -> a.findViewById(R.id.hf_sport_hs_lv) != null
                && ((ListView) a.findViewById(R.id.hf_sport_hs_lv)).getAdapter() != null
                && days((ListView) a.findViewById(R.id.hf_sport_hs_lv)) == 5);
        ListView list = a.findViewById(R.id.hf_sport_hs_lv);
        assertNotNull(((LinearLayout) a.findViewById(R.id.hf_sport_hs_chartLayout)).getChildAt(0));
        Sport_HS_Fragment hs = (Sport_HS_Fragment) a.getFragmentManager().findFragmentById(R.id.hf_fragment_lagyout);
        // Reports all 6 items visible out of 6, then an idle scroll state, which is how the
        // fragment sees the end of the list and asks for the next page; idling the main looper
        // lets that load run.
        hs.onScroll(list, 0, 6, 6);
        hs.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        until(() -> days(list) == 7);
        GraphicalView chart = (GraphicalView) ((LinearLayout) a.findViewById(R.id.hf_sport_hs_chartLayout)).getChildAt(0);
        // The chart is rebuilt from every loaded day, so its first series has 7 points after the
        // second page.
        assertEquals(7, chart.getDataset().getSeriesAt(0).getItemCount());

        // a day of the history opens on the day page
        list.performItemClick(null, 2, 2);
        until(() -> a.findViewById(R.id.txt_hf_rc_time) != null && day(-2).equals(text(a, R.id.txt_hf_rc_time)));
        assertEquals("5200", text(a, R.id.hf_sport_rc_txt_YDBS));
    }
}
