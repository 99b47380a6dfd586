/*
 * Drives member search in FindFriendActivity and the member card in FriendInfoActivity against the
 * Store from Members.reset. The tests search by nickname, open the card, follow with a remark,
 * edit the remark, send a message and unfollow. They also cover the refusals for a lapsed session,
 * an unknown member and an empty search, and footer paging of results. setUp keeps the session
 * guid so a test can remove it, and registers the dialog tracker. card waits until the nickname
 * field fills, because the card loads asynchronously.
 */
package wxga.lanroren.cn.me.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;

/** Finding members (FindFriendActivity) and a member's card (FriendInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoActivityTest {
	private Store store;
	/**
	 * The session key from Members.logIn; removing it from the sessions table makes later requests
	 * fail as logged out.
	 */
	private String guid;

	@Before
	public void setUp() {
		store = Members.reset();
		guid = Members.logIn("zhangwei");
		// the app starts it from the manifest: it tells DialogUtil which screen the remark dialog goes on
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
	}

	/**
	 * Clicks search without waiting, so callers poll for the adapter or the empty view.
	 */
	private static FindFriendActivity search(String text) {
		FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
		((EditText) find.findViewById(R.id.edtNR)).setText(text);
		find.findViewById(R.id.imgSearch).performClick();
		return find;
	}

	/**
	 * Only the UID extra is needed, and a filled txtNC shows that the member has loaded.
	 */
	private static FriendInfoActivity card(String uid) {
		Intent intent = new Intent().putExtra("UID", uid);
		FriendInfoActivity card = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
		Reply.until(() -> ((TextView) card.findViewById(R.id.txtNC)).length() > 0);
		return card;
	}

	private static String text(FriendInfoActivity card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/** Types the remark into the input dialog that the remark row opens and confirms it. */
	private static void editRemark(FriendInfoActivity card, String remark) {
		card.findViewById(R.id.relKHBZ).performClick();
		// Takes the latest dialog, so no other dialog may open between the click and this read.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtString)).setText(remark);
		dialog.findViewById(R.id.btnOK).performClick();
	}

	@Test
	public void findsAMemberByNicknameAndOpensTheCard() {
		FindFriendActivity find = search("娜娜");
		ListView list = find.findViewById(R.id.lvFindFriend);
		Reply.until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// A null view is enough for the click; the list starts the card with the member's UID.
		list.performItemClick(null, 0, 0);

		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), next.getComponent().getClassName());
		FriendInfoActivity card = card(next.getStringExtra("UID"));
		assertEquals("娜娜", text(card, R.id.txtKHNC));
		// The member is not followed yet, so follow is shown and unfollow hidden.
		assertEquals(View.VISIBLE, card.findViewById(R.id.btnAddFriend).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.btnDelFriend).getVisibility());
	}

	@Test
	public void followsWithARemarkSendsAMessageAndUnfollows() {
		FriendInfoActivity card = card("lina");
		editRemark(card, "小娜");
		// Before the follow, the remark is only shown on the card; it reaches the service with the
		// follow.
		assertEquals("小娜", text(card, R.id.txtBZ));
		card.findViewById(R.id.btnAddFriend).performClick();
		// A successful follow closes the card with IsRefresh 1 in its result.
		Reply.until(card::isFinishing);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(card).getResultIntent().getIntExtra("IsRefresh", 0));
		assertEquals("小娜", store.table("follows").getAsJsonObject("zhangwei|lina").get("KHBZ").getAsString());

		// A fresh card shows the followed state and puts the remark in place of the nickname.
		card = card("lina");
		assertEquals("已关注", text(card, R.id.txtGZBZ));
		assertEquals("小娜", text(card, R.id.txtKHNC));
		editRemark(card, "娜姐");
		// Editing the remark of a followed member saves it at the service, so the test waits on
		// the stored value.
		Reply.until(() -> store.table("follows").getAsJsonObject("zhangwei|lina").get("KHBZ").getAsString().equals("娜姐"));

		((EditText) card.findViewById(R.id.edtNR)).setText("周末一起跑步");
		card.findViewById(R.id.btnSend).performClick();
		Reply.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the first stored message, the only one this test sends.
		JsonObject message = store.table("messages").entrySet().iterator().next().getValue().getAsJsonObject();
		assertEquals("lina", message.get("to").getAsString());
		assertEquals("周末一起跑步", message.get("TZNR").getAsString());
		// A successful send clears the input.
		assertEquals("", text(card, R.id.edtNR));

		card.findViewById(R.id.btnDelFriend).performClick();
		Reply.until(card::isFinishing);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(store.table("follows").has("zhangwei|lina"));
	}

	@Test
	public void aFollowAfterTheSessionLapsedIsRefused() {
		FriendInfoActivity card = card("lina");
		// Dropping the session after the card has loaded makes only the follow fail; the screen
		// stays open, and the service message is shown after a follow-failed prefix.
		store.table("sessions").remove(guid);
		card.findViewById(R.id.btnAddFriend).performClick();
		Reply.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("关注失败:登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());
	}

	@Test
	public void anUnknownMemberShowsTheServiceMessage() {
		// UID nobody matches no member, so loading the card toasts the service's answer.
		Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("UID", "nobody")).setup();
		Reply.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptySearchIsNotSent() {
		FindFriendActivity find = search("");
		// The empty check happens before any request, so the toast is immediate and no adapter is
		// set.
		assertEquals("请输入昵称或手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ListView) find.findViewById(R.id.lvFindFriend)).getAdapter());
	}

	@Test
	public void aSearchWithoutMatchesShowsTheEmptyView() {
		FindFriendActivity find = search("13300000000");
		Reply.until(() -> find.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		// With no match, the refresh view is hidden and the empty view shown.
		assertEquals(View.GONE, find.findViewById(R.id.FindFriendRV).getVisibility());
	}

	@Test
	public void aPullAtTheFootLoadsTheNextPage() {
		// Twelve members share a nickname prefix; i % 10 keeps each phone number at eleven digits,
		// for example i = 12 gives a final digit of 2.
		for (int i = 1; i <= 12; i++) Members.add("r" + i, "跑友" + i, "1360000000" + (i % 10));
		FindFriendActivity find = search("跑友");
		ListView list = find.findViewById(R.id.lvFindFriend);
		Reply.until(() -> list.getAdapter() != null);
		// The first page holds 10 rows; the footer pull fetches the other 2 and reports that
		// everything is loaded.
		assertEquals(10, list.getAdapter().getCount());
		find.onFooterRefresh(find.findViewById(R.id.FindFriendRV));
		// Idling lets the footer load run if it is posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Reply.until(() -> list.getAdapter().getCount() == 12);
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
	}
}
