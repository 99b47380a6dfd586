/*
 * Drives the VIP exercise screens for members given a kind-22 plan and a height and weight record
 * through VipPlans. The tests read today's targets and cards, pick running in SelYYYDActivity,
 * complete the day and check what the store kept in vipTasks and exerciseRecords. They also browse
 * the task history by stage, step between days, open a day from a push and send the method 3713
 * status batch. Results from the picker and the history are handed back to the exercise screen
 * with receiveResult.
 */
package wxga.lanroren.cn.modules.vipmovement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.until;
import static wxga.lanroren.cn.modules.vipdiet.VipPlans.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.notify.PushMessageReceiver;

import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushClickedResult;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;
import wxga.lanroren.cn.R;

@RunWith(RobolectricTestRunner.class)
public class VipExerciseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A member on day 10 of an exercise plan (the second stage), height and weight recorded. */
    private String member(String login) {
        String guid = logIn(login);
        // Days -9 through today make today the plan's tenth day, which txtVipTaskDate shows as 10.
        give(login, "22", -9, 60);
        measure(guid, 172, 68);
        return guid;
    }

    private VipExerciseActivity open(Intent intent) {
        VipExerciseActivity ex = Robolectric.buildActivity(VipExerciseActivity.class, intent).setup().get();
        // open waits for linearL_Data to become visible, so it suits only members with a plan; the
        // no-plan case builds the activity itself.
        until(() -> ex.findViewById(R.id.linearL_Data).getVisibility() == View.VISIBLE);
        return ex;
    }

    private static String text(Activity a, int id) {
        // The qualified call is needed because this method's name hides the statically imported
        // VipPlans.text inside the class, whatever the parameters.
        return wxga.lanroren.cn.modules.vipdiet.VipPlans.text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void theDaysAerobicAndStrengthTasksAndTheStretchCardsShow() {
        member("vip-task");
        VipExerciseActivity ex = open(new Intent(app, VipExerciseActivity.class));
        assertEquals("今天", text(ex, R.id.txtVipDate));
        assertEquals("10", text(ex, R.id.txtVipTaskDate));
        assertEquals("今日任务未完成", text(ex, R.id.txtTaskCompletionStatus));
        // On day 10 imgLock2 is gone and imgLock3 is shown; on day 5, in the history test,
        // imgLock2 is shown.
        assertEquals(View.GONE, ex.findViewById(R.id.imgLock2).getVisibility());
        assertEquals(View.VISIBLE, ex.findViewById(R.id.imgLock3).getVisibility());
        assertEquals("200大卡", text(ex, R.id.txt_target1_value));
        assertEquals("步行目标：", text(ex, R.id.txt_target2));
        assertEquals("40分钟", text(ex, R.id.txt_target2_value));
        assertEquals("心率110-130次/分", text(ex, R.id.txt_target3_value));
        assertEquals(3, ((RecyclerView) ex.findViewById(R.id.recyclerViewLL)).getAdapter().getItemCount());
        assertEquals("12次", text(ex, R.id.txtLLYDYDL));
        assertEquals("60大卡", text(ex, R.id.txtLLYDRLXH));
        assertEquals("12分钟", text(ex, R.id.txtLSYDYDL));
        // The stretch cards are polled separately. Their 11 entries match the 11 LSID ids stored
        // when the task is completed.
        until(() -> ((RecyclerView) ex.findViewById(R.id.recyclerViewLS)).getAdapter().getItemCount() == 11);
        assertEquals("第1套/共11套", text(ex, R.id.txtLSYDNum));
        assertEquals("头缓慢向两侧倾斜，每侧保持15秒", text(ex, R.id.txtLSZYSX));
    }

    @Test
    public void runningIsChosenAndTheCompletedTaskIsKeptWithTheDaysRecord() {
        member("vip-run");
        VipExerciseActivity ex = open(new Intent(app, VipExerciseActivity.class));
        ex.findViewById(R.id.btnSelYDFS).performClick();
        // The mode picker is started for a result, and its intent is kept to pair with the result
        // handed back.
        Intent choose = shadowOf(ex).getNextStartedActivityForResult().intent;
        SelYYYDActivity sel = Robolectric.buildActivity(SelYYYDActivity.class, choose).setup().get();
        assertEquals("20分钟", text(sel, R.id.txt_run_target));
        assertTrue(((android.widget.RadioButton) sel.findViewById(R.id.rdBtn_step)).isChecked());
        sel.findViewById(R.id.rdBtn_run).performClick();
        assertFalse(((android.widget.RadioButton) sel.findViewById(R.id.rdBtn_step)).isChecked());
        sel.findViewById(R.id.btnOK).performClick();
        // OK finishes with result code 2, which is passed on unchanged with the picker's result
        // intent.
        assertEquals(2, shadowOf(sel).getResultCode());
        shadowOf(ex).receiveResult(choose, 2, shadowOf(sel).getResultIntent());
        assertEquals("跑步目标：", text(ex, R.id.txt_target2));
        assertEquals("20分钟", text(ex, R.id.txt_target2_value));

        // btnCompletion is enabled only after loading, so it is polled before the click.
        until(() -> ex.findViewById(R.id.btnCompletion).isEnabled());
        ex.findViewById(R.id.btnCompletion).performClick();
        until(() -> "今日任务已完成".equals(text(ex, R.id.txtTaskCompletionStatus)));
        assertEquals("再做一次", text(ex, R.id.btnCompletion));
        // Tasks are keyed by login and day joined with |, and records add the aerobic id 202. LLID
        // lists the three strength ids behind recyclerViewLL.
        JsonObject task = StandInService.start().store().table("vipTasks").getAsJsonObject("vip-run|" + day(0));
        assertEquals("202", task.get("YYID").getAsString());
        assertEquals("211,212,213", task.get("LLID").getAsString());
        assertEquals(11, task.get("LSID").getAsString().split(",").length);
        JsonObject record = StandInService.start().store().table("exerciseRecords")
                .getAsJsonObject("vip-run|" + day(0) + "|202");
        // This is the 20 running minutes chosen in the picker, not the 40 walking minutes shown
        // before.
        assertEquals(20, record.get("YDSL").getAsInt());
        assertEquals(163.2, record.get("YDRL").getAsDouble(), 1e-9); // 0.12 x 68 kg x 20 minutes, not the stage's 200

        // A fresh screen still reads completed, so the state comes back from the store rather than
        // from the first activity.
        VipExerciseActivity again = open(new Intent(app, VipExerciseActivity.class));
        assertEquals("今日任务已完成", text(again, R.id.txtTaskCompletionStatus));
    }

    @Test
    public void theTaskHistoryGroupsTheDaysByStageAndOpensOne() {
        member("vip-hist");
        JsonObject done = new JsonObject();
        done.addProperty("WCSJ", day(-7) + " 20:00:00");
        // Day 3 of a plan starting at day(-9) is day(-7), so this marks the third day as done.
        StandInService.start().store().table("vipTasks").add("vip-hist|" + day(-7), done);
        VipExerciseActivity ex = open(new Intent(app, VipExerciseActivity.class));
        ex.findViewById(R.id.txtContent).performClick();
        Intent list = shadowOf(ex).getNextStartedActivityForResult().intent;
        TaskHistoryActivity history = Robolectric.buildActivity(TaskHistoryActivity.class, list).setup().get();
        ExpandableListView groups = history.findViewById(R.id.expandList);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The ten days so far split into two stages: 7 days in the first and the 3 since in the
        // second.
        until(() -> adapter.getGroupCount() == 2);
        assertEquals("基础训练", adapter.getGroup(0));
        assertEquals(7, adapter.getChildrenCount(0));
        assertEquals(3, adapter.getChildrenCount(1));
        View third = adapter.getChildView(0, 2, false, null, groups);
        assertEquals("第3天", wxga.lanroren.cn.modules.vipdiet.VipPlans.text(third, R.id.txtItemName));
        assertEquals("已完成", wxga.lanroren.cn.modules.vipdiet.VipPlans.text(third, R.id.txtTaskState));

        // Flat position 5 is child 4 of group 0, counting the header at 0. That is day 5: day(-9)
        // plus four, or day(-5).
        groups.performItemClick(adapter.getChildView(0, 4, false, null, groups), 5, 4);
        shadowOf(ex).receiveResult(list, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        until(() -> day(-5).equals(text(ex, R.id.txtVipDate)));
        assertEquals("5", text(ex, R.id.txtVipTaskDate));
        assertEquals(View.VISIBLE, ex.findViewById(R.id.imgLock2).getVisibility());
    }

    @Test
    public void aStepPastTheLastDayIsRefusedAndTheDayStays() {
        member("vip-step");
        VipExerciseActivity ex = open(new Intent(app, VipExerciseActivity.class));
        ex.findViewById(R.id.imgVipLeft).performClick();
        until(() -> day(-1).equals(text(ex, R.id.txtVipDate)));
        ex.findViewById(R.id.imgVipRight).performClick();
        until(() -> "今天".equals(text(ex, R.id.txtVipDate)));
        // Stepping right from today is refused with a toast although the plan runs 60 days ahead.
        // The next left step lands on day(-1), which shows the day stayed at today.
        ex.findViewById(R.id.imgVipRight).performClick();
        until(() -> "没有该日的运动方案".equals(ShadowToast.getTextOfLatestToast()));
        ex.findViewById(R.id.imgVipLeft).performClick();
        until(() -> day(-1).equals(text(ex, R.id.txtVipDate)));
    }

    @Test
    public void anExercisePushOpensItsDayAndAMemberWithoutAPlanIsToldToWait() {
        member("vip-push");
        new PushMessageReceiver().onNotifactionClickedResult(app,
                new XGPushClickedResult("t", "c", "act=cjfa&lx=21&cjrq=" + day(-2)));
        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals(VipExerciseActivity.class.getName(),
                app.getPackageManager().resolveActivity(push, 0).activityInfo.name);
        VipExerciseActivity ex = open(push);
        assertEquals(day(-2), text(ex, R.id.txtVipDate));

        // Logging in another member switches the session, so the same push intent is now read for
        // a member with no plans.
        String guid = logIn("vip-nobody");
        measure(guid, 172, 68);
        // The activity is built directly rather than through open, because linearL_Data stays gone
        // without a plan.
        VipExerciseActivity none = Robolectric.buildActivity(VipExerciseActivity.class, push).setup().get();
        until(() -> none.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE
                && "我们将在次日开始为您推送运动方案".equals(text(none, R.id.txtEmpty)));
        assertEquals(View.GONE, none.findViewById(R.id.linearL_Data).getVisibility());
    }

    @Test
    public void theVipCheckOpensAMembersPlansAndTellsOthersTheirState() throws Exception {
        String guid = logIn("vip-check");
        give("vip-check", "12", -30, -1);
        give("vip-check", "22", 1, 30);
        Reply reply = new Reply();
        // the batch that the Sports tab and the health intervention screen send
        SFAccessQueue.getInstance().setOnJsonCall(app, "method=3713&iCJLB=12&guid=" + guid
                + "\r\nmethod=3713&iCJLB=22&guid=" + guid, "", true, true, reply);
        // The reply data is a JSONArray with one result per joined call, in call order.
        JSONArray status = (JSONArray) reply.await().data;
        // The diet plan ended yesterday and answers ErrCode 3002, while the exercise plan, which
        // starts tomorrow, gives Result true.
        assertEquals(3002, status.getJSONObject(0).getInt("ErrCode"));
        assertTrue(status.getJSONObject(1).getBoolean("Result"));

        String other = logIn("vip-outsider");
        Reply outsider = new Reply();
        SFAccessQueue.getInstance().setOnJsonCall(app, "method=3713&iCJLB=12&guid=" + other
                + "\r\nmethod=3713&iCJLB=22&guid=" + other, "", true, true, outsider);
        JSONArray none = (JSONArray) outsider.await().data;
        // A member with no plans at all gets 3001 for both kinds.
        assertEquals(3001, none.getJSONObject(0).getInt("ErrCode"));
        assertEquals(3001, none.getJSONObject(1).getInt("ErrCode"));
    }
}
