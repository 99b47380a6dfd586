/*
 * Exercises one-to-one messaging end to end: ChatActivity sends through the service, whose Store
 * tables record the message, and ConversationActivity lists what another login received. setUp
 * resets the members Store, clears the message counter, drops the cached DataBaseHelper instance
 * and registers the dialog activity tracker. logIn switches both the service session and the khbh
 * value the app reads from its preferences, so one test can act as sender and then as receiver.
 * Every wait goes through Reply.until, because replies arrive asynchronously.
 */
package wxga.lanroren.cn.me.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataBaseHelper;
import wxga.lanroren.cn.me.ConversationActivity;
import wxga.lanroren.cn.me.relation.Members;
import wxga.lanroren.cn.modules.game.GamePalyActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * The Store returned by Members.reset, read directly to check what the service recorded.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Members.reset();
		// Removing the counter lets the first message of each test be stored under key "1", which
		// the first test reads.
		store.table("counters").remove("messages");
		// the app's database helper is a static of the app; this test's app has a database of its own
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
		logIn("zhangwei", 10001);
		// Registers the ActivityTracker provider so DialogUtil has a current screen for the
		// dialogs shown while sending.
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
	}

	/**
	 * Both steps are needed: Members.logIn sets the service session, while the app reads the
	 * member number as the khbh int from the WXGAhealth preferences; commit writes at once, so the
	 * next activity built sees it.
	 */
	private static void logIn(String login, int khbh) {
		Members.logIn(login);
		RuntimeEnvironment.getApplication().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).edit()
				.putInt("khbh", khbh).commit();
	}

	/** The chat with that member, opened as the conversation list opens it. */
	private static ChatActivity chat(String uid, String nickname) {
		// PHOTO is left empty; the title is taken from KHNC, as the first test checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("PHOTO", "").putExtra("UID", uid).putExtra("KHNC", nickname);
		// setup takes the activity through create, start, resume and visible, so it is ready for
		// clicks.
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/**
	 * Sets the input and clicks send without waiting, so callers poll for the resulting toast.
	 */
	private static void send(ChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.edtNR)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void aMessageSentReachesTheOtherAccount() {
		ChatActivity chat = chat("lina", "娜娜");
		assertEquals("娜娜", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());
		send(chat, "明天见");
		Reply.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Idling a second lets any delayed work after the success toast run before the close is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(chat.isFinishing());
		// Key "1" holds because setUp cleared the counter.
		JsonObject sent = store.table("messages").getAsJsonObject("1");
		assertEquals("zhangwei", sent.get("from").getAsString());
		assertEquals("lina", sent.get("to").getAsString());

		// The same Store is kept across the switch, so the receiver sees the message sent above.
		logIn("lina", 10002);
		ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		ListView list = conversations.findViewById(R.id.lvConversation);
		Reply.until(() -> list.getAdapter().getCount() == 1);
		// Clicking with a real row view mimics a tap; the conversation screen then starts a chat
		// whose UID is the sender.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(conversations).getNextStartedActivity();
		assertEquals("zhangwei", next.getStringExtra("UID"));
		ChatActivity received = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		// The received chat's title is the sender's nickname as the service holds it, not the
		// nickname the sender passed.
		assertEquals("大伟", ((TextView) received.findViewById(R.id.txtTitle)).getText().toString());
		ListView rows = received.findViewById(R.id.lvChat_list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("明天见", ((TextView) row.findViewById(R.id.chatlist_text_other)).getText().toString());
	}

	@Test
	public void aMessageWithAnAmpersandAndAPlusArrivesWhole() {
		// & and + are special in URL form encoding; the conversation preview must still show the
		// text unchanged.
		send(chat("lina", "娜娜"), "A&B+C");
		Reply.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		logIn("lina", 10002);
		ListView list = Robolectric.buildActivity(ConversationActivity.class).setup().get().findViewById(R.id.lvConversation);
		Reply.until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("A&B+C", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		ChatActivity chat = chat("lina", "娜娜");
		send(chat, "");
		// Idles two seconds so that a send, had one started, would have had time to toast or store
		// before the negative checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, store.table("messages").size());
		assertFalse(chat.isFinishing());
	}

	@Test
	public void aMessageToNoMemberShowsWhyAndStays() {
		// UID nobody matches no member, so the service refuses with its message and the screen
		// stays open.
		ChatActivity chat = chat("nobody", "无名");
		send(chat, "在吗");
		Reply.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(chat.isFinishing());
		assertEquals(0, store.table("messages").size());
	}

	@Test
	public void aGameInvitationInTheChatOpensTheGame() {
		// Seeded straight into the messages table as if the other member had sent it: type 2, with
		// TZCS naming act BSXQ and the match and group ids.
		JsonObject invite = new JsonObject();
		invite.addProperty("MSGID", 1);
		invite.addProperty("from", "lina");
		invite.addProperty("to", "zhangwei");
		invite.addProperty("TZLX", 2);
		invite.addProperty("TZCS", "act=BSXQ&bsid=12&gpid=34");
		invite.addProperty("TZNR", "邀请你参加步数比赛");
		invite.addProperty("TZSJ", "2018-06-01 09:00:00");
		store.table("messages").add("1", invite);
		ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		ListView list = conversations.findViewById(R.id.lvConversation);
		Reply.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(conversations).getNextStartedActivity()).setup().get();

		ListView rows = chat.findViewById(R.id.lvChat_list);
		// The invitation row of the other side carries the link; clicking it parses bsid and gpid
		// from TZCS into the extras iBSID 12 and iGPID 34.
		TextView link = rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtOtherAct);
		assertEquals("点击进入>>", link.getText().toString());
		link.performClick();
		Intent game = shadowOf(chat).getNextStartedActivity();
		assertEquals(GamePalyActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(12, game.getIntExtra("iBSID", 0));
		assertEquals(34, game.getIntExtra("iGPID", 0));
		assertTrue(game.getBooleanExtra("bInvite", false));
	}
}
