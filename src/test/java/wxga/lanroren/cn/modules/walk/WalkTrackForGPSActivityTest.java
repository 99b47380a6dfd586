/*
 * Records runs from fixes fed to the shadow LocationManager, with GpsStatusShadow accepting the
 * GPS status listener. Each test starts from an empty store and empty workout tables. startRun
 * opens the screen, feeds a first fix 50 m south of the start, presses start and lets the
 * countdown pass. fix advances a shared clock and delivers the next fix. Stopping first asks to
 * confirm the end and then offers the upload, so confirm is called once for each dialog. The tests
 * check the local workout, its waypoints and the uploaded run.
 */
package wxga.lanroren.cn.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.me.relation.Members;

/** Recording a GPS run (WalkTrackForGPSActivity) from fixes that LocationManager delivers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class WalkTrackForGPSActivityTest {
	private Store store;
	private String guid;
	/**
	 * Millisecond time of the fixes, advanced by fix. The stored end time is this value divided by
	 * 1000.
	 */
	private long clock = 1528000000000L;

	@Before
	public void setUp() {
		store = Walkers.reset();
		guid = Members.logIn("zhangwei");
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		// each spoken cue plays for 0.2 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// what the running page (RunFragment) does before it opens this screen
		Context app = RuntimeEnvironment.getApplication();
		DataHelper.CreateWayPointTable(app);
		DataHelper.CreateWorkoutTable(app);
		Walkers.clearWorkouts();
	}

	/** A fix north of the start by that many metres, the given seconds after the last one. */
	private void fix(double metresNorth, int seconds) {
		clock += seconds * 1000L;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// 111195 m per degree of latitude turns metres north into latitude, so 100 m is about
		// 0.0009°. Longitude stays fixed.
		l.setLatitude(31.2 + metresNorth / 111195.0);
		l.setLongitude(121.5);
		l.setTime(clock);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation hands the fix to the registered listeners, and the idle runs any work
		// they post.
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(WalkTrackForGPSActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// The first idle shows a pending dialog before its positive button is pressed. The second
		// idle runs what that press posted.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen after the first fix, the start button and the 4 s countdown. */
	private WalkTrackForGPSActivity startRun() {
		WalkTrackForGPSActivity a = Robolectric.buildActivity(WalkTrackForGPSActivity.class).setup().get();
		fix(-50, 0);
		assertEquals("定位成功", text(a, R.id.txtGPSState));
		a.findViewById(R.id.btnRunOK).performClick();
		// Five seconds of main-looper time cover the 4 s countdown, so recording has begun by the
		// time this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return a;
	}

	@Test
	public void recordsARunStoresItAndUploadsIt() {
		WalkTrackForGPSActivity a = startRun();
		fix(0, 10);      // the first fix while recording: the start of the track
		fix(100, 30);
		fix(200, 30);
		fix(300, 30);
		// Worked example: each 100 m step gives d of about 100 m, so metres is about 300 and shows
		// as 0.300. The 90 s recorded over 0.3 km gives a pace of 300 s, shown as 5:00, and 300 /
		// 0.71 × 0.0474 comes to about 20.0 kcal.
		float[] d = new float[1];
		Location.distanceBetween(31.2, 121.5, 31.2 + 100 / 111195.0, 121.5, d);
		int metres = (int) (3 * d[0]);
		assertEquals(String.format("%.3f", metres / 1000.0), text(a, R.id.txtDistance));
		int pace = (int) (90 / (metres / 1000.0));
		assertEquals(pace / 60 + ":" + String.format("%02d", pace % 60), text(a, R.id.txtPace));
		// 170 cm and 65 kg by default: 0.71 m a step, 0.0474 kcal a step
		assertEquals(metres / 0.71 * 0.0474, Double.parseDouble(text(a, R.id.txtConsume)), 0.2);

		a.findViewById(R.id.btnStop).performClick();
		confirm();          // end the run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the stop cue
		// The workout holds the truncated metres, 3 × 30 = 90 s recorded, and the time of the last
		// fix as its end time.
		List<HashMap<String, String>> workouts = DataHelper.getAllWorkouts(a);
		assertEquals(1, workouts.size());
		Map<String, String> w = workouts.get(0);
		assertEquals(String.valueOf(metres), w.get("distance"));
		assertEquals("90", w.get("duration"));
		assertEquals(String.valueOf(clock / 1000), w.get("endTime"));
		// Four waypoints are stored, as many as the fixes after start, and the uploaded DATA below
		// also holds four entries.
		assertEquals(5, DataHelper.getWayPoints(Integer.parseInt(w.get("id")), a).size() + 1);

		// The second dialog offers the upload. It sends the run for the logged-in member, and the
		// screen finishes afterwards.
		confirm();          // sync it to the service
		Reply.until(() -> store.table("runs").size() > 0);
		Reply.until(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject run = store.table("runs").entrySet().iterator().next().getValue().getAsJsonObject();
		assertEquals("zhangwei", run.get("login").getAsString());
		assertEquals(metres, run.get("YDJL").getAsInt());
		assertEquals(90, run.get("YDSJ").getAsInt());
		assertEquals(50, run.get("SBLX").getAsInt());
		assertEquals(4, run.get("DATA").getAsString().split(";").length);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aRunStoppedBeforeAnyRecordedFixIsDropped() {
		// No fix arrives after start, so no workout is kept, and getAllWorkouts returns null
		// rather than an empty list.
		WalkTrackForGPSActivity a = startRun();
		a.findViewById(R.id.btnStop).performClick();
		confirm();
		assertNull(DataHelper.getAllWorkouts(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingDuringTheCountdownRecordsNothing() {
		ActivityController<WalkTrackForGPSActivity> c = Robolectric.buildActivity(WalkTrackForGPSActivity.class).setup();
		fix(-50, 0);
		c.get().findViewById(R.id.btnRunOK).performClick();
		// The screen is torn down during the countdown, and the remaining time is idled away
		// afterwards. No workout may appear.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(DataHelper.getAllWorkouts(c.get()));
	}

	@Test
	public void aPauseAddsNoTimeOrDistance() {
		WalkTrackForGPSActivity a = startRun();
		fix(0, 10);
		fix(100, 30);
		// Fixes while paused add neither distance nor time. After resuming, the 400 m fix starts a
		// new stretch, so only 0→100 and 400→500 count, giving 2·d metres and 30 + 30 = 60 s.
		a.findViewById(R.id.btnPause).performClick();
		fix(200, 30);
		fix(300, 30);
		a.findViewById(R.id.btnStart).performClick();
		fix(400, 30);      // the first fix after the pause starts a new stretch
		fix(500, 30);
		float[] d = new float[1];
		Location.distanceBetween(31.2, 121.5, 31.2 + 100 / 111195.0, 121.5, d);
		assertEquals(String.format("%.3f", (int) (2 * d[0]) / 1000.0), text(a, R.id.txtDistance));
		a.findViewById(R.id.btnStop).performClick();
		confirm();
		assertEquals("60", DataHelper.getAllWorkouts(a).get(0).get("duration"));
	}

	@Test
	public void anUploadAfterTheSessionLapsedSaysSoAndKeepsTheRunHere() {
		WalkTrackForGPSActivity a = startRun();
		fix(0, 10);
		fix(100, 30);
		a.findViewById(R.id.btnStop).performClick();
		confirm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The run is already saved locally when the session is dropped. The upload confirm then
		// gets the service's refusal as a toast, no run reaches the store, and the local workout
		// stays.
		store.table("sessions").remove(guid);
		confirm();
		Reply.until(a::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.table("runs").size());
		assertEquals(1, DataHelper.getAllWorkouts(a).size());
	}

	@Test
	public void withGpsOffItAsksToTurnItOn() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, the screen shows an alert on opening, and confirming it opens
		// location settings for a result.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WalkTrackForGPSActivity a = Robolectric.buildActivity(WalkTrackForGPSActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("此功能需要开启GPS并在户外使用！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(a).getNextStartedActivityForResult().intent.getAction());
	}
}
