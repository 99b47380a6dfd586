package wxga.lanroren.cn.modules.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.fragment.SampleDialogFragment;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Calendar;

import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.me.relation.Members;

/**
 * Test support: an empty games and groups store, members' sessions, service calls made as a
 * member, and reading what a screen shows.
 */
class Games {
	static Store reset() {
		Store store = Members.reset();
		synchronized (store) {
			for (String table : new String[] {"games", "gamePlayers", "gameGroups", "gameInvites", "gameComments",
					"groups", "groupMembers", "groupPosts", "steps"}) {
				for (String key : store.table(table).deepCopy().keySet()) store.table(table).remove(key);
			}
			for (String counter : new String[] {"games", "gameComments", "groups", "groupPosts"}) {
				store.table("counters").remove(counter);
			}
		}
		try { // dialogs that earlier tests' screens left open
			Field shown = DialogUtil.class.getDeclaredField("shown");
			shown.setAccessible(true);
			((List<?>) shown.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		Members.logIn("zhangwei");
		return store;
	}

	/** Calls the service as the member through the app's queue; the session goes back to zhangwei. */
	static JSONObject as(String login, String request) {
		String guid = Members.logIn(login);
		Reply reply = new Reply();
		SFAccessQueue.getInstance().setOnJsonCall(RuntimeEnvironment.getApplication(), request.replace("GUID", guid), "",
				true, true, reply);
		reply.await();
		Members.logIn("zhangwei");
		if (reply.error != null) throw new AssertionError(reply.message);
		return (JSONObject) reply.data;
	}

	/** A group of the owner, its id. */
	static int group(String owner, String name, boolean approval) throws Exception {
		return as(owner, "method=3214&guid=GUID&sGNAME=" + name + "&iSLXZ=0&bJRYZ=" + approval
				+ "&bOrgFlag=false&sICON=7&sGDESC=一起跑").getInt("Value");
	}

	/** A game of the owner from today for days, its id; gpid > 0 makes a team game. */
	static int game(String owner, String name, int gpid, int days) throws Exception {
		String team = gpid > 0 ? "&bGPBZ=true&iGPID=" + gpid + "&iBSXM=11" : "&bGPBZ=false&iBSXM=1";
		return as(owner, "method=3106&guid=GUID&bOrgFlag=false&sBSMC=" + name + "&iBSLX=1&iBSJF=0&iCJJF=0&dtKSRQ="
				+ day(0) + "&dtJSRQ=" + day(days) + "&sJSSM=&iRSXZ=0" + team).getInt("Value");
	}

	static void steps(Store store, String login, int daysFromToday, int steps) {
		JsonObject row = new JsonObject();
		row.addProperty("SJBS", steps);
		store.table("steps").add(login + "|" + day(daysFromToday), row);
	}

	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Waits until the screen's loading dialog has gone. */
	static <T extends Activity> T loaded(T activity) {
		Reply.until(() -> activity.getFragmentManager().findFragmentByTag("progress") == null);
		return activity;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return loaded(Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get());
	}

	/** The next screen that the activity started, opened with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return open(screen, started);
	}

	/** The view shown at the position (the first item is at 1 + header views), laid out. */
	static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 8000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Items of a list that has no header views. */
	static int count(RecyclerView list) {
		return list.getAdapter().getItemCount() - 1;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The view of the dialog or menu that DialogUtil shows last in the activity. */
	static View dialog(Activity activity) {
		Reply.until(() -> activity.getFragmentManager().findFragmentByTag("view") != null);
		return ((SampleDialogFragment) activity.getFragmentManager().findFragmentByTag("view")).getContentView();
	}

	/** Types the text into the input dialog that the row opens, and confirms it. */
	static void input(Activity activity, int rowId, String text) {
		activity.findViewById(rowId).performClick();
		View d = dialog(activity);
		((TextView) d.findViewById(wxga.lanroren.cn.R.id.edtString)).setText(text);
		d.findViewById(wxga.lanroren.cn.R.id.btnOK).performClick();
		Reply.until(() -> activity.getFragmentManager().findFragmentByTag("view") == null);
	}
}
