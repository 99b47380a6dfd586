/*
 * Hosts the today-walk fragment inside a sync activity and checks the honour dialog and a day with
 * no steps. Both tests use the WXGAhealth preferences. The honour test depends on the grade saved
 * by the first showing to keep a second opening from showing the dialog again. The empty-day test
 * writes the daily step goal there before the page reads it.
 */
package wxga.lanroren.cn.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.me.relation.Members;

/** Today's walk page (WalkFragment): the honour upgrade (3125) and a day without steps (3121). */
@RunWith(RobolectricTestRunner.class)
public class WalkFragmentTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Walkers.reset();
		Members.logIn("zhangwei");
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE);
	}

	/** The page on a screen of the app, as the sports screen holds it. */
	private static View open() {
		// commitNow attaches the fragment at once, so getView is not null when returned. The idle
		// then runs the page's startup work.
		BaseActivity host = Robolectric.buildActivity(WalkSyncActivity.class).setup().get();
		WalkFragment page = new WalkFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return page.getView();
	}

	@Test
	public void aNewHonourIsAnnouncedOnce() throws InterruptedException {
		// The steps lie on a past date, so today's circle still reads 0. The totals of 160000
		// steps and 120200 distance are the same ones that give the grade in the honour screen's
		// test.
		Walkers.steps("zhangwei", "2018-05-01", 160000, 120200, 4100, 600);
		open();
		// The dialog is read only once the grade has been saved to preferences, which marks the
		// honour's answer as handled.
		Reply.until(() -> prefs.contains("WalkGrade"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("高手", ((TextView) dialog.findViewById(R.id.txtGrade)).getText().toString());
		assertEquals("380公里", ((TextView) dialog.findViewById(R.id.txtDistance)).getText().toString());
		assertEquals("健走之星", prefs.getString("WalkGrade", ""));
		assertEquals("高手", prefs.getString("WalkGradeLv", ""));
		dialog.findViewById(R.id.imgClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Clearing the shadow's dialog list leaves only the dialogs of the second opening to
		// inspect.
		ShadowDialog.reset();
		View page = open();
		Reply.until(() -> "0".equals(((TextView) page.findViewById(R.id.txtCircleStep)).getText().toString()));
		Thread.sleep(300);          // the honour's answer, which shows nothing this time
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog of the second opening may carry the grade image, because the grade is already
		// stored and so is not announced again.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNull(d.findViewById(R.id.imgGrade));
		}
	}

	@Test
	public void aDayWithoutStepsShowsNoughts() {
		// The goal is read when the page opens, so it has to be written before open.
		prefs.edit().putInt("EverydayStep", 8000).commit();
		View page = open();
		assertEquals("目标8000步", ((TextView) page.findViewById(R.id.txtStep_TargetText)).getText().toString());
		Reply.until(() -> "0".equals(((TextView) page.findViewById(R.id.txtCircleStep)).getText().toString()));
		assertEquals("0.00", ((TextView) page.findViewById(R.id.txtCircleCal)).getText().toString());
		assertEquals("0.00", ((TextView) page.findViewById(R.id.txtDistance)).getText().toString());
	}
}
