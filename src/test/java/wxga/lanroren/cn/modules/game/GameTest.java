package wxga.lanroren.cn.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.modules.game.Games.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Points;
import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.relation.Members;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Store store;

	@Before
	public void setUp() {
		// The counters are cleared as well, so the first game created in a test gets id 1, which
		// the header's "ID:1" check relies on.
		store = reset();
	}

	/**
	 * Intent for the screens reached from the hub; they need bOrgFlag.
	 */
	private static Intent hub() {
		return new Intent().putExtra("bOrgFlag", false);
	}

	@Test
	public void createdGameAppearsInMyGamesWithItsDetails() {
		GameCreatActivity create = open(GameCreatActivity.class, new Intent().putExtra("isMyGame", true)
				.putExtra("bOrgFlag", false).putExtra("bGPBZ", false));
		input(create, R.id.relBSMC, "周末万步走");
		((TextView) create.findViewById(R.id.txtOriginatorCollateral)).setText("20");
		((TextView) create.findViewById(R.id.txtParticipantCollateral)).setText("5");
		// Funds zhangwei before creating. The balance drops from 100 to 75, which is the 20
		// originator plus 5 participant collateral.
		Points.add(store, "zhangwei", "充值", 100);
		// Creating first shows a confirmation AlertDialog; only its positive button submits the
		// game.
		create.findViewById(R.id.btnCreatGame).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// On success the create screen finishes itself.
		Reply.until(create::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(75, Points.balance(store, "zhangwei"));

		GameCompanyActivity hub = open(GameCompanyActivity.class, hub());
		RecyclerView list = hub.findViewById(R.id.recyclerview);
		// Position 0 is the header, so the first game is at 1.
		View row = row(list, 1);
		assertEquals("周末万步走", text(row, R.id.tvGameName));
		// The creator is the one entrant. A limit of 0, since none was picked, shows as 无限制.
		assertEquals("人数：1/无限制", text(row, R.id.tvPeopleNum));
		// Without dates being picked, the game runs from tomorrow through day 7.
		assertEquals(day(1) + "至" + day(7), text(row, R.id.tvGameDate));
		row.findViewById(R.id.llGame).performClick();

		GamePalyActivity game = next(hub, GamePalyActivity.class);
		assertEquals("周末万步走", text(game, R.id.txtTitle));
		View header = row(game.findViewById(R.id.recyclerview), 1);
		assertEquals("ID:1", text(header, R.id.tvBSID));
		assertEquals("类别：公开赛", text(header, R.id.tvBSLX));
		assertEquals("项目：步数", text(header, R.id.tvBSXM));
		// The game starts tomorrow, so its status is a countdown.
		assertTrue(text(header, R.id.tvSJSM).startsWith("状态：距开始"));
		assertEquals("奖励：总25积分（发起人20,参加人5/人）", text(header, R.id.tvReward));
		ImageView code = header.findViewById(R.id.ivCode);
		assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
		// The creator gets the invite button and no exit button.
		assertEquals(View.VISIBLE, game.findViewById(R.id.btnInvite).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.btnExit).getVisibility());
	}

	@Test
	public void aLimitOf200PickedOnTheWheelIsKept() {
		GameCreatActivity create = open(GameCreatActivity.class, new Intent().putExtra("isMyGame", true)
				.putExtra("bOrgFlag", false).putExtra("bGPBZ", false));
		input(create, R.id.relBSMC, "周末万步走");
		create.findViewById(R.id.llUserLimit).performClick();
		((WheelView) dialog(create).findViewById(R.id.wheelString)).setCurrentItem(11);
		dialog(create).findViewById(R.id.btnOK).performClick();
		create.findViewById(R.id.btnCreatGame).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Reply.until(create::isFinishing);
		GameCompanyActivity hub = open(GameCompanyActivity.class, hub());
		assertEquals("人数：1/200", text(row(hub.findViewById(R.id.recyclerview), 1), R.id.tvPeopleNum));
	}

	@Test
	public void theHubsMenuOpensMyGames() throws Exception {
		// gpid 0 makes this a personal game lasting 7 days.
		game("zhangwei", "周末万步走", 0, 7);
		GameCompanyActivity hub = open(GameCompanyActivity.class, hub());
		hub.findViewById(R.id.imgOpe).performClick();
		// The hub's menu is a PopupWindow, reached through the application shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llMyGame).performClick();
		GameActivity mine = next(hub, GameActivity.class);
		RecyclerView list = mine.findViewById(R.id.recyclerview);
		assertEquals(1, count(list));
		assertEquals("周末万步走", text(row(list, 1), R.id.tvGameName));
	}

	@Test
	public void teamGameIsCreatedWithOneOfMyGroups() throws Exception {
		// The returned id is used to check the game-to-group link later.
		int mine = group("zhangwei", "晨跑团", false);
		group("lina", "夜跑团", false);
		GameCompanyCreateActivity pick = open(GameCompanyCreateActivity.class, hub());
		RecyclerView list = pick.findViewById(R.id.recyclerview);
		// Only the member's own group is offered; lina's group is left out.
		assertEquals(1, count(list));
		assertEquals("晨跑团", text(row(list, 1), R.id.tvName));
		row(list, 1).findViewById(R.id.llGame).performClick();
		pick.findViewById(R.id.btnCreatGame).performClick();

		GameCreatActivity create = next(pick, GameCreatActivity.class);
		// A team game shows its own form, whose name row is relBSMCs.
		assertEquals(View.VISIBLE, create.findViewById(R.id.svRunGame).getVisibility());
		input(create, R.id.relBSMCs, "跑团挑战赛");
		create.findViewById(R.id.btnCreatGame).performClick();
		Reply.until(create::isFinishing);
		// The link key is "game|group", and this is game 1.
		assertTrue(store.table("gameGroups").has("1|" + mine));

		GameCompanyActivity hub = open(GameCompanyActivity.class, hub());
		// rbRunGame switches the hub to team games.
		hub.findViewById(R.id.rbRunGame).performClick();
		View row = row(hub.findViewById(R.id.recyclerview), 1);
		assertEquals("跑团挑战赛", text(row, R.id.tvGameName));
		// For team games the row counts groups instead of people.
		assertEquals("团数：1/无限制", text(row, R.id.tvPeopleNum));
	}

	@Test
	public void findJoinAndQuitAGame() throws Exception {
		int id = game("lina", "百日行", 0, 10);
		game("lina", "别的比赛", 0, 10);
		GameJoinActivity find = open(GameJoinActivity.class, new Intent().putExtra("isMyGame", true).putExtra("bOrgFlag", false));
		RecyclerView list = find.findViewById(R.id.recyclerview);
		// Both of lina's games are listed before searching.
		assertEquals(2, count(list));
		((TextView) find.findViewById(R.id.edtID)).setText("百日");
		find.findViewById(R.id.imgSearch).performClick();
		// The search shows a loading dialog; waiting for it to close makes the narrowed count
		// reliable.
		loaded(find);
		assertEquals(1, count(list));
		row(list, 1).findViewById(R.id.rlGame).performClick();

		GamePalyActivity game = next(find, GamePalyActivity.class);
		game.findViewById(R.id.btnJoinGame).performClick();
		Reply.until(game::isFinishing);
		assertEquals("参赛成功", ShadowToast.getTextOfLatestToast());
		assertTrue(store.table("gamePlayers").has(id + "|zhangwei"));

		// The game is reopened with bGameActivity to see the joined state and the exit button.
		game = open(GamePalyActivity.class, new Intent().putExtra("iBSID", id).putExtra("isMyGame", true)
				.putExtra("bGameActivity", true));
		// Two entrants: lina as creator and zhangwei.
		assertEquals("人数：2/无限制", text(row(game.findViewById(R.id.recyclerview), 1), R.id.tvCJRS));
		assertEquals("大伟", text(row(game.findViewById(R.id.recyclerview), 2), R.id.tvGameName));
		game.findViewById(R.id.btnExit).performClick();
		Reply.until(game::isFinishing);
		assertEquals("退赛成功", ShadowToast.getTextOfLatestToast());
		assertFalse(store.table("gamePlayers").has(id + "|zhangwei"));
	}

	@Test
	public void joinTeamGameThroughAGroupInIt() throws Exception {
		Members.add("wang", "芳芳", "13700000003");
		// lina's group admits members directly; t_wang's needs approval.
		int open = group("lina", "夜跑团", false), strict = group("t_wang", "审核团", true);
		int id = game("lina", "团队赛", open, 5);
		// t_wang enters the approval group into the game, so the game has two groups to choose
		// from.
		as("t_wang", "method=3108&guid=GUID&iBSID=" + id + "&iGPID=" + strict);
		GamePalyActivity game = open(GamePalyActivity.class, new Intent().putExtra("iBSID", id).putExtra("isMyGame", false));
		game.findViewById(R.id.btnJoinGame).performClick();
		// The first option of the join dialog leads to choosing a group.
		dialog(game).findViewById(R.id.tvJoinGame1).performClick();

		GameCompanyGJoinActivity groups = next(game, GameCompanyGJoinActivity.class);
		RecyclerView list = groups.findViewById(R.id.recyclerview);
		assertEquals(2, count(list));
		row(list, 1).findViewById(R.id.llGame).performClick();
		groups.findViewById(R.id.btnJionGame).performClick();
		Reply.until(groups::isFinishing);
		assertEquals("参赛成功", ShadowToast.getTextOfLatestToast());
		// The screen returns IsRefresh so the caller reloads.
		assertTrue(shadowOf(groups).getResultIntent().getBooleanExtra("IsRefresh", false));
		// The open group makes zhangwei a member at once.
		assertEquals("member", store.table("groupMembers").getAsJsonObject(open + "|zhangwei").get("state").getAsString());

		groups = open(GameCompanyGJoinActivity.class, new Intent().putExtra("iBSID", id));
		row(list = groups.findViewById(R.id.recyclerview), 2).findViewById(R.id.llGame).performClick();
		groups.findViewById(R.id.btnJionGame).performClick();
		Reply.until(groups::isFinishing);
		assertEquals("申请成功，等待团长审批", ShadowToast.getTextOfLatestToast());
		// The approval group leaves zhangwei at the "join" state until approved.
		assertEquals("join", store.table("groupMembers").getAsJsonObject(strict + "|zhangwei").get("state").getAsString());
	}

	@Test
	public void invitedFriendFindsTheGameAmongHers() throws Exception {
		// Mutual follows make lina a friend who can be invited.
		Members.follow("zhangwei", "lina", "");
		Members.follow("lina", "zhangwei", "");
		int id = game("zhangwei", "邀请赛", 0, 3);
		GameInviteActivity invite = open(GameInviteActivity.class, new Intent().putExtra("iBSID", id).putExtra("isMyGame", true));
		ListView list = invite.findViewById(R.id.lvRFGame);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("娜娜", text(row, R.id.tvName));
		list.performItemClick(row, 0, 0);
		invite.findViewById(R.id.btnSendInvite).performClick();
		Reply.until(invite::isFinishing);
		assertEquals("邀请发送成功，等待好友加入", ShadowToast.getTextOfLatestToast());
		// As lina, method 3101 lists her games; the invite makes this game her first.
		assertEquals("邀请赛", as("lina", "method=3101&guid=GUID&bOrgFlag=false&bGPBZ=false")
				.getJSONArray("Value").getJSONObject(0).getString("BSMC"));
	}

	@Test
	public void groupsInvitedToATeamGame() throws Exception {
		int mine = group("zhangwei", "晨跑团", false), hers = group("lina", "夜跑团", false);
		int id = game("zhangwei", "团队赛", mine, 3);
		GameInviteActivity invite = open(GameInviteActivity.class, new Intent().putExtra("iBSID", id).putExtra("isMyGame", false));
		ListView list = invite.findViewById(R.id.lvRFGame);
		// Only the other group is offered, not the inviter's own.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("夜跑团", text(row, R.id.tvName));
		list.performItemClick(row, 0, 0);
		invite.findViewById(R.id.btnSendInvite).performClick();
		Reply.until(invite::isFinishing);
		// The invitee part of the key is "#" followed by the group id.
		assertTrue(store.table("gameInvites").has(id + "|#" + hers));
	}

	@Test
	public void rankingAndShareCardFollowTheStepsOfTheGameDays() throws Exception {
		int id = game("lina", "万步赛", 0, 3);
		// zhangwei enters the personal game without a group.
		as("zhangwei", "method=3108&guid=GUID&iBSID=" + id);
		steps(store, "zhangwei", 0, 8000);
		steps(store, "lina", 0, 12000);
		// lina's 30000 steps from yesterday fall before the game's start, so her total stays 12000
		// and she ranks first over zhangwei's 8000.
		steps(store, "lina", -1, 30000);
		GameRankingActivity ranking = open(GameRankingActivity.class, new Intent().putExtra("iBSID", id).putExtra("isMyGame", true));
		RecyclerView list = ranking.findViewById(R.id.recyclerview);
		assertEquals("娜娜", text(row(list, 1), R.id.tvGameName));
		assertEquals("总步数：12000步", text(row(list, 1), R.id.tvTotalStep));
		assertEquals("8000", text(row(list, 2), R.id.tvJRBS));

		GamePalyActivity game = open(GamePalyActivity.class, new Intent().putExtra("iBSID", id).putExtra("isMyGame", true));
		// Tapping the content opens the share card.
		game.findViewById(R.id.txtContent).performClick();
		GamePalyShareActivity share = next(game, GamePalyShareActivity.class);
		assertEquals("8000", text(share, R.id.tvJRBS));
		assertEquals("总步数   8000", text(share, R.id.tvBSDF));
		// Two entrants: lina and zhangwei.
		assertEquals("2人参加了比赛", text(share, R.id.tvCJRS));
		assertEquals("娜娜", text(share, R.id.tvGameName2));
		assertEquals(View.VISIBLE, share.findViewById(R.id.imgRanking2).getVisibility());
	}

	@Test
	public void commentsRefuseAnEmptyOneAndShowTheNewestFirst() throws Exception {
		int id = game("lina", "万步赛", 0, 3);
		// One comment exists before the screen opens.
		as("lina", "method=3116&guid=GUID&iBSID=" + id + "&sPLNR=加油");
		GameCommentActivity comments = open(GameCommentActivity.class, new Intent().putExtra("iBSID", id));
		comments.findViewById(R.id.btnConsult).performClick();
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
		// The empty send stored nothing.
		assertEquals(1, store.table("gameComments").size());

		((TextView) comments.findViewById(R.id.etContent)).setText("一起走");
		shadowOf(comments).setCurrentFocus(comments.findViewById(R.id.etContent));
		comments.findViewById(R.id.btnConsult).performClick();
		ListView list = comments.findViewById(R.id.lvRFGame);
		// The new comment comes first in the list.
		Reply.until(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("一起走", text(row, R.id.tvReply));
		assertEquals("大伟", text(row, R.id.tvName));
	}

	@Test
	public void historyListsFinishedGamesOfBothKinds() throws Exception {
		int mine = group("zhangwei", "晨跑团", false);
		// Two games are moved into the past below; "进行中" stays current and must not appear in
		// history.
		int done = game("zhangwei", "上月赛", 0, 3), team = game("zhangwei", "团队老赛", mine, 3);
		game("zhangwei", "进行中", 0, 3);
		for (int id : new int[] {done, team}) {
			// Moving the start 30 days back and the end 20 days back makes the game finished.
			store.table("games").getAsJsonObject(String.valueOf(id)).addProperty("KSRQ", day(-30));
			store.table("games").getAsJsonObject(String.valueOf(id)).addProperty("JSRQ", day(-20));
		}
		GameCompanyHistoryActivity history = open(GameCompanyHistoryActivity.class, hub());
		RecyclerView list = history.findViewById(R.id.recyclerview);
		// The default tab lists only personal games; the team game appears under rbRunGame.
		assertEquals(1, count(list));
		assertEquals("上月赛", text(row(list, 1), R.id.tvGameName));
		history.findViewById(R.id.rbRunGame).performClick();
		assertEquals("团队老赛", text(row(list, 1), R.id.tvGameName));
		row(list, 1).findViewById(R.id.rlHistory).performClick();
		GamePalyActivity game = next(history, GamePalyActivity.class);
		assertEquals("状态：已结束", text(row(game.findViewById(R.id.recyclerview), 1), R.id.tvSJSM));
		// A finished game offers comments and no joining.
		assertEquals(View.VISIBLE, game.findViewById(R.id.btnComment).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.btnJoinGame).getVisibility());
	}

	@Test
	public void myHistoryShowsEachGamesDatesAndMarksMine() throws Exception {
		int id = game("zhangwei", "上月赛", 0, 3);
		store.table("games").getAsJsonObject(String.valueOf(id)).addProperty("KSRQ", day(-30));
		store.table("games").getAsJsonObject(String.valueOf(id)).addProperty("JSRQ", day(-20));
		View row = row(open(GameHistoryActivity.class, new Intent()).findViewById(R.id.recyclerview), 1);
		// Dates show with "/" separators and are joined by "-".
		assertEquals(day(-30).replace("-", "/") + "-" + day(-20).replace("-", "/"), text(row, R.id.tvGameDate));
		// Games the member created carry the 我创建的 mark.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvCreateGame).getVisibility());
		assertEquals("我创建的", text(row, R.id.tvCreateGame));
	}

	@Test
	public void createRefusesAMissingNameAndAnEndBeforeTheStart() {
		GameCreatActivity create = open(GameCreatActivity.class, new Intent().putExtra("isMyGame", true));
		// The name check comes before any date check.
		create.findViewById(R.id.btnCreatGame).performClick();
		assertEquals("比赛名称不能为空", ShadowToast.getTextOfLatestToast());
		input(create, R.id.relBSMC, "周末万步走");
		((TextView) create.findViewById(R.id.txtEndDate)).setText(day(0));
		// The start defaults to tomorrow, so an end of today is earlier and is refused.
		create.findViewById(R.id.btnCreatGame).performClick();
		assertEquals("结束日期应晚于开始日期！", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.txtEndDate)).setText(day(3));
		((TextView) create.findViewById(R.id.txtOriginatorCollateral)).setText("20");
		create.findViewById(R.id.btnCreatGame).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After reset zhangwei has no points, so a 20-point collateral fails at the service.
		Reply.until(() -> "积分不足，需要20积分".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
		// The failed creation leaves no game behind.
		assertEquals(0, store.table("games").size());
	}

	@Test
	public void aFullGameTurnsAPlayerAway() throws Exception {
		int id = game("lina", "小赛", 0, 3);
		// A limit of 1 is already filled by the creator, lina.
		store.table("games").getAsJsonObject("" + id).addProperty("RSXZ", 1);
		GamePalyActivity game = open(GamePalyActivity.class, new Intent().putExtra("iBSID", id).putExtra("isMyGame", true));
		assertEquals("人数：1/1", text(row(game.findViewById(R.id.recyclerview), 1), R.id.tvCJRS));
		game.findViewById(R.id.btnJoinGame).performClick();
		// The join request shows a loading dialog; the toast is read once it closes.
		loaded(game);
		assertEquals("参赛人数已满", ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());
		assertFalse(store.table("gamePlayers").has(id + "|zhangwei"));
	}
}
