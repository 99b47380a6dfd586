/*
 * Checks the points ledger screen and the rules screen against the points records in the Store
 * from Members.reset. It covers the balance, the newest-first ledger loaded ten rows to a page
 * with a footer pull for more, the empty view, the rules list, and the message shown when the
 * session is not valid. Points.add appends an entry for a login. Data arrives asynchronously, so
 * views are read only after Reply.until.
 */
package wxga.lanroren.cn.me.point;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Points;
import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.relation.Members;

@RunWith(RobolectricTestRunner.class)
public class PointsDetailActivityTest {
	private Store store;

	@Before
	public void setUp() {
		store = Members.reset();
		Members.logIn("zhangwei");
	}

	/**
	 * Builds a fresh row view at that position from the adapter and reads one TextView in it.
	 */
	private static String cell(ListView list, int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBalanceAndTheLedgerPageByPage() {
		// Eleven entries of 10 and one of 100 give 11 * 10 + 100 = 210; the other login's entry
		// must not count.
		for (int day = 1; day <= 11; day++) Points.add(store, "zhangwei", "饮食打卡", 10);
		Points.add(store, "zhangwei", "连续打卡", 100);
		Points.add(store, "lina", "运动打卡", 10);
		PointsDetailActivity activity = Robolectric.buildActivity(PointsDetailActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lvPointsDetail);
		TextView balance = activity.findViewById(R.id.txtRemainingPoints);
		Reply.until(() -> list.getAdapter() != null && balance.length() > 0);
		assertEquals("210", balance.getText().toString());
		// The first page holds 10 of the 12 entries, newest first, so row 0 is the 100 entry with
		// balance 210.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("连续打卡", cell(list, 0, R.id.txtTradingItems));
		assertEquals("100", cell(list, 0, R.id.txtRevenueExpenditure));
		assertEquals("210", cell(list, 0, R.id.txtBalance));

		// Calls the footer refresh handler as a pull at the foot would; it loads the last 2
		// entries, the oldest with a running balance of 10, and toasts that everything is loaded.
		activity.onFooterRefresh(activity.findViewById(R.id.PointsDetailRefreshView));
		Reply.until(() -> list.getAdapter().getCount() == 12);
		assertEquals("10", cell(list, 11, R.id.txtBalance));
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyLedgerShowsTheEmptyView() {
		PointsDetailActivity activity = Robolectric.buildActivity(PointsDetailActivity.class).setup().get();
		TextView balance = activity.findViewById(R.id.txtRemainingPoints);
		// The balance still shows 0 when there are no entries, so waiting on its length as well as
		// the empty view is enough.
		Reply.until(() -> activity.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE && balance.length() > 0);
		assertEquals("0", balance.getText().toString());
	}

	@Test
	public void theRulesScreenListsTheServiceRules() {
		PointsDetailActivity activity = Robolectric.buildActivity(PointsDetailActivity.class).setup().get();
		activity.findViewById(R.id.txtPointsrule).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		PointsRuleActivity rules = Robolectric.buildActivity(PointsRuleActivity.class, next).setup().get();
		ListView list = rules.findViewById(R.id.lvPointsRule);
		Reply.until(() -> list.getAdapter() != null);
		// Each rule in the Store gives one row, and row numbers show as index plus 1 followed by
		// 、.
		assertEquals(store.table("pointRules").size(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1、", ((TextView) row.findViewById(R.id.txtRuleRowID)).getText().toString());
		assertEquals("每日打卡", ((TextView) row.findViewById(R.id.txtGZMC)).getText().toString());
	}

	@Test
	public void aLapsedSessionShowsTheServiceMessage() {
		// Logging in as nobody leaves no valid session, so the rules request fails with the
		// service's message.
		Members.logIn("nobody");
		Robolectric.buildActivity(PointsRuleActivity.class).setup();
		Reply.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
