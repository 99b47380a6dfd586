package wxga.lanroren.cn.modules.walk;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.me.relation.Members;

/** Test support: the stand-in service with no steps, runs, likes or honour claims (see Members). */
class Walkers {
	static Store reset() {
		Store store = Members.reset();
		synchronized (store) {
			for (String table : new String[] {"steps", "runs", "likes", "honorClaims", "groupMembers"}) {
				for (String key : store.table(table).deepCopy().keySet()) store.table(table).remove(key);
			}
		}
		return store;
	}

	/** A day of the member's steps, as the WeChat sport mini-program leaves it in the service. */
	static void steps(String login, String day, int steps, int metres, double kcal, int minutes) {
		JsonObject row = new JsonObject();
		row.addProperty("SJBS", steps);
		row.addProperty("BXJL", metres);
		row.addProperty("RLXH", kcal);
		row.addProperty("HDSJ", minutes);
		StandInService.start().store().table("steps").add(login + "|" + day, row);
	}

	/** Deletes the workouts that earlier tests left in the app's database (its helper outlives a test). */
	static void clearWorkouts() {
		Context app = RuntimeEnvironment.getApplication();
		List<HashMap<String, String>> workouts = DataHelper.getAllWorkouts(app);
		if (workouts == null) return;
		for (HashMap<String, String> w : workouts) {
			DataHelper.deleteWorkout(app, Integer.parseInt(w.get("id")));
			DataHelper.deleteWayPoint(app, Integer.parseInt(w.get("id")));
		}
	}
}
