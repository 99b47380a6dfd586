/*
 * Checks the walking and running pages of the honour screen, and their point claims, against
 * records written straight into the store. setUp resets the store, logs a member in and registers
 * DialogUtil's ActivityTracker provider. Walk totals come from Walkers.steps and runs from the run
 * helper. open builds the screen and drains the main looper, page finds a fragment's view by type,
 * and lastAlert reads the text of the dialog a claim produces. Payouts are checked through the
 * member's point balance in the store.
 */
package wxga.lanroren.cn.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Points;
import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.relation.Members;

/** Walking and running honours (3125, 3075) and claiming their points (3127, 3077). */
@RunWith(RobolectricTestRunner.class)
public class MovementHonerActivityTest {
	private Store store;

	@Before
	public void setUp() {
		store = Walkers.reset();
		Members.logIn("zhangwei");
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
	}

	/** A run of the member as the app uploads it (3072). */
	private void run(String login, int metres, int seconds, double kcal) {
		// Each run is added under the store's next id for the runs table, so repeated calls add
		// rows rather than replace one. Every run carries the same start time.
		JsonObject run = new JsonObject();
		run.addProperty("login", login);
		run.addProperty("CLSJ", "2018-06-01 07:00:00");
		run.addProperty("YDJL", metres);
		run.addProperty("YDSJ", seconds);
		run.addProperty("RLXH", kcal);
		store.table("runs").add(store.nextId("runs"), run);
	}

	private static View page(MovementHonerActivity a, Class<?> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f.getView();
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static MovementHonerActivity open() {
		MovementHonerActivity a = Robolectric.buildActivity(MovementHonerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The message of the last alert shown (progress dialogs left aside). */
	private static String lastAlert() {
		// The idle first shows any dialog the claim posted. The loop then keeps the message of the
		// last AlertDialog that has one, so earlier alerts and dialogs without a message are
		// passed over.
		shadowOf(Looper.getMainLooper()).idle();
		String message = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) {
				message = shadowOf((AlertDialog) d).getMessage().toString();
			}
		}
		return message;
	}

	@Test
	public void showsTheWalkingHonourAndPaysItsPoints() {
		// The two days add up to 160000 steps, 120200 distance (shown as 120.2), 4100 kcal and 600
		// in the last column (shown as 10.0).
		Walkers.steps("zhangwei", "2018-05-01", 80000, 60000, 2000, 300);
		Walkers.steps("zhangwei", "2018-05-02", 80000, 60200, 2100, 300);
		View walk = page(open(), WalkHonerFragment.class);
		Reply.until(() -> text(walk, R.id.txtGradeName).length() > 0);
		assertEquals("健走之星", text(walk, R.id.txtGradeName));
		assertEquals("高手", text(walk, R.id.txtGrade));
		assertEquals("380", text(walk, R.id.txtGradeLeft));
		assertEquals("160000", text(walk, R.id.txtSJBS));
		assertEquals("相当于120公里", text(walk, R.id.txtSJBSCompare));
		assertEquals("120.2", text(walk, R.id.txtBXJL));
		assertEquals("相当于北京到天津1.0倍", text(walk, R.id.txtBXJLCompare));
		assertEquals("10.0", text(walk, R.id.txtHDSJ));
		assertEquals("相当于6场足球赛", text(walk, R.id.txtHDSJCompare));
		assertEquals("4100", text(walk, R.id.txtRLXH));

		// The expected 120 points match the whole kilometres in 120200 m, just as the running
		// claim expects 150 for 150400 m. The button is hidden after paying.
		walk.findViewById(R.id.btnGetPoint).performClick();
		Reply.until(() -> Points.balance(store, "zhangwei") == 120);
		Reply.until(() -> "恭喜您！\n120积分奖励已发送至您的账户！".equals(lastAlert()));
		assertEquals(View.INVISIBLE, walk.findViewById(R.id.btnGetPoint).getVisibility());

		// claimed already: the service has nothing more to pay
		View again = page(open(), WalkHonerFragment.class);
		// A fresh screen still offers the claim button. The service's refusal comes back as a
		// toast, and the balance stays at 120.
		Reply.until(() -> text(again, R.id.txtGradeName).length() > 0);
		again.findViewById(R.id.btnGetPoint).performClick();
		Reply.until(() -> "没有可领取的积分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(120, Points.balance(store, "zhangwei"));
	}

	@Test
	public void showsTheRunningHonourAndPaysItsPoints() {
		// The member's two runs total 150400 m, 54000 s and 9000.25 kcal, which show as 150,
		// 15:00:00 and 9000.3. The third run belongs to another member and is left out.
		run("zhangwei", 100400, 36000, 6000.25);
		run("zhangwei", 50000, 18000, 3000);
		run("lina", 500000, 180000, 30000);
		View running = page(open(), RunHonerFragment.class);
		Reply.until(() -> text(running, R.id.txtGradeName).length() > 0);
		assertEquals("小旋风", text(running, R.id.txtGradeName));
		assertEquals("高手", text(running, R.id.txtGrade));
		assertEquals("50", text(running, R.id.txtGradeLeft));
		assertEquals("150", text(running, R.id.txtYDJL));
		assertEquals("9000.3", text(running, R.id.txtRLXH));
		assertEquals("15:00:00", text(running, R.id.txtYDSJ));

		running.findViewById(R.id.btnGetPoint).performClick();
		Reply.until(() -> Points.balance(store, "zhangwei") == 150);
		Reply.until(() -> "恭喜您！\n150积分奖励已发送至您的账户！".equals(lastAlert()));
	}

	@Test
	public void lessThanAHundredKilometresPaysNothing() {
		// A single day of 60000 m, 60 km, is under the 100 km a claim needs. The alert is read
		// without waiting, and no points move.
		Walkers.steps("zhangwei", "2018-05-01", 80000, 60000, 2000, 300);
		View walk = page(open(), WalkHonerFragment.class);
		Reply.until(() -> text(walk, R.id.txtGradeName).length() > 0);
		assertEquals("新手", text(walk, R.id.txtGrade));
		assertEquals("40", text(walk, R.id.txtGradeLeft));
		walk.findViewById(R.id.btnGetPoint).performClick();
		assertEquals("累计里程满100公里才能领取积分", lastAlert());
		assertEquals(0, Points.balance(store, "zhangwei"));
	}
}
