/*
 * Drives the running-group screens end to end under Robolectric, against a store that setUp resets
 * before each test, so every test builds its own groups and memberships. Each test opens
 * activities with intents and clicks views. It waits with Reply.until or loaded for replies that
 * come later, then checks toasts, list rows and the groupMembers, groups and groupPosts tables
 * directly. The tests cover creating a group, finding and joining one, leaving, owner approval,
 * editing and removal, invitations with posts, and a member limit. Membership is read back through
 * state, which returns null once a login has no row in a group.
 */
package wxga.lanroren.cn.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.modules.game.Games.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.me.relation.Members;
import wxga.lanroren.cn.modules.walk.WalkRankTest;
import wxga.lanroren.cn.modules.walk.WalkTodayRankActivity;
import wxga.lanroren.cn.modules.walk.WalkTodayRankFragment;

@RunWith(RobolectricTestRunner.class)
public class RGameTest {
	/**
	 * The store that reset returns; tests read its tables to check what the screens saved, and one
	 * test writes to it to change a group.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = reset();
	}

	/**
	 * Membership rows are keyed by group id and login joined by a bar, so group 4 and login x give
	 * "4|x". The state field comes back as text ("join", "member" and "leave" appear in these
	 * tests). Null means there is no row at all, which the tests expect for a member who left, was
	 * removed or was refused.
	 */
	private String state(int gpid, String login) {
		return store.table("groupMembers").has(gpid + "|" + login)
				? store.table("groupMembers").getAsJsonObject(gpid + "|" + login).get("state").getAsString() : null;
	}

	/**
	 * The home page takes the group id from the iGPID extra.
	 */
	private static RGameHomePageActivity home(int gpid) {
		return open(RGameHomePageActivity.class, new Intent().putExtra("iGPID", gpid));
	}

	@Test
	public void theGroupsRankingListsItsMembers() throws Exception {
		int gpid = group("zhangwei", "晨跑团", false);
		as("lina", "method=3228&guid=GUID&iGPID=" + gpid);
		// Three logins get step counts, but the ranking is expected to hold two rows, so the
		// 20000-step login, which sent no request for this group, must not appear. Rows run by
		// steps, so 12000 comes before 8000.
		steps(store, "zhangwei", 0, 8000);
		steps(store, "lina", 0, 12000);
		steps(store, "t_wang", 0, 20000);
		RGameHomePageActivity home = home(gpid);
		home.findViewById(R.id.btnRank).performClick();
		// The rank button starts another activity rather than showing the ranking in place; its
		// intent must carry the group id as GPID, and the test builds the ranking page from that
		// intent.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(gpid, started.getIntExtra("GPID", 0));
		WalkTodayRankActivity rank = open(WalkTodayRankActivity.class, started);
		// Idling the main looper lets the ranking page attach its pages before page 1 is looked
		// up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView steps = WalkRankTest.page(rank, WalkTodayRankFragment.class, 1).findViewById(R.id.lvTodayRank);
		Reply.until(() -> steps.getAdapter().getCount() == 2);
		assertEquals("娜娜", text(steps.getAdapter().getView(0, null, steps), R.id.txtItemKHNC));
		assertEquals("大伟", text(steps.getAdapter().getView(1, null, steps), R.id.txtItemKHNC));
	}

