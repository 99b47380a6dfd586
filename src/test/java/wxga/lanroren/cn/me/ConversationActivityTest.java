/*
 * Drives the conversation list against the in-memory store. Messages are put in the store's
 * messages table and the screen syncs them. The tests then read the list rows, the sync position
 * kept in preferences and the local chat counts. Two tests follow clicks on into the message and
 * chat screens, and one removes the session so the sync fails. synced waits for the progress
 * fragment to go, and every check after a build or resume depends on that wait.
 */
package wxga.lanroren.cn.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ChatMethods;
import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataBaseHelper;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.me.message.ChatActivity;
import wxga.lanroren.cn.me.message.MessageActivity;
import wxga.lanroren.cn.me.message.MessageListActivity;
import wxga.lanroren.cn.me.point.PointsDetailActivity;
import wxga.lanroren.cn.me.relation.Members;
import wxga.lanroren.cn.sys.Session;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
	private Store store;
	private SharedPreferences prefs;
	private Context app;
	private String guid;

	@Before
	public void setUp() {
		store = Members.reset();
		// Removing the counter makes message ids start afresh. The checks that the stored position
		// reaches 5 and then 6 rely on this.
		store.table("counters").remove("messages");
		// the app's database helper is a static of the app; this test's app has a database of its own
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
		guid = Members.logIn("zhangwei");
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE);
		// The member number prefixes the preference key of the last message id seen, which is read
		// back as 10001maxmsgid.
		prefs.edit().putInt("khbh", 10001).commit();
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
	}

	/** A private message as 2143 keeps it. */
	private void message(String from, String to, String text, String time) {
		// Ids come from the store's counter and rise with each call. MSGID holds the same id as a
		// number.
		String id = store.nextId("messages");
		JsonObject m = new JsonObject();
		m.addProperty("MSGID", Integer.parseInt(id));
		m.addProperty("from", from);
		m.addProperty("to", to);
		m.addProperty("TZNR", text);
		m.addProperty("TZSJ", time);
		store.table("messages").add(id, m);
	}

	private static void synced(ConversationActivity activity) {
		// The screen shows a fragment tagged progress while it syncs.
		Reply.until(() -> activity.getFragmentManager().findFragmentByTag("progress") == null);
	}

	/** A row of the list: sender, newest message and the unread badge ("" when hidden). */
	private static String row(ConversationActivity activity, int index) {
		ListView list = activity.findViewById(R.id.lvConversation);
		// The row view is built fresh from the adapter rather than taken from the screen, so no
		// layout pass is needed.
		View row = list.getAdapter().getView(index, null, list);
		// The unread count is read only when the lineNew badge is visible.
		boolean badge = row.findViewById(R.id.lineNew).getVisibility() == View.VISIBLE;
		return ((TextView) row.findViewById(R.id.txtFrom)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.txtContent)).getText() + "|"
				+ (badge ? ((TextView) row.findViewById(R.id.txtWDSL)).getText() : "");
	}

	private static int rows(ConversationActivity activity) {
		return ((ListView) activity.findViewById(R.id.lvConversation)).getAdapter().getCount();
	}

	@Test
	public void syncsFromTheIdLastSeenAndListsEachSenderWithTheNewestMessage() {
		message("lina", "zhangwei", "周末一起跑步吗", "2018-06-01 09:00:00");
		message("zhangwei", "lina", "好啊", "2018-06-01 09:05:00");
		message("lina", "zhangwei", "七点老地方", "2018-06-01 09:10:00");
		// Three of the four private messages are between the member and one other sender. The
		// fourth goes to a third login and is not listed. With the system message, five ids are
		// used, so the stored position becomes 5.
		message("lina", "t_wang", "不是给你的", "2018-06-01 09:20:00");
		ChatMethods.system(store, "zhangwei", "你获得了10积分", "act=JFMX");

		ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class).setup();
		ConversationActivity activity = controller.get();
		synced(activity);
		// System messages come first, then the other sender. That row's badge counts 2, the two
		// incoming messages and not the member's own reply, while three messages are kept locally
		// for that sender.
		assertEquals(2, rows(activity));
		assertEquals("系统消息|你获得了10积分|1", row(activity, 0));
		assertEquals("娜娜|七点老地方|2", row(activity, 1));
		assertEquals(5, prefs.getInt("10001maxmsgid", 0));
		assertEquals(3, DataHelper.getChatCount(app, "lina"));

		ListView list = activity.findViewById(R.id.lvConversation);
		// Long-pressing the second row and confirming the dialog deletes that conversation.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(activity));

		// only what came after the last id seen comes again
		message("lina", "zhangwei", "到了吗", "2018-06-01 19:00:00");
		// Pause and resume sync again from id 5. Only the new message arrives, so the deleted
		// conversation comes back holding just that message, with a count of 1.
		controller.pause().resume();
		synced(activity);
		assertEquals(2, rows(activity));
		assertEquals("娜娜|到了吗|1", row(activity, 1));
		assertEquals(1, DataHelper.getChatCount(app, "lina"));
		assertEquals(6, prefs.getInt("10001maxmsgid", 0));
	}

	@Test
	public void aSystemMessageOpensWithTheButtonItsActNames() {
		ChatMethods.system(store, "zhangwei", "你获得了10积分", "act=JFMX");
		// Session.fromMainTab yields the intent that the main tab's entry starts, checked here to
		// point at this screen.
		Intent open = Session.fromMainTab(R.id.rb_Me, R.id.rlConversation);
		assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		synced(activity);
		ListView list = activity.findViewById(R.id.lvConversation);
		// Clicking the system row leads to the message list, which holds the one message, and on
		// to its detail screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, next).setup().get();
		ListView items = messages.findViewById(R.id.lvMessage);
		assertEquals(1, items.getAdapter().getCount());
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

		next = shadowOf(messages).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		assertEquals("系统消息", ((TextView) message.findViewById(R.id.txtFrom)).getText().toString());
		assertEquals("你获得了10积分", ((TextView) message.findViewById(R.id.txtTZNR)).getText().toString());
		TextView button = message.findViewById(R.id.btnOpe);
		// The act parameter picks the button. JFMX gives the points label, and clicking it starts
		// the points screen and finishes this one.
		assertEquals("查看积分", button.getText().toString());
		button.performClick();
		assertEquals(PointsDetailActivity.class.getName(),
				shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		assertTrue(message.isFinishing());
	}

	@Test
	public void aFailedSyncStillListsWhatWasKept() {
		message("lina", "zhangwei", "周末一起跑步吗", "2018-06-01 09:00:00");
		ConversationActivity first = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		synced(first);
		// The first screen syncs and keeps the message locally.
		assertEquals(1, rows(first));

		// With the session gone the next sync fails, yet the list is still filled from what the
		// first sync kept. DataBaseHelper's static is reset only in setUp, so both screens share
		// one database.
		store.table("sessions").remove(guid);
		ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		synced(again);
		assertEquals("娜娜|周末一起跑步吗|1", row(again, 0));
	}

	@Test
	public void aNewMessageFlagOpensThatConversationOnceSynced() {
		message("lina", "zhangwei", "七点老地方", "2018-06-01 09:10:00");
		// The newmessage flag and uid make the screen open that chat once it has synced, passing
		// the uid and the sender's nickname. The flag is then cleared to an empty string.
		prefs.edit().putString("newmessage", "1").putString("uid", "lina").commit();
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		Reply.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lina", chat.getStringExtra("UID"));
		assertEquals("娜娜", chat.getStringExtra("KHNC"));
		assertEquals("", prefs.getString("newmessage", ""));
	}
}
