package wxga.lanroren.cn.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Store;
import wxga.lanroren.cn.R;

/** SetHealthGoalsActivity: goals (2121) and profile (3021) shown, changed goals saved (2122) and kept in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class SetHealthGoalsActivityTest {
	private Store store;
	private SetHealthGoalsActivity screen;

	@Before
	public void setUp() {
		store = Member.logIn("13700000008");
		// Creates DialogUtil's ActivityTracker provider before any screen opens, so it exists when
		// the screen shows its wheel and progress dialogs.
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
	}

	private void open() {
		screen = Robolectric.buildActivity(SetHealthGoalsActivity.class).setup().get();
		// The progress fragment goes once the loading calls have answered; asserting earlier would
		// read the fields before the goals and profile are filled in.
		Reply.until(() -> screen.getFragmentManager().findFragmentByTag("progress") == null);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the row, turns its wheel to the item and confirms. */
	private void pick(int row, int item) {
		// Opening the row must show a dialog: Session.dialog returns null when no fragment tagged
		// view exists, and the next two lines then fail.
		screen.findViewById(row).performClick();
		((WheelView) Session.dialog(screen).findViewById(R.id.wheelString)).setCurrentItem(item);
		Session.dialog(screen).findViewById(R.id.btnOK).performClick();
	}

	private void goal(String key, int value) {
		// Creates the member's goals object on first use; later calls add to it, and a repeated
		// key replaces its value.
		if (!store.table("goals").has(Member.LOGIN)) store.table("goals").add(Member.LOGIN, new JsonObject());
		store.table("goals").getAsJsonObject(Member.LOGIN).add(key, new JsonPrimitive(value));
	}

	@Test
	public void showsTheGoalsAndSavesAChangedStepGoal() {
		goal("9,1", 8000);
		goal("9,2", 45);
		goal("1001,1", 1800);
		goal("1002,1", 500);
		open();
		assertEquals("8000", text(R.id.txtEverydayStep));
		assertEquals("45", text(R.id.txtEverydaySport));
		assertEquals("1800", text(R.id.txtEverydayADI));
		assertEquals("500", text(R.id.txtEverydayConsumption));
		// The loaded step goal is written to the preferences on opening, before any save.
		assertEquals(8000, Session.prefs().getInt("EverydayStep", 0));

		pick(R.id.txtEverydayStep, 15);
		assertEquals("12000", text(R.id.txtEverydayStep));
		screen.findViewById(R.id.txtContent).performClick();
		// A successful save closes the screen, so waiting for finishing also waits for the save's
		// answer.
		Reply.until(screen::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JsonObject goals = store.table("goals").getAsJsonObject(Member.LOGIN);
		assertEquals(12000, goals.get("9,1").getAsInt());
		assertEquals(45, goals.get("9,2").getAsInt());
		assertEquals(1800, goals.get("1001,1").getAsInt());
		assertEquals(12000, Session.prefs().getInt("EverydayStep", 0));
		assertEquals(45, Session.prefs().getInt("EverydaySportTime", 0));
		assertEquals(500, Session.prefs().getInt("EverydayConsumption", 0));
	}

	@Test
	public void calorieAndStepGoalsFollowTheProfileAndActivityLevel() {
		open();
		// 女, 55 kg, 160 cm: base 655 + 9.6*55 + 1.8*160 - 4.7*age
		double base = 655 + 9.6 * 55 + 1.8 * 160 - 4.7 * SFDateUtil.getAge("1988-03-12");
		// With no seeded goals both calorie fields come from the profile: the daily intake is base
		// times 1.375 and the consumption base times 0.375, that is intake minus base.
		assertEquals(String.valueOf((int) (base * 1.375)), text(R.id.txtEverydayADI));
		assertEquals(String.valueOf((int) (base * 0.375)), text(R.id.txtEverydayConsumption));
		assertEquals((int) (base * 1.375), Session.prefs().getInt("EverydayADI", 0));

		pick(R.id.txtSportType, 3);
		assertEquals("高度活动（每周运动6到7次）", text(R.id.txtSportType));
		// Activity item 3 raises the factor to 1.725, so consumption becomes base times 0.725.
		assertEquals(String.valueOf((int) (base * 1.725)), text(R.id.txtEverydayADI));
		assertEquals(String.valueOf((int) (base * 0.725)), text(R.id.txtEverydayConsumption));

		// the first step item computes the goal: 5000 / (1.60 / 2.222) = 6944, up to 7000
		pick(R.id.txtEverydayStep, 0);
		assertEquals("7000", text(R.id.txtEverydayStep));
	}

	@Test
	public void onHerBirthdayTheNewAgeCounts() {
		// born this day of the year in 2000, a leap year: after February its day numbers run one ahead
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Member.account(store).addProperty("birthdate", "2000" + today.substring(4));
		open();
		// The current year minus 2000 is right only if today's birthday already counts; one day
		// short would give an age one lower.
		int age = Integer.parseInt(today.substring(0, 4)) - 2000;
		assertEquals(String.valueOf((int) ((655 + 9.6 * 55 + 1.8 * 160 - 4.7 * age) * 1.375)), text(R.id.txtEverydayADI));
	}

	@Test
	public void aRefusedSaveKeepsTheScreenAndThePreferences() {
		goal("9,1", 8000);
		open();
		pick(R.id.txtEverydayStep, 15);
		// Deleting the session row makes the service refuse the save while the app still holds the
		// guid.
		store.table("sessions").remove(Session.prefs().getString("guid", ""));
		screen.findViewById(R.id.txtContent).performClick();
		Reply.until(() -> "保存失败:登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// A refused save leaves the preference at the loaded 8000 and the stored goal unchanged.
		assertEquals(8000, Session.prefs().getInt("EverydayStep", 0));
		assertFalse(store.table("goals").getAsJsonObject(Member.LOGIN).get("9,1").getAsInt() == 12000);
	}

	@Test
	public void aProfileThatCannotBeLoadedSaysWhy() {
		// With the session gone the profile call fails, so no goal reaches the preferences; -1 as
		// the default tells an absent key apart from zero.
		store.table("sessions").remove(Session.prefs().getString("guid", ""));
		open();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(Session.prefs().getInt("EverydayStep", -1) == -1);
	}
}
