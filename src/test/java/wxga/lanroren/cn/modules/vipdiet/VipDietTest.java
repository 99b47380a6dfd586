/*
 * Tests the VIP diet screens with members set up through VipPlans: a login, then a kind-12 plan
 * spanning day offsets from today. VipDietActivity is opened for the date passed as dtCJRQ. The
 * tests cover the three meal fragments, a dish's nutrition screen and the packed list sent to the
 * analysis. They also cover the paged plan history, the seven-day week view and its waiting
 * messages, refusal when no plan exists, and a push that opens one day's plan. Each test waits on
 * a loaded field with until before asserting.
 */
package wxga.lanroren.cn.modules.vipdiet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;
import static wxga.lanroren.cn.me.healthdata.HealthTesting.until;
import static wxga.lanroren.cn.modules.vipdiet.VipPlans.*;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.lanroren.notify.PushMessageReceiver;

import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.util.ShareUtil;

@RunWith(RobolectricTestRunner.class)
public class VipDietTest {
    /**
     * The dish-click and push tests read the screens started through this context from
     * shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private VipDietActivity dietOf(String date) {
        Intent intent = new Intent(app, VipDietActivity.class).putExtra("dtCJRQ", date);
        return Robolectric.buildActivity(VipDietActivity.class, intent).setup().get();
    }

    /**
     * Fragments are taken by index, and the tests treat 0, 1 and 2 as breakfast, lunch and supper.
     * getView is null until a fragment has created its view, so this is called only after the
     * screen has loaded.
     */
    private static View page(VipDietActivity diet, int index) {
        Fragment f = diet.getSupportFragmentManager().getFragments().get(index);
        return f.getView();
    }

    @Test
    public void theDaysMealsShowOnTheThreeTabsAndADishOpensItsNutrients() {
        logIn("vip-diet");
        // The plan runs from two days back to 30 days ahead, so today falls inside it.
        give("vip-diet", "12", -2, 30);
        VipDietActivity diet = dietOf(day(0));
        // txtSRRLYS reads 2134 for today, while the past days opened in the history and push tests
        // read 1934, so the value also shows which day loaded.
        until(() -> "2134".equals(text(diet.getWindow().getDecorView(), R.id.txtSRRLYS)));
        View breakfast = page(diet, 0), lunch = page(diet, 1), supper = page(diet, 2);
        assertEquals("面粉", text(breakfast, R.id.txtSC1));
        assertEquals("谷薯类", text(breakfast, R.id.txtSCZL1));
        assertEquals("100g", text(breakfast, R.id.txtSCSL1));
        assertEquals("水煮蛋", text(breakfast, R.id.txtSP2));
        assertEquals("苹果", text(breakfast, R.id.txtZJCSC1));
        assertEquals("番茄炒蛋", text(lunch, R.id.txtSP4));
        assertEquals("250ml", text(lunch, R.id.txtZJCSCSL1));
        assertEquals("鲈鱼", text(supper, R.id.txtSC2));
        assertEquals("清蒸鱼", text(supper, R.id.txtSP2));

        breakfast.findViewById(R.id.txtSP2).performClick();
        // The dish click is read from the application's shadow, not diet's. It carries 104, an id
        // that also appears in the SSLIST checked below.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("104", open.getStringExtra("mCPID"));
        DietNutritionActivity nutrition = Robolectric.buildActivity(DietNutritionActivity.class, open).setup().get();
        until(() -> text(nutrition.getWindow().getDecorView(), R.id.txtCPSC).startsWith("鸡蛋"));
        assertEquals("水煮蛋", text(nutrition.getWindow().getDecorView(), R.id.txtCPMC));

        assertTrue(diet.findViewById(R.id.btnTJYYFX).isEnabled());
        diet.findViewById(R.id.btnTJYYFX).performClick();
        // SSLIST holds 14 comma-separated triples joined by semicolons, with none trailing; the
        // first field runs from 1 to 5.
        assertEquals("1,102,100;1,104,50;1,106,150;1,109,250;2,110,200;3,101,150;3,107,100;3,105,200;3,103,200;"
                        + "4,109,250;5,101,150;5,108,200;5,105,200;5,106,150",
                shadowOf(diet).getNextStartedActivity().getStringExtra("SSLIST"));
    }

