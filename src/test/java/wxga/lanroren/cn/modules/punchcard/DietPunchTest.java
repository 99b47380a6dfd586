/*
 * Walks through diet punching under Robolectric: from the punch page through the meal list and
 * dish search to the quantity popup, and back. The pages are built one by one from their started
 * intents, so each page's result intent is handed to its caller with receiveResult. Saved dishes
 * are checked in the dietRecords table under a key of login, date, meal code and dish code. The
 * points for the day's first punch are checked in the points ledger. Waits use until, and busy
 * tells whether a progress dialog is up, so that no tap lands on a page that is still loading.
 */
package wxga.lanroren.cn.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.popup;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.until;
import static wxga.lanroren.cn.modules.punchcard.PunchCardTesting.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.modules.vipdiet.DietNutritionActivity;
import wxga.lanroren.cn.modules.vipdiet.DietSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class DietPunchTest {
    /**
     * Dialogs left open by a test are closed after it, so that popup and toast checks in the next
     * test cannot find them.
     */
    @After
    public void closeDialogs() {
        PunchCardTesting.closeDialogs();
    }

    @Test
    public void searchAddListChangeAndDeleteADish() {
        logIn("pc-diet");
        PunchCardActivity page = punchPage(new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        // The punch page counts as loaded when the day's intake reads "0".
        until(() -> "0".equals(text(page, R.id.txtSSRL)));
        page.findViewById(R.id.rel_foodrecord_word).performClick();
        Intent wordIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        DietWordActivity word = Robolectric.buildActivity(DietWordActivity.class, wordIntent).setup().get();
        ExpandableListView meals = word.findViewById(R.id.expandableListView);
        // The meal list fills later; six meal groups are expected.
        until(() -> meals.getExpandableListAdapter().getGroupCount() == 6);

        // the breakfast "+" opens the search
        meals.getExpandableListAdapter().getGroupView(0, true, null, meals).findViewById(R.id.imgBtn).performClick();
        Intent searchIntent = shadowOf(word).getNextStartedActivityForResult().intent;
        DietSearchActivity search = Robolectric.buildActivity(DietSearchActivity.class, searchIntent).setup().get();
        search.findViewById(R.id.rlSearch1).performClick();
        ((EditText) search.findViewById(R.id.etSearch)).setText("番茄");
        search.findViewById(R.id.txtBtn).performClick();
        ListView found = search.findViewById(R.id.lvDietAdd);
        until(() -> found.getAdapter().getCount() == 1);
        // Tapping the single hit opens the quantity popup, which both the nutrition button and the
        // ruler below use.
        found.performItemClick(null, 0, 0);
        View popup = popup(search);

        // its nutrients
        popup.findViewById(R.id.btnNutrition).performClick();
        DietNutritionActivity nutrition = Robolectric.buildActivity(DietNutritionActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        GridView grid = nutrition.findViewById(R.id.gvDiet);
        until(() -> grid.getAdapter() != null);
        // Cells 2 and 3 hold a nutrient's name and its amount.
        assertEquals("蛋白质", cell(grid, 2));
        assertEquals("10.0g", cell(grid, 3));

        // 50 px of ruler = 100 g; saved for breakfast of the day
        dragRuler(popup, 50);
        // At 100 g the intake field reads 86.
        assertEquals("86", ((TextView) popup.findViewById(R.id.tvSSRL)).getText().toString());
        popup.findViewById(R.id.tvSave).performClick();
        until(() -> "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()));
        // The key joins the login, today's date, meal code 1 and dish code 103; SSSL holds the
        // grams.
        String key = "pc-diet|" + day(0) + "|1|103";
        assertEquals(100, row("dietRecords", key).get("SSSL").getAsInt());
        search.findViewById(R.id.imgBack).performClick();
        // The search page's result is passed back to the meal page by hand; breakfast then lists
        // the dish with 100g.
        shadowOf(word).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        until(() -> meals.getExpandableListAdapter().getChildrenCount(0) == 1);
        View child = meals.getExpandableListAdapter().getChildView(0, 0, true, null, meals);
        assertEquals("番茄炒蛋", ((TextView) child.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("100g", ((TextView) child.findViewById(R.id.txtSSSL)).getText().toString());

        // back on the punch page the points of the day's first punch are shown
        word.findViewById(R.id.imgBack).performClick();
        shadowOf(page).receiveResult(wordIntent, Activity.RESULT_OK, shadowOf(word).getResultIntent());
        // Once the meal page's result is handed back, the punch page shows a popup granting 10
        // points, and the ledger holds the same 10.
        assertTrue(((TextView) popup(page).findViewById(R.id.tvContent)).getText().toString().contains("本次奖励积分: 10积分"));
        assertEquals(10, standin.Points.balance(service.store(), "pc-diet")); // in the points ledger
        popup(page).findViewById(R.id.btnOK).performClick();

        // change the quantity to 200 g
        page.findViewById(R.id.rel_foodrecord_word).performClick();
        DietWordActivity again = Robolectric.buildActivity(DietWordActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ExpandableListView list = again.findViewById(R.id.expandableListView);
        // The test waits for both the filled list and an idle page, since the child is tapped
        // next.
        until(() -> !busy(again) && list.getExpandableListAdapter().getChildrenCount(0) == 1); // the meals come with 2092
        // performItemClick takes a flat position, which also counts group headers, so the first
        // breakfast child's position is worked out from its packed position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, flat, 0);
        // 100 px at 50 px per 100 g gives 200 g; saving over an existing record reports a change,
        // not an addition.
        dragRuler(popup(again), 100);
        popup(again).findViewById(R.id.tvSave).performClick();
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, row("dietRecords", key).get("SSSL").getAsInt());

        // delete it (quantity 0)
        until(() -> popup(again) == null && !busy(again));
        list.performItemClick(null, flat, 0);
        // Cancel on an existing record deletes it, so no row remains under the key.
        popup(again).findViewById(R.id.tvCancel).performClick();
        until(() -> "已成功删除本条记录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row("dietRecords", key));
    }

    @Test
    public void aZeroQuantityIsNotSaved() {
        logIn("pc-diet0");
        // The search page is opened directly for lunch and today, with no punch or meal page
        // before it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DietSearchActivity.class)
                .putExtra("sscb", "午餐").putExtra("date", day(0));
        DietSearchActivity search = Robolectric.buildActivity(DietSearchActivity.class, intent).setup().get();
        search.findViewById(R.id.rlSearch1).performClick();
        ((EditText) search.findViewById(R.id.etSearch)).setText("米饭");
        search.findViewById(R.id.txtBtn).performClick();
        ListView found = search.findViewById(R.id.lvDietAdd);
        until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // Saving without moving the ruler leaves the quantity at 0, so a toast asks for a quantity
        // and no record appears under lunch's meal code 3 with dish 101.
        popup(search).findViewById(R.id.tvSave).performClick();
        assertEquals("请输入食用数据", ShadowToast.getTextOfLatestToast());
        assertNull(row("dietRecords", "pc-diet0|" + day(0) + "|3|101"));

        // a search that finds nothing says so
        ((EditText) search.findViewById(R.id.etSearch)).setText("火锅");
        search.findViewById(R.id.txtBtn).performClick();
        TextView empty = search.findViewById(R.id.txtlvempty);
        // The empty view shows once the reply with no hits arrives.
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.Diet_Search_Info), empty.getText().toString());
    }

    /** A progress dialog is up (a request is on its way). */
    static boolean busy(Activity a) {
        // The progress dialog is found as a fragment tagged "progress" and counts only while it is
        // added.
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag("progress");
        return f != null && f.isAdded();
    }

    static String cell(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvContent)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
