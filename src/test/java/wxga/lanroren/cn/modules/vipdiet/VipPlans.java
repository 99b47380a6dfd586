package wxga.lanroren.cn.modules.vipdiet;

import static wxga.lanroren.cn.me.healthdata.HealthTesting.day;

import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.sys.Session;

/** Test support for the VIP plans: a member logged in on the in-process stand-in, the member's plans and records. */
public final class VipPlans {
    private VipPlans() {
    }

    /** A fresh member with a session whose guid the app holds, as after logging in. */
    public static String logIn(String login) {
        Store store = StandInService.start().store();
        Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class); // as the manifest starts it
        JsonObject account = new JsonObject();
        account.addProperty("login", login);
        account.addProperty("name", login);
        store.table("accounts").add(login, account);
        store.table("vipPlans").remove(login);
        return Session.logIn(login);
    }

    /** Gives the member a plan of the kind (12 diet, 22 exercise) from the day offset from today to the other. */
    public static void give(String login, String kind, int from, int to) {
        Store store = StandInService.start().store();
        JsonObject plans = store.table("vipPlans").has(login) ? store.table("vipPlans").getAsJsonObject(login) : new JsonObject();
        JsonObject plan = new JsonObject();
        plan.addProperty("KSRQ", day(from));
        plan.addProperty("JSRQ", day(to));
        plans.add(kind, plan);
        store.table("vipPlans").add(login, plans);
    }

    /** The member records height and weight as the app saves them (2011). */
    public static void measure(String guid, double height, double weight) {
        Reply reply = new Reply();
        SFAccessQueue.getInstance().setOnJsonCall(RuntimeEnvironment.getApplication(), "method=2011&guid=" + guid
                + "&iSJLX=6&iSBLX=0&HEI=" + height + "&WEI=" + weight, "", true, true, reply);
        if (reply.await().error != null) throw new AssertionError(reply.message);
    }

    public static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