	@Test
	public void createsAGroupWithAPhotoAsItsIcon() throws Exception {
		// Mounted external storage and the camera and storage permissions are set up before the
		// page opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		RGameCreateOneActivity one = open(RGameCreateOneActivity.class, new Intent().putExtra("bOrgFlag", false));
		// Next without an icon only shows a toast and starts nothing.
		one.findViewById(R.id.btnNext).performClick();
		assertEquals("请设置团头像", ShadowToast.getTextOfLatestToast());
		one.findViewById(R.id.btnTakePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(one).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// An empty OK result is enough here: the page answers it with a second request for a
		// result, the crop, whose EXTRA_OUTPUT names the file it will read.
		shadowOf(one).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(one).getNextStartedActivityForResult();
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Nothing writes the crop output here, so the test creates its directory and writes a 160
		// by 200 JPEG there before returning the crop result.
		cropped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Clearing the started intents means the poll below can only see an activity that the Next
		// click itself starts.
		shadowOf(one).clearNextStartedActivities();
		shadowOf(one).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Next is clicked on every poll until it starts an activity, since after the crop result
		// the click may not start one at once.
		Reply.until(() -> {
			one.findViewById(R.id.btnNext).performClick();
			return shadowOf(one).peekNextStartedActivity() != null;
		});

		RGameCreateTwoActivity two = next(one, RGameCreateTwoActivity.class);
		two.findViewById(R.id.btnNext).performClick();
		assertEquals("请输入团名称", ShadowToast.getTextOfLatestToast());
		input(two, R.id.relRunName, "晨跑团");
		input(two, R.id.relIntro, "每天六点");
		two.findViewById(R.id.llUserLimits).performClick();
		dialog(two).findViewById(R.id.btnOK).performClick();
		// This single switch click is what the JRYZ check below expects to find true.
		two.findViewById(R.id.swtModel).performClick();
		two.findViewById(R.id.btnNext).performClick();
		Reply.until(two::isFinishing);
		assertEquals("创建成功，快邀请成员加入吧", ShadowToast.getTextOfLatestToast());
		// The icon id handed to the second page must equal the ICON stored for the new group,
		// which is read under key "1".
		String icon = two.getIntent().getStringExtra("sMID");
		assertNotNull(icon);
		assertEquals(icon, store.table("groups").getAsJsonObject("1").get("ICON").getAsString());
		assertEquals(true, store.table("groups").getAsJsonObject("1").get("JRYZ").getAsBoolean());

		// The new group then heads the list of the logged-in member's groups.
		RGameActivity mine = open(RGameActivity.class, new Intent());
		ListView list = mine.findViewById(R.id.lvRFGame);
		assertEquals("晨跑团", text(list.getAdapter().getView(0, null, list), R.id.tvGameName));
	}

	@Test
	public void joiningAGroupThatAsksForApprovalWaits() throws Exception {
		// Both groups have the same owner and differ only in the third argument. The state check
		// below shows that row 1 of the find list leads to the first group, the one created with
		// true.
		int strict = group("lina", "审核团", true), open = group("lina", "夜跑团", false);
		RGameJionActivity find = open(RGameJionActivity.class, new Intent().putExtra("bOrgFlag", false));
		RecyclerView list = find.findViewById(R.id.recyclerview);
		assertEquals(2, count(list));
		assertEquals("团长:娜娜", text(row(list, 1), R.id.tvKHNC));
		row(list, 1).findViewById(R.id.rlGame).performClick();

		RGameHomePageActivity home = next(find, RGameHomePageActivity.class);
		Button join = home.findViewById(R.id.btnJion);
		assertEquals("申请加入", join.getText().toString());
		join.performClick();
		// loaded waits for the join reply before the toast and the table are checked.
		loaded(home);
		assertEquals("入团申请已发送，请等待团长审核", ShadowToast.getTextOfLatestToast());
		// After a join request the join area is hidden, and the membership row holds "join", not
		// "member".
		assertEquals(View.GONE, home.findViewById(R.id.llRGame).getVisibility());
		assertEquals("join", state(strict, "zhangwei"));

		// The same tap on the group created with false makes the login a member straight away.
		home = home(open);
		home.findViewById(R.id.btnJion).performClick();
		loaded(home);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("member", state(open, "zhangwei"));
	}

	@Test
	public void homePageShowsTheGroupAndLetsAMemberLeave() throws Exception {
		int open = group("lina", "夜跑团", false), strict = group("lina", "审核团", true);
		// The logged-in member sends a request to each group, and the owner sends one more for the
		// approval group naming that member; the open group's info line then counts 2.
		as("zhangwei", "method=3228&guid=GUID&iGPID=" + open);
		as("zhangwei", "method=3228&guid=GUID&iGPID=" + strict);
		as("lina", "method=3223&guid=GUID&iGPID=" + strict + "&sUID=zhangwei");
		RGameHomePageActivity home = home(open);
		assertEquals("夜跑团", text(home, R.id.tvGNAME));
		assertEquals("团长：娜娜    人数：2", text(home, R.id.tvInfo));
		RecyclerView list = home.findViewById(R.id.recyclerview);
		// Row 1 carries the description with its code image visible, and row 3 carries the
		// member's nickname.
		assertEquals("一起跑", text(row(list, 1), R.id.tvGDESC));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imgCode).getVisibility());
		assertEquals("大伟", text(row(list, 3), R.id.tvRName));
		// Leaving the open group deletes the row at once, so state gives null.
		home.findViewById(R.id.btnExit).performClick();
		loaded(home);
		assertEquals("您已成功退出该团", ShadowToast.getTextOfLatestToast());
		assertEquals(null, state(open, "zhangwei"));

