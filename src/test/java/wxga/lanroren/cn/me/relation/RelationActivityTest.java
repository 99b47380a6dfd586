package wxga.lanroren.cn.me.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import wxga.lanroren.cn.adapter.RelationAdapter;

@RunWith(RobolectricTestRunner.class)
public class RelationActivityTest {
	private Store store;

	@Before
	public void setUp() {
		store = Members.reset();
		Members.add("wang", "芳芳", "13700000003");
		Members.add("zhao", "雷子", "13700000004");
		// The remark on zhangwei's link to lina is what the friend row shows, so the first tab
		// reads "李老师" rather than a nickname.
		Members.follow("zhangwei", "lina", "李老师");
		// The reverse link makes the pair mutual; after the delete, this link must still exist.
		Members.follow("lina", "zhangwei", "");
		Members.follow("zhangwei", "t_wang", "");
		Members.follow("t_zhao", "zhangwei", "");
		Members.logIn("zhangwei");
	}

	/**
	 * Builds a fresh row through the adapter with no recycled view, so the text can be read
	 * without laying out the list.
	 */
	private static String name(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.txtKHNC)).getText().toString();
	}

	/** The list of the pager's page: 0 friends, 1 following, 2 fans. */
	private static ListView list(RelationActivity activity, int page) {
		ViewPager pager = activity.findViewById(R.id.vPager);
		// mListViews is indexed by page, and each page holds its own lvFriends list.
		return ((RelationAdapter) pager.getAdapter()).mListViews.get(page).findViewById(R.id.lvFriends);
	}

	@Test
	public void listsFriendsFollowingAndFansAndDeletesAFriend() {
		RelationActivity activity = Robolectric.buildActivity(RelationActivity.class).setup().get();
		TextView friendTab = activity.findViewById(R.id.txtFriend);
		// The lists load asynchronously, so the test polls until the tab title carries the count.
		Reply.until(() -> friendTab.getText().toString().equals("好友(1)"));
		assertEquals("李老师", name(list(activity, 0), 0));

		activity.findViewById(R.id.txtAttention).performClick();
		Reply.until(() -> ((TextView) activity.findViewById(R.id.txtAttention)).getText().toString().equals("关注(1)"));
		assertEquals("芳芳", name(list(activity, 1), 0));

		activity.findViewById(R.id.txtFans).performClick();
		Reply.until(() -> ((TextView) activity.findViewById(R.id.txtFans)).getText().toString().equals("粉丝(1)"));
		assertEquals("雷子", name(list(activity, 2), 0));

		activity.findViewById(R.id.txtFriend).performClick();
		// After the tab click the adapter may not be set yet, so the null check comes before the
		// count.
		Reply.until(() -> list(activity, 0).getAdapter() != null && list(activity, 0).getAdapter().getCount() == 1);
		ListView list = list(activity, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgDelFriend).performClick();
		Reply.until(() -> ShadowAlertDialog.getLatestDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list captured above is polled, so a count of 0 means this same list's adapter was
		// refreshed after the confirmation.
		Reply.until(() -> list.getAdapter().getCount() == 0);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		// Only zhangwei's outgoing link is removed; lina still follows him.
		assertFalse(store.table("follows").has("zhangwei|lina"));
		assertTrue(store.table("follows").has("lina|zhangwei"));
	}

	@Test
	public void aLapsedSessionShowsTheLoadError() {
		// This second logIn overwrites the guid in the preferences, so the screen sends the
		// session for "nobody".
		Members.logIn("nobody");
		Robolectric.buildActivity(RelationActivity.class).setup();
		Reply.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("加载失败:登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
