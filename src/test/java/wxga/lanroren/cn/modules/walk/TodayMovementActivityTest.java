/*
 * Checks that each row of the today-movement screen's menu starts its screen. setUp resets the
 * store, logs in and registers DialogUtil's ActivityTracker provider. The test reaches the screen
 * through the intent the main tab builds for the sports tab's today entry, so it also checks where
 * that entry leads.
 */
package wxga.lanroren.cn.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.control.fragment.DialogUtil;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.relation.Members;
import wxga.lanroren.cn.sys.Session;
import wxga.lanroren.cn.sys.SetHealthGoalsActivity;

@RunWith(RobolectricTestRunner.class)
public class TodayMovementActivityTest {

	@Before
	public void setUp() {
		Walkers.reset();
		Members.logIn("zhangwei");
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
	}

	@Test
	public void theMenuOpensRankingHistoryHonoursAndStepGoals() {
		android.content.Intent open = Session.fromMainTab(R.id.rb_Sports, R.id.llToday);
		assertEquals(TodayMovementActivity.class.getName(), open.getComponent().getClassName());
		TodayMovementActivity screen = Robolectric.buildActivity(TodayMovementActivity.class, open).setup().get();
		int[] rows = {R.id.lineWalkRank, R.id.linearL_Sport_History, R.id.lineWalkHoner, R.id.lineWalkStepCounter};
		Class<?>[] targets = {WalkTodayRankActivity.class, MovementHistoryActivity.class, MovementHonerActivity.class,
				SetHealthGoalsActivity.class};
		// Each pass reopens the menu with imgOpe and taps one row. getNextStartedActivity consumes
		// the intent it returns, so each pass sees only the activity its own row started.
		for (int i = 0; i < rows.length; i++) {
			screen.findViewById(R.id.imgOpe).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			menu.getContentView().findViewById(rows[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(targets[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