		// Leaving the approval group only files a request, so the row stays with state "leave".
		home = home(strict);
		home.findViewById(R.id.btnExit).performClick();
		loaded(home);
		assertEquals("退团申请已发送，请等待团长审核", ShadowToast.getTextOfLatestToast());
		assertEquals("leave", state(strict, "zhangwei"));
	}

	@Test
	public void ownerApprovesOrRefusesJoinAndLeaveRequests() throws Exception {
		// A third member is registered so that there is a second applicant.
		Members.add("wang", "芳芳", "13700000003");
		int gpid = group("zhangwei", "晨跑团", true);
		as("lina", "method=3228&guid=GUID&iGPID=" + gpid);
		as("t_wang", "method=3228&guid=GUID&iGPID=" + gpid);
		RGameApplyActivity apply = open(RGameApplyActivity.class, new Intent().putExtra("bJoin", true).putExtra("iGPID", gpid));
		// Two requests to a group that asks for approval make the page report 2 pending.
		assertEquals("您有2个入团申请未处理", text(apply, R.id.tvPeopleNum));
		RecyclerView list = apply.findViewById(R.id.recyclerview);
		// Accepting row 1 makes that applicant a member and drops the row from the list. Row 1
		// then holds the second applicant, whom the refusal removes from the table entirely, and
		// the header counts 0.
		row(list, 1).findViewById(R.id.tvAccept).performClick();
		loaded(apply);
		assertEquals("member", state(gpid, "lina"));
		row(list, 1).findViewById(R.id.tvRefuse).performClick();
		loaded(apply);
		assertEquals(null, state(gpid, "t_wang"));
		assertEquals("您有0个入团申请未处理", text(apply, R.id.tvPeopleNum));

		// A further request by the accepted member shows up on the page opened with bJoin false.
		// There the refuse button is hidden, and accepting deletes the membership.
		as("lina", "method=3227&guid=GUID&iGPID=" + gpid);
		apply = open(RGameApplyActivity.class, new Intent().putExtra("bJoin", false).putExtra("iGPID", gpid));
		list = apply.findViewById(R.id.recyclerview);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvRefuse).getVisibility());
		row(list, 1).findViewById(R.id.tvAccept).performClick();
		loaded(apply);
		assertEquals(null, state(gpid, "lina"));
	}

	@Test
	public void ownerEditsTheGroupAndRemovesAMember() throws Exception {
		int gpid = group("zhangwei", "晨跑团", true);
		as("lina", "method=3228&guid=GUID&iGPID=" + gpid);
		as("zhangwei", "method=3223&guid=GUID&iGPID=" + gpid + "&sUID=lina");
		Members.add("wang", "芳芳", "13700000003");
		as("t_wang", "method=3228&guid=GUID&iGPID=" + gpid);
		// The manage page gets the group's current fields as extras; iSLXZ 0 shows as the
		// unlimited label in the header row.
		RGameManageActivity manage = open(RGameManageActivity.class, new Intent().putExtra("iGPID", gpid)
				.putExtra("iSLXZ", 0).putExtra("sGNAME", "晨跑团").putExtra("sICON", "7").putExtra("sGDESC", "一起跑")
				.putExtra("bAuthentication", true));
		RecyclerView list = manage.findViewById(R.id.recyclerview);
		View header = row(list, 1);
		assertEquals("1", text(header, R.id.tvJoinPeople));
		assertEquals("无限制", text(header, R.id.txtPeoples));
		// Changing the name through input saves it with no separate button; GNAME in the store
		// changes once the success toast shows.
		input(manage, R.id.relRunName, "晨跑俱乐部");
		Reply.until(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("晨跑俱乐部", store.table("groups").getAsJsonObject("" + gpid).get("GNAME").getAsString());
		// An empty intro is refused with a toast.
		input(manage, R.id.relIntro, "");
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());

		assertEquals("娜娜", text(row(list, 3), R.id.tvName));
		// Tapping the member row asks for confirmation, and the positive button removes that
		// membership.
		row(list, 3).findViewById(R.id.rlGroupPeople).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Reply.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, state(gpid, "lina"));
	}

	@Test
	public void invitedFriendsBecomeMembersAndMembersPost() throws Exception {
		// Follows both ways are set up before the invite list is read; row 0 is then the followed
		// member.
		Members.follow("zhangwei", "lina", "");
		Members.follow("lina", "zhangwei", "");
		int gpid = group("zhangwei", "晨跑团", false);
		RGameInviteActivity invite = open(RGameInviteActivity.class, new Intent().putExtra("iGPID", gpid));
		ListView friends = invite.findViewById(R.id.lvRFGame);
		View row = friends.getAdapter().getView(0, null, friends);
		friends.performItemClick(row, 0, 0);
		invite.findViewById(R.id.btnSendInvite).performClick();
		Reply.until(invite::isFinishing);
		// The invited friend becomes a member directly, with no request or approval step.
		assertEquals("member", state(gpid, "lina"));

		// The member posts first, so the owner's post sent below is the newer one.
		as("lina", "method=3232&guid=GUID&iGPID=" + gpid + "&sZTNR=明早见");
		RGameCommentActivity posts = open(RGameCommentActivity.class, new Intent().putExtra("iGPID", gpid));
		ListView list = posts.findViewById(R.id.lvRFGame);
		posts.findViewById(R.id.btnConsult).performClick();
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) posts.findViewById(R.id.etContent)).setText("六点集合");
		shadowOf(posts).setCurrentFocus(posts.findViewById(R.id.etContent));
		posts.findViewById(R.id.btnConsult).performClick();
		// Posts run newest first: the owner's text is at position 0, the member's at 1, and the
		// table holds exactly two posts.
		Reply.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("六点集合", text(list.getAdapter().getView(0, null, list), R.id.tvReply));
		assertEquals("明早见", text(list.getAdapter().getView(1, null, list), R.id.tvReply));
		assertFalse(store.table("groupPosts").size() != 2);
	}

	@Test
	public void aFullGroupTurnsAMemberAway() throws Exception {
		int gpid = group("lina", "小团", false);
		// Writing SLXZ 1 into the stored group sets a limit of one. With only the owner inside,
		// the logged-in member's join is refused and no membership row is made.
		store.table("groups").getAsJsonObject("" + gpid).addProperty("SLXZ", 1);
		RGameHomePageActivity home = home(gpid);
		home.findViewById(R.id.btnJion).performClick();
		loaded(home);
		assertEquals("跑团人数已满", ShadowToast.getTextOfLatestToast());
		assertEquals(null, state(gpid, "zhangwei"));
	}
}
