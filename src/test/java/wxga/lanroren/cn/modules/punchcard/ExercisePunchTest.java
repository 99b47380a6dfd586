/*
 * Drives the exercise side of the punch page end to end: a logged-in member with a day of steps
 * opens the exercise record screen, searches for an exercise and adds it, sees it listed for the
 * day, and deletes it. Each screen is built by hand from the intent the previous one started, and
 * the search screen's result is handed back with receiveResult, so the steps follow the order of
 * navigation on a device. Answers from the in-process service arrive asynchronously, so every
 * check that depends on one waits with until.
 */
package wxga.lanroren.cn.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.modules.punchcard.DietPunchTest.busy;
import static wxga.lanroren.cn.modules.punchcard.DietPunchTest.text;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.popup;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.until;
import static wxga.lanroren.cn.modules.punchcard.PunchCardTesting.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.modules.vipdiet.ExerciseSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class ExercisePunchTest {
    /**
     * Runs after each test, so dialogs still open in DialogUtil's list do not carry into the next
     * test.
     */
    @After
    public void closeDialogs() {
        PunchCardTesting.closeDialogs();
    }

    @Test
    public void searchAddListAndDeleteAnExercise() {
        logIn("pc-sport");
        steps("pc-sport", day(0), 1500, 80.2);
        PunchCardActivity page = punchPage(new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class).putExtra("mIndex", 1));
        // No exercise is recorded yet, so the 80 shown is the step row's 80.2 kcal rounded.
        until(() -> "80".equals(text(page, R.id.txtYDRL)));
        page.findViewById(R.id.rel_exerciserecord_word).performClick();
        // The record screen is started for a result, so its intent comes from the for-result queue
        // and the activity is built by the test.
        Intent wordIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        ExerciseWordActivity word = Robolectric.buildActivity(ExerciseWordActivity.class, wordIntent).setup().get();
        // The 1500 metres of steps show as 1.5公里, and waiting for busy to clear keeps the next
        // assertion from reading a half-loaded screen.
        until(() -> "1.5公里".equals(text(word, R.id.txtBXJL)) && !busy(word));
        assertEquals("80", text(word, R.id.txtRLXH));

        // search (2101) and add 10 units of yoga (2103)
        word.findViewById(R.id.imgBtn).performClick();
        Intent searchIntent = shadowOf(word).getNextStartedActivityForResult().intent;
        ExerciseSearchActivity search = Robolectric.buildActivity(ExerciseSearchActivity.class, searchIntent).setup().get();
        ListView found = search.findViewById(R.id.lvRFExercise);
        until(() -> found.getAdapter().getCount() == 4); // the aerobic kind first
        search.findViewById(R.id.rlSearch1).performClick();
        ((EditText) search.findViewById(R.id.etSearch)).setText("瑜伽");
        search.findViewById(R.id.txtBtn).performClick();
        until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        dragRuler(popup(search), 50); // 50 px = 10 units
        assertEquals("30", ((android.widget.TextView) popup(search).findViewById(R.id.tvSSRL)).getText().toString()); // 0.05 x 10 x 60 kg
        popup(search).findViewById(R.id.tvSave).performClick();
        until(() -> "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()));
        // The stored row is keyed by login, day and exercise id, and 221 is the id the yoga result
        // is expected to carry.
        String key = "pc-sport|" + day(0) + "|221";
        // YDSL holds the quantity set on the ruler: the 50 px drag gives 10 units.
        assertEquals(10, row("exerciseRecords", key).get("YDSL").getAsInt());

        // listed for the day (2102)
        search.findViewById(R.id.imgBack).performClick();
        // The search screen's result is not delivered by itself, so the test passes it to the
        // record screen, which then reloads its list.
        shadowOf(word).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ListView list = word.findViewById(R.id.lvExercise);
        until(() -> list.getAdapter().getCount() == 1 && !busy(word));
        // The listed yoga's 30 kcal now shows as the listed exercise's burn.
        assertEquals("30", text(word, R.id.txtYDRLXH));

        // deleted
        list.performItemClick(null, 0, 0);
        // The popup's tvCancel view confirms the deletion.
        popup(word).findViewById(R.id.tvCancel).performClick();
        until(() -> "已成功删除本条记录".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 0);
        // row returns null once the key is gone from the table.
        assertNull(row("exerciseRecords", key));
    }
}
