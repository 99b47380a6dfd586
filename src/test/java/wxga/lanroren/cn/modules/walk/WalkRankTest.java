/*
 * Checks today's ranking and the overall ranking, likes and member cards against steps seeded for
 * three members. setUp logs one member in, adds a third member, makes the logged-in member follow
 * one other, and records today's steps for all three. It also adds an older day for one member,
 * which only the overall ranking counts. Rankings are fragments told apart by their TJXM argument
 * and found with page. Rows are built from the list adapters with row, and texts are read with
 * text.
 */
package wxga.lanroren.cn.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.relation.FriendInfoActivity;
import wxga.lanroren.cn.me.relation.Members;

/** Today's ranking (WalkTodayRankActivity) and the overall one (WalkRankActivity): 3124 and likes (3129). */
@RunWith(RobolectricTestRunner.class)
public class WalkRankTest {
	private Store store;
	/**
	 * Today's date in the yyyy-MM-dd form the helper takes, computed when the test instance is
	 * built, so the seeded steps fall on the day the today ranking reads.
	 */
	private String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() {
		store = Walkers.reset();
		Members.logIn("zhangwei");
		Members.add("wang", "小王", "13700000003");
		Members.follow("zhangwei", "lina", "");
		Walkers.steps("zhangwei", today, 8000, 5600, 250, 60);
		Walkers.steps("lina", today, 12000, 8400, 380, 90);
		Walkers.steps("t_wang", today, 5000, 3500, 160, 40);
		// Only the overall ranking adds this day. The third member's 5000 + 20000 steps make
		// 25000, and 3500 + 14000 distance makes 17.5 km, which puts that member first in both.
		Walkers.steps("t_wang", "2018-05-01", 20000, 14000, 600, 150);
	}

	/** The view of the first page of that type whose argument TJXM is the item. */
	public static View page(FragmentActivity a, Class<?> type, int item) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Every fragment of the given type must have arguments, or the TJXM lookup throws
			// before a match is reached.
			if (type.isInstance(f) && f.getArguments().getInt("TJXM") == item) return f.getView();
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + item);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view for the position on each call, so texts read after an update
		// reflect the adapter's current data, and clicks go to that new row's views.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysRankingLikesAndOpensAMembersCard() {
		WalkTodayRankActivity a = Robolectric.buildActivity(WalkTodayRankActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = page(a, WalkTodayRankFragment.class, 1).findViewById(R.id.lvTodayRank);
		// Item 1 ranks today's steps as 12000, 8000 and 5000, in that order.
		Reply.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("娜娜", text(row(list, 0), R.id.txtItemKHNC));
		assertEquals("12000", text(row(list, 0), R.id.txtItemPMSJ));
		assertEquals("大伟", text(row(list, 1), R.id.txtItemKHNC));
		assertEquals("小王", text(row(list, 2), R.id.txtItemKHNC));
		assertEquals("0", text(row(list, 0), R.id.txtGoodCount));

		row(list, 0).findViewById(R.id.lineGood).performClick();
		Reply.until(() -> "1".equals(text(row(list, 0), R.id.txtGoodCount)));
		assertEquals(1, store.table("likes").size());

		// Item 13 lists the same three members, none of whom has runs, so the first row reads 0.0.
		ListView runs = page(a, WalkTodayRankFragment.class, 13).findViewById(R.id.lvTodayRank);
		Reply.until(() -> runs.getAdapter().getCount() == 3);
		assertEquals("0.0", text(row(runs, 0), R.id.txtItemPMSJ));

		// Clicking the logged-in member's own row starts nothing, while another member's row opens
		// that member's card with their login as UID.
		list.performItemClick(row(list, 1), 1, 0);    // my own row opens nothing
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(row(list, 0), 0, 0);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("lina", card.getStringExtra("UID"));
	}

	@Test
	public void overallRankingAmongAllOrFriendsByItem() {
		WalkTodayRankActivity today = Robolectric.buildActivity(WalkTodayRankActivity.class).setup().get();
		// tvOpe on today's ranking starts the overall ranking, and the intent it started builds
		// the next screen.
		today.findViewById(R.id.tvOpe).performClick();
		Intent next = shadowOf(today).getNextStartedActivity();
		WalkRankActivity a = Robolectric.buildActivity(WalkRankActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View steps = page(a, WalkRankFragment.class, 1);
		ListView all = steps.findViewById(R.id.lvWalkRank);
		Reply.until(() -> all.getAdapter().getCount() == 3);
		assertEquals("小王", text(row(all, 0), R.id.txtItemKHNC));
		assertEquals("25000", text(row(all, 0), R.id.txtItemPMSJ));

		steps.findViewById(R.id.btnTJXM3).performClick();      // by distance
		Reply.until(() -> all.getAdapter().getCount() == 3 && "17.5".equals(text(row(all, 0), R.id.txtItemPMSJ)));
		assertEquals("公里", text(row(all, 0), R.id.txtItemUnit));

		// The friends list holds only followed members, here one, and shows it in its own list,
		// which is made visible.
		steps.findViewById(R.id.btnRangFriend).performClick();  // among those I follow
		ListView friends = steps.findViewById(R.id.lvFriendRank);
		Reply.until(() -> friends.getAdapter().getCount() == 1);
		assertEquals("娜娜", text(row(friends, 0), R.id.txtItemKHNC));
		assertEquals(View.VISIBLE, steps.findViewById(R.id.llFriendRank).getVisibility());

		// a like and its withdrawal
		row(friends, 0).findViewById(R.id.lineGood).performClick();
		Reply.until(() -> "1".equals(text(row(friends, 0), R.id.txtGoodCount)));
		// A second tap on the same row withdraws the like, which leaves the likes table empty.
		row(friends, 0).findViewById(R.id.lineGood).performClick();
		Reply.until(() -> "0".equals(text(row(friends, 0), R.id.txtGoodCount)));
		assertEquals(0, store.table("likes").size());

		friends.performItemClick(row(friends, 0), 0, 0);
		assertEquals("lina", shadowOf(a).getNextStartedActivity().getStringExtra("UID"));
	}

	@Test
	public void aLikeOfAMemberWhoLeftIsRefused() {
		WalkTodayRankActivity a = Robolectric.buildActivity(WalkTodayRankActivity.class).setup().get();
		ListView list = page(a, WalkTodayRankFragment.class, 1).findViewById(R.id.lvTodayRank);
		Reply.until(() -> list.getAdapter().getCount() == 3);
		// The row is built while the member still exists. Removing the account afterwards makes
		// the service refuse the like, and no like is stored.
		View wang = row(list, 2);
		store.table("accounts").remove("t_wang");
		wang.findViewById(R.id.lineGood).performClick();
		Reply.until(() -> "没有该用户".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, store.table("likes").size());
	}
}
