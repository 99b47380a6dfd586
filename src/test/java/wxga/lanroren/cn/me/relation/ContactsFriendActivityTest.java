/*
 * Tests matching phone contacts against members in ContactsFriendActivity. PhoneContacts answers
 * the contacts query from the static contacts array, which each test fills before opening the
 * screen. The screen asks to upload contacts, matches their numbers at the service and lets the
 * member follow the matches. The Store from Members.reset holds members, sessions and follows; the
 * tests read it to check the outcome, or empty its sessions to force a failed match.
 */
package wxga.lanroren.cn.me.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsFriendActivityTest {
	/** The phone's contacts: name and number a row. */
	static String[][] contacts;
	/**
	 * Read to check the follows written, and emptied of sessions to force a failure.
	 */
	private Store store;

	/** The contacts provider of the phone, answering the phone-number query. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
			for (String[] contact : contacts) cursor.addRow(contact);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		store = Members.reset();
		// Adds a member whose number matches a contact below; the follow check later finds this
		// member under t_wang.
		Members.add("wang", "芳芳", "13700000003");
		Members.logIn("zhangwei");
		// Registers PhoneContacts under the contacts authority, so the screen's query reaches it.
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
	}

	/** Opens the screen, agrees to the contacts upload and waits for the matches. */
	private static ContactsFriendActivity open() {
		ContactsFriendActivity activity = Robolectric.buildActivity(ContactsFriendActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView title = activity.findViewById(R.id.txtTitle);
		// The title gains a bracketed count once matches arrive, so waiting for the full-width
		// bracket waits for the match.
		Reply.until(() -> title.getText().toString().contains("（"));
		return activity;
	}

	@Test
	public void matchesContactsWithMembersAndFollowsTheChosen() {
		// Spaced, dashed and +86-prefixed numbers must still match; two of the four contacts are
		// members, and the other two are not.
		contacts = new String[][] {{"李娜", "139 0000 0002"}, {"陌生人", "13700000009"}, {"芳 & 王", "+86 137-0000-0003"},
				{"单位", "010-12345678"}};
		ContactsFriendActivity activity = open();
		ListView list = activity.findViewById(R.id.lvContacts);
		assertEquals("通讯录好友（2）", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		// The row joins the name and the number as the contact stores it with a full-width space,
		// the number left unformatted.
		assertEquals("李娜　139 0000 0002", ((TextView) row.findViewById(R.id.txtLXXM)).getText().toString());

		// Tapping one row selects it (count 1), and select-all then selects both (count 2).
		list.performItemClick(row, 0, 0);
		Button add = activity.findViewById(R.id.btnAddFriend);
		assertEquals("关注好友(1)", add.getText().toString());
		activity.findViewById(R.id.btnSelect).performClick();
		assertEquals("关注好友(2)", add.getText().toString());
		add.performClick();
		Reply.until(activity::isFinishing);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("IsRefresh", 0));
		// Each follow stores the contact's name as its remark, with & kept unchanged.
		assertEquals("李娜", store.table("follows").getAsJsonObject("zhangwei|lina").get("KHBZ").getAsString());
		assertEquals("芳 & 王", store.table("follows").getAsJsonObject("zhangwei|t_wang").get("KHBZ").getAsString());
	}

	@Test
	public void aFailedMatchLeavesTheListInStepWithItsRows() {
		contacts = new String[][] {{"李娜", "13900000002"}};
		ContactsFriendActivity activity = Robolectric.buildActivity(ContactsFriendActivity.class).setup().get();
		// Removing every session after the screen opens but before the upload is agreed makes the
		// match request fail; keys come from a copy because removing while iterating the table's
		// own key set would throw ConcurrentModificationException.
		for (String guid : store.table("sessions").deepCopy().keySet()) store.table("sessions").remove(guid);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Reply.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("匹配失败"));
		ListView list = activity.findViewById(R.id.lvContacts);
		// After the failure the adapter and the list report the same count, so the list stays in
		// step with its rows.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void contactsWithoutMembersShowTheEmptyView() {
		// Neither contact yields a match, so the empty view shows, select-all is disabled and no
		// follow is written.
		contacts = new String[][] {{"陌生人", "13700000009"}, {"张伟", "13800000001"}};
		ContactsFriendActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
		assertFalse(activity.findViewById(R.id.btnSelect).isEnabled());
		assertTrue(store.table("follows").entrySet().isEmpty());
	}
}
