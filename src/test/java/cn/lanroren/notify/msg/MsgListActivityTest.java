/*
 * Tests the message list and detail screens over a MessageDao that is reset before each test. Rows
 * are inserted directly, and the list is measured and laid out so its view holders exist.
 * Positions are offset by one because the adapter puts a refresh header first. A row click opens
 * MsgOneActivity, whose button label and target depend on the message's action string. The list
 * shows 20 rows at first, loads the rest when scrolled to the end, and reloads from the newest on
 * resume.
 */
package cn.lanroren.notify.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.notify.NotifyStore;
import cn.lanroren.notify.R;
import cn.lanroren.notify.data.db.dao.MessageDao;
import cn.lanroren.notify.util.Notify_Constants;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MsgListActivityTest {

    @Before
    public void freshStore() throws Exception {
        NotifyStore.reset();
    }

    @Test
    public void listShowsNewestFirstAndDetailButtonStartsTheMessageAction() {
        Context ctx = RuntimeEnvironment.getApplication();
        MessageDao dao = MessageDao.getInstance(ctx);
        // Rows go in out of order (ids 1, 3, 2), so the newest-first order must come from the list
        // itself. Here time and id agree.
        dao.insert(NotifyStore.message(1, "2024-01-01 08:00:00", "Old", "old content", null));
        dao.insert(NotifyStore.message(3, "2024-03-01 09:30:00", "New", "new content", "act=bioagepg&pgid=77"));
        dao.insert(NotifyStore.message(2, "2024-02-01 10:00:00", "Mid", "mid content", "act=q_a&wtid=5&wtzt=1"));

        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        // Running the main looper lets any posted load finish before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list.findViewById(R.id.xrelBook);
        // Without an exact size the RecyclerView lays out no rows, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals(View.GONE, list.findViewById(R.id.txtNoDK).getVisibility());
        assertEquals(4, rv.getAdapter().getItemCount()); // the refresh header and 3 rows
        String[] expected = {"new content", "mid content", "old content"};
        for (int i = 0; i < 3; i++) {
            View row = rv.findViewHolderForAdapterPosition(i + 1).itemView;
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        }

        // Position 1 is the first row under the header, the newest message "New".
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MsgOneActivity.class.getName(), open.getComponent().getClassName());

        MsgOneActivity one = Robolectric.buildActivity(MsgOneActivity.class, open).setup().get();
        Fragment f = one.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        View v = f.getView();
        assertEquals("New", ((TextView) v.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("new content", ((TextView) v.findViewById(R.id.txtContent)).getText().toString());
        Button button = v.findViewById(R.id.btnOpe);
        // act=bioagepg picks the biological age report label, and the click must pass pgid=77 on
        // as the "PGID" extra.
        assertEquals(one.getString(R.string.Bioage_Report), button.getText().toString());

        button.performClick();
        Intent started = shadowOf(one).getNextStartedActivity();
        assertEquals(Notify_Constants.BioAgeReport, started.getAction());
        assertEquals("77", started.getStringExtra("PGID"));
    }

    @Test
    public void listShowsTwentyAndLoadsTheRestAtTheEnd() throws Exception {
        MessageDao dao = MessageDao.getInstance(RuntimeEnvironment.getApplication());
        // 25 messages dated the 1st to the 25th, five more than the first 20 shown.
        for (int i = 1; i <= 25; i++) {
            dao.insert(NotifyStore.message(i, String.format("2024-01-%02d 08:00:00", i), "T" + i, "C" + i, null));
        }
        ActivityController<MsgListActivity> screen = Robolectric.buildActivity(MsgListActivity.class).setup();
        MsgListActivity list = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        XRecyclerView rv = list.findViewById(R.id.xrelBook);
        assertEquals(21, rv.getAdapter().getItemCount()); // the refresh header and 20 rows

        // scrolled to the last row and laid out (a layout without a measure keeps the old rows), the list
        // asks for more when the scroll settles, then loads a second after
        rv.scrollToPosition(20);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // No real scroll runs here, so reporting SCROLL_STATE_IDLE by hand is what makes the list
        // ask for more rows.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Each round sleeps 50 ms and moves the main looper clock on by 100 ms, so the delayed
        // load can fire. After up to 100 rounds, 26 must be the header plus all 25 rows.
        for (int i = 0; i < 100 && rv.getAdapter().getItemCount() < 26; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(26, rv.getAdapter().getItemCount());

        // back on the screen, the list loads again from the newest row
        screen.pause().resume();
        // Waits until the reload has put rows back before the count is checked.
        Reply.until(() -> rv.getAdapter().getItemCount() > 1);
        assertEquals(21, rv.getAdapter().getItemCount()); // the refresh header and the newest 20 rows
    }

    @Test
    public void emptyStoreShowsTheEmptyTextAndNoActionHidesTheButton() {
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no rows stored, the empty-text view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtNoDK).getVisibility());

        // The detail screen is started from title and content extras alone, and with no "action"
        // extra its button must be hidden.
        Intent open = new Intent(list, MsgOneActivity.class).putExtra("title", "T").putExtra("content", "C");
        MsgOneActivity one = Robolectric.buildActivity(MsgOneActivity.class, open).setup().get();
        View v = one.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        assertEquals(View.GONE, v.findViewById(R.id.btnOpe).getVisibility());

        // a plan message that names no kind offers the diet plan
        one = Robolectric.buildActivity(MsgOneActivity.class, open.putExtra("action", "act=cjfa")).setup().get();
        v = one.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        assertEquals(one.getString(R.string.Recommnad_Diet), ((Button) v.findViewById(R.id.btnOpe)).getText().toString());
    }
}
