/*
 * Checks the punch history screen reached from the punch page. It verifies that photo, exercise
 * and diet punches are listed newest first and that each card opens its own detail screen. It also
 * checks that a measured weight gives the same exercise burn on the punch page, the record screen
 * and the history, and that an empty history shows its empty text with no toast. The history
 * helper opens the screen through the page's txtContent tap, and open lays the recycler view out
 * tall enough to bind the rows before it taps a card.
 */
package wxga.lanroren.cn.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.modules.punchcard.DietPunchTest.text;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.until;
import static wxga.lanroren.cn.modules.punchcard.PunchCardTesting.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.util.ShareUtil;

@RunWith(RobolectricTestRunner.class)
public class PunchHistoryTest {
    @After
    public void closeDialogs() {
        PunchCardTesting.closeDialogs();
    }

    static PunchCardHistoryActivity history() {
        PunchCardActivity page = punchPage(new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        page.findViewById(R.id.txtContent).performClick();
        return Robolectric.buildActivity(PunchCardHistoryActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** Taps the card of row i (1 is the first: the list's refresh header is row 0) and opens what it starts. */
    static <T extends Activity> T open(XRecyclerView list, int i, int card, Class<T> screen) {
        // The list is laid out 4000 px tall so the rows get bound view holders; without a layout,
        // findViewHolderForAdapterPosition would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(card).performClick();
        // The card's start is read from the application's shadow and checked against the expected
        // screen before the screen is built.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String first(Activity a, int list, int field) {
        ListView l = a.findViewById(list);
        // The first row's view is built straight from the adapter, so no layout of the list is
        // needed.
        return ((TextView) l.getAdapter().getView(0, null, l).findViewById(field)).getText().toString();
    }

    @Test
    public void listsDietExerciseAndPhotoPunchesAndOpensEach() throws Exception {
        String guid = logIn("pc-history");
        post("guid=" + guid + "&method=2093&iVer=2&dtSSRQ=" + day(-2) + "&iSSCB=1&iCPID=101&iSSSL=150"); // 174 kcal
        post("guid=" + guid + "&method=2103&iVer=2&dtYDRQ=" + day(-1) + "&iYDID=202&iYDSL=20"); // 0.12 x 60 kg x 20 = 144
        post("guid=" + guid + "&method=3253&iDKFL=1&sWBNR=晚饭后散步&asTPList=" + upload(guid) + "&dtDKSJ=" + day(0) + " 19:30");

        PunchCardHistoryActivity history = history();
        XRecyclerView list = history.findViewById(R.id.xRecyclerView);
        // Four items: the refresh header and the three punches.
        until(() -> list.getAdapter().getItemCount() == 4);

        // newest first: the photo punch, the exercise day, the diet day
        PhotoPunchCardInfoActivity photo = open(list, 1, R.id.linearL_PZDK, PhotoPunchCardInfoActivity.class);
        // The detail indents the text with four tabs.
        assertEquals("\t\t\t\t晚饭后散步", text(photo, R.id.txt_WBNR));
        assertEquals("今天 19:30 拍照打卡", text(photo, R.id.txtTitle));
        ExerciseWordInfoActivity exercise = open(list, 2, R.id.linearL_YDDK, ExerciseWordInfoActivity.class);
        // The exercise posted a day ago burned 0.12 x 60 kg x 20 = 144.
        assertEquals("144", text(exercise, R.id.txt_YDRL));
        assertEquals("慢跑", first(exercise, R.id.lstyd, R.id.txt_YDMC));
        DietWordInfoActivity diet = open(list, 3, R.id.linearL_SSDK, DietWordInfoActivity.class);
        assertEquals("174", text(diet, R.id.txt_SSRL));
        assertEquals("米饭", first(diet, R.id.lstSS, R.id.txt_CPMC));
    }

    @Test
    public void thePunchScreenAndTheHistoryShowTheSameBurnForAMeasuredWeight() throws Exception {
        String guid = logIn("pc-weighed");
        // The profile's 70 kg differs from every measured weight, so the burn shows which weight
        // is used.
        service.store().table("accounts").getAsJsonObject("pc-weighed").addProperty("weight", "70"); // the profile's
        post("guid=" + guid + "&method=2011&iSJLX=6&iSBLX=0&HEI=170&WEI=80&dtTime=" + day(-30) + " 08:00:00");
        // Of the two weight records, the later one, 64.5 kg from a day ago, is the latest.
        post("guid=" + guid + "&method=2011&iSJLX=6&iSBLX=0&HEI=170&WEI=64.5&dtTime=" + day(-1) + " 08:00:00");
        // as FirstFragment keeps the latest weight (2012, iSJLX=6)
        double weight = post("guid=" + guid + "&method=2012&iSJLX=6&iGetType=6").getJSONObject("Value").getDouble("WEI");
        // The latest weight is kept as the weight preference before any screen opens.
        new ShareUtil(RuntimeEnvironment.getApplication(), "WXGAhealth").setFloatValue("weight", (float) weight);
        post("guid=" + guid + "&method=2103&iVer=2&dtYDRQ=" + day(0) + "&iYDID=202&iYDSL=20"); // as the search screen saves it

        // the punch screen: 0.12 x 64.5 kg x 20 = 154.8
        PunchCardActivity page = punchPage(new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class).putExtra("mIndex", 1));
        until(() -> !text(page, R.id.txtYDRL).isEmpty());
        assertEquals("155", text(page, R.id.txtYDRL)); // the day's burn (2095), no steps
        page.findViewById(R.id.rel_exerciserecord_word).performClick();
        ExerciseWordActivity word = Robolectric.buildActivity(ExerciseWordActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ListView exercises = word.findViewById(R.id.lvExercise);
        until(() -> exercises.getAdapter().getCount() == 1 && !DietPunchTest.busy(word));
        // The record screen's burn matches the page's 155.
        assertEquals("155", text(word, R.id.txtYDRLXH));

        PunchCardHistoryActivity history = history();
        XRecyclerView list = history.findViewById(R.id.xRecyclerView);
        // Two items: the refresh header and the one exercise day.
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("155", text(open(list, 1, R.id.linearL_YDDK, ExerciseWordInfoActivity.class), R.id.txt_YDRL));
    }

    @Test
    public void noPunchesShowTheEmptyTextWithoutAnError() {
        logIn("pc-history0");
        PunchCardHistoryActivity history = history();
        until(() -> !DietPunchTest.busy(history));
        // txtNoDK shows when the list comes back empty.
        assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoDK).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast()); // ErrCode 2002 ends the list quietly
    }
}
