/*
 * Checks the health-intervention hub under Robolectric. Helpers write a member's diet plan and
 * body record into the store, and hub opens the page and gives its three replies time to arrive.
 * The tests then tap the diet and exercise rows. A tap either starts the diet activity for today
 * or shows an alert, whose message dialogAfterTapping returns and then clears.
 */
package wxga.lanroren.cn.modules.health_intervene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.modules.vipdiet.VipDietActivity;

@RunWith(RobolectricTestRunner.class)
public class HealthInterveneActivityTest {

    /**
     * The plan runs from yesterday to 30 days ahead, so today falls inside it; it is stored under
     * the login with plan key "12".
     */
    private static void dietPlan(String login) {
        JsonObject diet = new JsonObject();
        diet.addProperty("KSRQ", day(-1));
        diet.addProperty("JSRQ", day(30));
        JsonObject plans = new JsonObject();
        plans.add("12", diet);
        store().table("vipPlans").add(login, plans);
    }

    /** The member's latest body record (height 0 = not measured). */
    private static void body(String login, double height) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("SJLX", "6");
        body.addProperty("CLXM", "0");
        body.addProperty("SBLX", "0");
        body.addProperty("CLSJ", day(-2) + " 08:00:00");
        // For height 0 the HEI field is left out entirely, so the record has a weight but no
        // height.
        if (height > 0) body.addProperty("HEI", height);
        body.addProperty("WEI", 60);
        // Each record takes the store's next id, so repeated calls add records rather than replace
        // one.
        store().table("records").add(store().nextId("records"), body);
    }

    private static String dialogAfterTapping(HealthInterveneActivity a, int row) {
        a.findViewById(row).performClick();
        // The wait is for a showing dialog because the tap's answer can arrive after the click
        // returns.
        until(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        String m = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        // Dismissing and resetting clears the latest dialog, so a later call cannot read this
        // message again.
        ShadowAlertDialog.getLatestDialog().dismiss();
        ShadowAlertDialog.reset();
        return m;
    }

    private static HealthInterveneActivity hub() {
        HealthInterveneActivity a = show(Robolectric.buildActivity(HealthInterveneActivity.class));
        for (int i = 0; i < 40; i++) { // the status, the profile and the plan answer in turn
            // Forty rounds of 50 ms of looper time plus 30 ms of real sleep give about 3.2 s,
            // letting replies from other threads post to the main thread between idles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return a;
    }

    @Test
    public void aMemberWithADietPlanOpensItAndIsToldOfTheMissingExercisePlan() {
        logIn("hd-vip");
        dietPlan("hd-vip");
        body("hd-vip", 168);

        HealthInterveneActivity a = hub();
        a.findViewById(R.id.rlDietaryScheme).performClick();
        Intent diet = shadowOf(a).getNextStartedActivity();
        assertEquals(VipDietActivity.class.getName(), diet.getComponent().getClassName());
        // The diet page is opened for today's date.
        assertEquals(day(0), diet.getStringExtra("dtCJRQ"));
        assertEquals("您尚未开通VIP服务!", dialogAfterTapping(a, R.id.rlMotionScheme));
    }

    @Test
    public void aPlanWaitsForHeightAndWeight() {
        logIn("hd-vip-nobody");
        dietPlan("hd-vip-nobody");
        body("hd-vip-nobody", 0);
        HealthInterveneActivity a = hub();
        assertEquals("请到'我的'资料中补全身高体重数据，我们将在您的数据完善后开始为您推送膳食方案。",
                dialogAfterTapping(a, R.id.rlDietaryScheme));
        // Without a height, the dialog is the only result and no activity is started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
