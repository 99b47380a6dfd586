/*
 * Drives the movement history screen against a freshly reset store and the local workout database.
 * setUp resets the store, logs a member in and recreates the waypoint and workout tables before
 * clearing them, so each test starts with no stored runs. open builds the activity and drains the
 * main looper so the first answer is already shown. The walk test pages through step rows with a
 * footer pull, the session test drops the login record, and the run test writes a workout the way
 * the GPS screen saves one, then follows it from the list to the map and its share.
 */
package wxga.lanroren.cn.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.me.relation.Members;

/** The walk history (3123) and the stored runs with a run's track on the map (MovementHistoryActivity). */
@RunWith(RobolectricTestRunner.class)
public class MovementHistoryActivityTest {
	private Store store;
	private String guid;

	@Before
	public void setUp() {
		// reset returns the store that later lines edit directly, such as the sessions table keyed
		// by the guid that logIn returns.
		store = Walkers.reset();
		guid = Members.logIn("zhangwei");
		Context app = RuntimeEnvironment.getApplication();
		// The tables are created before clearWorkouts runs and before any test writes a workout,
		// so every test begins with the same empty run history.
		DataHelper.CreateWayPointTable(app);
		DataHelper.CreateWorkoutTable(app);
		Walkers.clearWorkouts();
	}

	private static MovementHistoryActivity open() {
		MovementHistoryActivity a = Robolectric.buildActivity(MovementHistoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Returns the first attached fragment of that type; when none matches, the AssertionError
	 * names the type instead of handing back a null that would fail later.
	 */
	private static Fragment page(MovementHistoryActivity a, Class<?> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f;
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void showsTheWalkHistoryPageByPage() {
		// Day d holds 1000·d steps, 700·d distance and 30.5·d kcal, so day 3 reads 3000, 2.10 and
		// 91.50. The other member's day 20 must never appear among these rows.
		for (int day = 1; day <= 12; day++) {
			Walkers.steps("zhangwei", String.format("2018-05-%02d", day), 1000 * day, 700 * day, 30.5 * day, 10);
		}
		Walkers.steps("lina", "2018-05-20", 9999, 7000, 300, 60);
		MovementHistoryActivity a = open();
		ListView list = a.findViewById(R.id.lvWalkHistory);
		// A page holds ten rows, newest first, so the first page runs from day 12 down to day 3.
		Reply.until(() -> list.getAdapter().getCount() == 10);
		TextView day12 = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTime);
		assertEquals("2018/05/12", day12.getText().toString());
		android.view.View row = list.getAdapter().getView(9, null, list);
		assertEquals("2018/05/03", ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
		assertEquals("3000", ((TextView) row.findViewById(R.id.txtStep)).getText().toString());
		assertEquals("2.10", ((TextView) row.findViewById(R.id.txtDistance)).getText().toString());
		assertEquals("91.50", ((TextView) row.findViewById(R.id.txtXHRL)).getText().toString());

		WalkHistoryFragment walks = (WalkHistoryFragment) page(a, WalkHistoryFragment.class);
		// The footer pull asks for the next page. It brings the two remaining days, 2 and 1, which
		// makes 12 rows with day 1 last.
		walks.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.pullSports));   // pulled up at the end
		// Lets main-looper work that the pull posted with a delay of up to one second run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Reply.until(() -> list.getAdapter().getCount() == 12);
		assertEquals("2018/05/01", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.txtTime)).getText().toString());
	}

	@Test
	public void aLapsedSessionShowsTheServiceMessage() {
		// Removing the session keyed by this login's guid makes the service refuse the first
		// history request, and the screen shows its message as a toast.
		store.table("sessions").remove(guid);
		open();
		Reply.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void opensARunOnTheMapAndSharesIt() {
		Context app = RuntimeEnvironment.getApplication();
		long start = 1528000000L;
		// AddWorkout returns the new row id, and UpdateWorkout and each AddWayPoint use that id to
		// tie the run and its points together.
		int id = (int) DataHelper.AddWorkout(app, start, 0, 0, 0, 0, 0, 0, 0, "");
		// as WalkTrackForGPSActivity saves it: 2350 m in 30 min
		DataHelper.UpdateWorkout(app, id, start, start + 1800, 1800, 2350, 0, 0, 12, 150.5, "");
		// Three points 0.01° of latitude apart, 600 s apart in time, make up the run's track.
		for (int i = 0; i < 3; i++) DataHelper.AddWayPoint(app, id, 31.2 + i * 0.01, 121.5, start + i * 600, 0, 0, 3);

		MovementHistoryActivity a = open();
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView runs = a.findViewById(R.id.lvRunHistory);
		assertEquals(1, runs.getAdapter().getCount());
		android.view.View row = runs.getAdapter().getView(0, null, runs);
		assertEquals("2.35", ((TextView) row.findViewById(R.id.txtDistance)).getText().toString());
		assertEquals("00:30:00", ((TextView) row.findViewById(R.id.txtRunTime)).getText().toString());
		assertEquals("12:45", ((TextView) row.findViewById(R.id.txtPace)).getText().toString());
		runs.performItemClick(row, 0, 0);

		// The intent that the row click started builds the map screen, which must show the same
		// distance, time and pace as the row.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WalkTrackMapActivity.class.getName(), next.getComponent().getClassName());
		WalkTrackMapActivity map = Robolectric.buildActivity(WalkTrackMapActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.35", ((TextView) map.findViewById(R.id.txtDistance)).getText().toString());
		assertEquals("00:30:00", ((TextView) map.findViewById(R.id.txtTime)).getText().toString());
		assertEquals("12:45", ((TextView) map.findViewById(R.id.txtPace)).getText().toString());

		// imgOpe starts the share, which first asks for permissions. Robolectric records the
		// request without answering it, so the test grants the permissions and calls the result
		// callback with request code 8 itself.
		map.findViewById(R.id.imgOpe).performClick();
		String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		int[] granted = new int[asked.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		map.onRequestPermissionsResult(8, asked, granted);
		Reply.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("QQ 分享成功", ShadowToast.getTextOfLatestToast());
	}
}