    @Test
    public void thePlanHistoryListsPastDaysAndOpensOne() {
        logIn("vip-history");
        // A plan starting 12 days back gives 13 days to list, today included.
        give("vip-history", "12", -12, 30);
        VipDietActivity diet = dietOf(day(0));
        until(() -> diet.findViewById(R.id.btnTJYYFX).isEnabled());
        diet.findViewById(R.id.txtContent).performClick();
        VipDietHistoryActivity history = Robolectric.buildActivity(VipDietHistoryActivity.class,
                shadowOf(diet).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.lvDiet);
        // The first page holds 10 of the 13 days, newest first.
        until(() -> list.getAdapter().getCount() == 10);
        assertEquals(day(0), text(list.getAdapter().getView(0, null, list), R.id.txtCPSJ));

        history.onFooterRefresh(history.findViewById(R.id.mPullToRefreshView));
        // Advances the main looper's clock by a second so delayed work posted by the footer
        // refresh can run before the count is polled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        until(() -> list.getAdapter().getCount() == 13);
        // Position 12, the 13th row, is the plan's first day, day(-12).
        assertEquals(day(-12), text(list.getAdapter().getView(12, null, list), R.id.txtCPSJ));

        // Positions count back from today, so position 5 opens day(-5).
        list.performItemClick(null, 5, 5);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(day(-5), open.getStringExtra("dtCJRQ"));
        VipDietActivity past = Robolectric.buildActivity(VipDietActivity.class, open).setup().get();
        until(() -> "1934".equals(text(past.getWindow().getDecorView(), R.id.txtSRRLYS)));
        assertEquals("牛奶", text(page(past, 0), R.id.txtSC1));
    }

    @Test
    public void theWeekShowsItsSevenDaysAndOpensOne() {
        String guid = logIn("vip-week");
        give("vip-week", "12", -8, 30);
        measure(guid, 172, 68);
        VipDietActivity plan = Robolectric.buildActivity(VipDietActivity.class).setup().get();
        plan.findViewById(R.id.txtWeek).performClick();
        Intent open = shadowOf(plan).getNextStartedActivity();
        assertEquals(Data7DietActivity.class.getName(), open.getComponent().getClassName());
        Data7DietActivity week = Robolectric.buildActivity(Data7DietActivity.class, open).setup().get();
        ListView list = week.findViewById(R.id.lvData);
        until(() -> list.getAdapter() != null);
        assertEquals(7, list.getAdapter().getCount());
        // txtGXSJ shows yesterday with slashes for dashes, and the rows count from that day. So
        // index 2, the third day, is day(-1) plus two, which is day(1).
        assertEquals(day(-1).replace('-', '/') + "更新", text(week.getWindow().getDecorView(), R.id.txtGXSJ));
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("第三天", text(third, R.id.tvRightData));
        assertEquals(View.GONE, third.findViewById(R.id.rlLeft).getVisibility());

        third.findViewById(R.id.rlRight).performClick();
        assertEquals(day(1), shadowOf(week).getNextStartedActivity().getStringExtra("dtCJRQ"));
        // The chosen day is also kept under data7diet in the WXGAhealth preferences.
        assertEquals(day(1), new ShareUtil(app, "WXGAhealth").getStringValue("data7diet", ""));
    }

    @Test
    public void theWeekWaitsForHeightAndWeightAndForTheFirstDay() {
        String guid = logIn("vip-wait");
        // The plan starts tomorrow and the height is 0, yet the height message is the one shown,
        // so missing height is checked ahead of the start date.
        give("vip-wait", "12", 1, 30);
        measure(guid, 0, 68);
        Data7DietActivity week = Robolectric.buildActivity(Data7DietActivity.class).setup().get();
        View empty = week.findViewById(R.id.txtEmpty);
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("您的身高数据尚未完善，我们将在您的数据完善后开始为您推送膳食方案。", text(empty, R.id.txtEmpty));

        // With height now 172, a fresh screen shows the start-tomorrow message instead and hides
        // rlData.
        measure(guid, 172, 68);
        Data7DietActivity tomorrow = Robolectric.buildActivity(Data7DietActivity.class).setup().get();
        until(() -> "我们将在次日开始为您推送膳食方案".equals(text(tomorrow.getWindow().getDecorView(), R.id.txtEmpty)));
        assertEquals(View.GONE, tomorrow.findViewById(R.id.rlData).getVisibility());
    }

    @Test
    public void aDayWithoutAPlanIsRefusedAndBlocksTheAnalysis() {
        // logIn removes any plans stored for the login, so this member has none.
        logIn("vip-none");
        VipDietActivity diet = dietOf(day(0));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您还没有膳食方案", ShadowToast.getTextOfLatestToast());
        assertFalse(diet.findViewById(R.id.btnTJYYFX).isEnabled());
    }

    @Test
    public void aDietPushOpensThePlanOfItsDay() {
        logIn("vip-push");
        give("vip-push", "12", -3, 30);
        // The push content carries lx 12, the diet plan kind, and cjrq, the day to open.
        new PushMessageReceiver().onNotifactionClickedResult(app,
                new XGPushClickedResult("t", "c", "act=cjfa&lx=12&cjrq=" + day(-2)));
        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals(VipDietActivity.class.getName(),
                app.getPackageManager().resolveActivity(push, 0).activityInfo.name);
        VipDietActivity diet = Robolectric.buildActivity(VipDietActivity.class, push).setup().get();
        until(() -> "1934".equals(text(diet.getWindow().getDecorView(), R.id.txtSRRLYS)));
    }
}
