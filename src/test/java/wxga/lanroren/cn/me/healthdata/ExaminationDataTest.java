/*
 * Drives the general-examination screens under Robolectric against the in-process store returned
 * by store(). Rows seeded in the "healthItems" table feed HealthDataActivity, ViewDataActivity,
 * InputDataActivity and DataHistoryActivity. The test moves between screens by taking the intent
 * each one starts and building the next activity from it. Each test calls logIn first so the
 * screens act for a fresh member, and uses until to pump the main looper while the screens' loads
 * answer. Saved values are checked on screen and again by reading the same table through stored.
 */
package wxga.lanroren.cn.me.healthdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class ExaminationDataTest {

    /**
     * Reads the text of a TextView inside a list or grid row by id, as a String so assertEquals
     * compares contents.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the array held in the table for one item of a "一般检查" subject, keyed as
     * login|一般检查|subject|key, for example "hd-exam|一般检查|血压|SYS". A missing key is first added as
     * an empty array, so a test can seed values before any screen writes, and a size of 0 reads as
     * nothing saved instead of failing on an absent entry.
     */
    private static JsonArray stored(String login, String subject, String key) {
        String id = login + "|一般检查|" + subject + "|" + key;
        if (!store().table("healthItems").has(id)) store().table("healthItems").add(id, new JsonArray());
        return store().table("healthItems").getAsJsonArray(id);
    }

    /**
     * Opens InputDataActivity directly with the typename and subjectname extras, waits for its
     * item rows, then lays the window out again. The wait for three rows fits 血压, the only subject
     * this helper is given.
     */
    private InputDataActivity editor(String subject) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputDataActivity.class)
                .putExtra("typename", "一般检查").putExtra("subjectname", subject);
        InputDataActivity input = show(Robolectric.buildActivity(InputDataActivity.class, intent));
        ListView items = input.findViewById(R.id.lvDataItem);
        until(() -> items.getAdapter().getCount() == 3);
        // The rows arrive after setup's layout pass, so a second pass is needed to create their
        // child views; without it getChildAt in type would find no row.
        layout(input);
        return input;
    }

    /**
     * row counts the list's visible children, so this relies on every item row fitting the 480x800
     * window that layout measures.
     */
    private static void type(InputDataActivity input, int row, String value) {
        ListView items = input.findViewById(R.id.lvDataItem);
        ((EditText) items.getChildAt(row).findViewById(R.id.edtDataItem)).setText(value);
    }

    @Test
    public void subjectsItemsEditingAndAnItemsHistoryChart() {
        // Seeds one SYS value three days back, so the history later holds two points: this one and
        // the value saved below.
        logIn("hd-exam");
        JsonObject older = new JsonObject();
        older.addProperty("Value", "121");
        older.addProperty("Time", day(-3) + " 08:00:00");
        stored("hd-exam", "血压", "SYS").add(older);

        // the categories and their subjects
        HealthDataActivity hub = show(Robolectric.buildActivity(HealthDataActivity.class));
        ListView types = hub.findViewById(R.id.lvHealthData);
        // The hub waits for its four categories; position 0 is "一般检查", whose grid holds four
        // subjects with 血压 at position 1.
        until(() -> types.getAdapter().getCount() == 4);
        View general = types.getAdapter().getView(0, null, types);
        assertEquals("一般检查", text(general, R.id.txtSubjectType));
        GridView subjects = general.findViewById(R.id.gvSubject);
        assertEquals(4, subjects.getAdapter().getCount());
        View bp = subjects.getAdapter().getView(1, null, subjects);
        assertEquals("血压", text(bp, R.id.txtSubject));
        subjects.performItemClick(bp, 1, 1);
        Intent viewIntent = shadowOf(hub).getNextStartedActivity();
        assertEquals(ViewDataActivity.class.getName(), viewIntent.getComponent().getClassName());

        // the subject's items with their latest values
        ViewDataActivity view = show(Robolectric.buildActivity(ViewDataActivity.class, viewIntent));
        ListView rows = view.findViewById(R.id.lvViewData);
        until(() -> rows.getAdapter().getCount() == 3);
        assertEquals("收缩压( mmHg )", text(rows.getAdapter().getView(0, null, rows), R.id.txtItemName));
        // The stored string "121" shows as "121.0", so the screen turns values into numbers before
        // showing them.
        assertEquals("121.0", text(rows.getAdapter().getView(0, null, rows), R.id.txtItemValue));

        // editing saves the values (3328) and the subject shows them
        view.findViewById(R.id.lineEdit).performClick();
        // The editor is started for a result, which is what lets the subject screen reload once it
        // is handed back below.
        Intent editIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        InputDataActivity input = show(Robolectric.buildActivity(InputDataActivity.class, editIntent));
        ListView items = input.findViewById(R.id.lvDataItem);
        until(() -> items.getAdapter().getCount() == 3);
        layout(input);
        type(input, 0, "128");
        type(input, 1, "82");
        // The third item is left empty on purpose; the refusal test shows it is not among the
        // required items, so the save still goes through.
        type(input, 2, "");
        input.findViewById(R.id.btnSave).performClick();
        until(input::isFinishing);
        assertEquals(1, shadowOf(input).getResultCode());
        // Index 1, because the seeded 121 stays at index 0 and the new value is appended after it.
        // DIA had no values, so its first entry is the new one, and PR stays empty since an empty
        // field is not stored.
        assertEquals("128", stored("hd-exam", "血压", "SYS").get(1).getAsJsonObject().get("Value").getAsString());
        assertEquals("82", stored("hd-exam", "血压", "DIA").get(0).getAsJsonObject().get("Value").getAsString());
        assertEquals(0, stored("hd-exam", "血压", "PR").size());
        // Robolectric does not deliver the result by itself, so it is passed back by hand. The
        // subject screen then reloads, which the wait sees as its first row turning into 128.0.
        shadowOf(view).receiveResult(editIntent, shadowOf(input).getResultCode(), null);
        until(() -> rows.getAdapter().getCount() == 3
                && "128.0".equals(text(rows.getAdapter().getView(0, null, rows), R.id.txtItemValue)));

        // the item's history: both values over time, newest first, and their curve
        rows.performItemClick(null, 0, 0);
        Intent historyIntent = shadowOf(view).getNextStartedActivity();
        assertEquals("SYS", historyIntent.getStringExtra("itemkey"));
        DataHistoryActivity history = show(Robolectric.buildActivity(DataHistoryActivity.class, historyIntent));
        ListView list = history.findViewById(R.id.lstData);
        // The list is newest first (128 then 121), while the curve runs oldest first (121 then
        // 128).
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("128.0", text(list.getAdapter().getView(0, null, list), R.id.txtMeasureValue));
        assertEquals("121.0", text(list.getAdapter().getView(1, null, list), R.id.txtMeasureValue));
        LinearLayout chart = history.findViewById(R.id.lineChart);
        XYSeries curve = ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0);
        assertEquals(2, curve.getItemCount());
        assertEquals(121, curve.getY(0), 0);
        assertEquals(128, curve.getY(1), 0);

        // the week's curve counts days: about three between the two values
        history.findViewById(R.id.rb_Week).performClick();
        until(() -> chart.getChildCount() == 1 && list.getAdapter().getCount() == 2);
        XYSeries week = ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0);
        // The week curve's x values count days. 121 sits at three days ago and 128 at today, so
        // the gap is 3, and the delta of 1 accepts 2 to 4.
        assertEquals(3, week.getX(1) - week.getX(0), 1);

        // a value older than the month's range is left out of it
        JsonObject old = new JsonObject();
        old.addProperty("Value", "140");
        old.addProperty("Time", day(-40) + " 08:00:00");
        // Replaces the value three days back with one forty days back, so the month range keeps
        // only today's 128 and the list drops to one row.
        stored("hd-exam", "血压", "SYS").set(0, old);
        history.findViewById(R.id.rb_Month).performClick();
        until(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aRequiredItemLeftEmptyOrAZeroIsRefused() {
        logIn("hd-exam-empty");
        InputDataActivity input = editor("血压");
        // Only the third row is filled, leaving both required rows empty.
        type(input, 2, "70");
        input.findViewById(R.id.btnSave).performClick();
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        String message = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        // The refusal names every empty required item, comma-separated in row order.
        assertTrue(message, message.startsWith("收缩压,舒张压"));

        type(input, 0, "120");
        // A zero counts as missing, so the second refusal names only 舒张压.
        type(input, 1, "0");
        input.findViewById(R.id.btnSave).performClick();
        until(() -> shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("舒张压"));
        // The save is refused as a whole. The screen stays open, and even the valid 120 is not
        // written.
        assertFalse(input.isFinishing());
        assertEquals(0, stored("hd-exam-empty", "血压", "SYS").size());
    }

    @Test
    public void aTextValueHasNoCurveAndAnUnknownSubjectIsRefused() {
        logIn("hd-exam-text");
        JsonObject text = new JsonObject();
        text.addProperty("Value", "未见异常");
        text.addProperty("Time", day(0) + " 09:00:00");
        // Built by hand because stored fixes the type to "一般检查", while this data sits under
        // "物理检查".
        store().table("healthItems").add("hd-exam-text|物理检查|内科|NKJL", new JsonArray());
        store().table("healthItems").getAsJsonArray("hd-exam-text|物理检查|内科|NKJL").add(text);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewDataActivity.class)
                .putExtra("typename", "物理检查").putExtra("subjectname", "内科");
        ViewDataActivity view = show(Robolectric.buildActivity(ViewDataActivity.class, intent));
        ListView rows = view.findViewById(R.id.lvViewData);
        until(() -> rows.getAdapter().getCount() == 1);
        assertEquals("未见异常", text(rows.getAdapter().getView(0, null, rows), R.id.txtItemValue));
        // A value that is not a number gets a toast instead of a history screen, so no activity is
        // started.
        rows.performItemClick(null, 0, 0);
        assertTrue(toasted("非数值没有历史曲线"));
        assertEquals(null, shadowOf(view).getNextStartedActivity());

        // A subject name the screen does not know is answered with a toast once the screen loads.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ViewDataActivity.class)
                .putExtra("typename", "物理检查").putExtra("subjectname", "牙科");
        show(Robolectric.buildActivity(ViewDataActivity.class, unknown));
        until(() -> toasted("没有该检查项目"));
    }
}
