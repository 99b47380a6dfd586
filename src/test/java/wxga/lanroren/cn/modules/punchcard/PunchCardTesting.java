package wxga.lanroren.cn.modules.punchcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.lanroren.base.net.Reply;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import standin.StandInService;
import wxga.lanroren.cn.sys.Session;

/** Helpers of the punch-card tests: a member logged in on the in-process stand-in, waiting, popups. */
final class PunchCardTesting {
    static StandInService service;

    /** A fresh member with a session whose guid the app holds, as after logging in. */
    static String logIn(String login) {
        for (int i = 0; service == null; i++) {
            try {
                service = StandInService.start();
            } catch (IllegalStateException busy) { // port 18080 held by another run on this machine
                if (i == 120) throw busy;
                sleep(1000);
            }
        }
        Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class); // as the manifest starts it
        JsonObject account = new JsonObject();
        account.addProperty("login", login);
        account.addProperty("name", login);
        account.addProperty("mobileno", "");
        service.store().table("accounts").add(login, account);
        return Session.logIn(login);
    }

    /** Closes the dialogs a test leaves open: DialogUtil's list of them outlives the test. */
    static void closeDialogs() {
        DialogUtil.removeDialog((android.content.Context) null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The punch page shown and laid out before it resumes (and asks for the day), so that its pager
     * has attached the fragments that the answer goes to, as on a device where the first frame comes
     * before the answer.
     */
    static PunchCardActivity punchPage(Intent intent) {
        ActivityController<PunchCardActivity> c = Robolectric.buildActivity(PunchCardActivity.class, intent)
                .create().start().postCreate(null).visible();
        View d = c.get().getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
        return c.resume().get();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the quantity ruler of a popup to x pixels and lifts the finger. */
    static void dragRuler(View popup, int x) {
        SFHorizontalScrollView ruler = popup.findViewById(wxga.lanroren.cn.R.id.diet_scroll);
        idleFor(1000);
        ruler.scrollTo(x, 0);
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        idleFor(500);
    }

    /** A request as the app sends it (e.g. a punch made earlier); its answer, or AssertionError on a refusal. */
    static JSONObject post(String args) {
        Reply r = new Reply();
        SFAccessQueue.getInstance().setOnJsonCall(RuntimeEnvironment.getApplication(), args, "", true, true, r);
        if (r.await().error != null) throw new AssertionError(r.error + " " + r.message);
        return (JSONObject) r.data;
    }

    /** A small PNG file, as a picked photo is on the device. */
    static File photo(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** A photo uploaded through the image channel; its media id. */
    static String upload(String guid) throws Exception {
        Reply r = new Reply();
        SFAccessQueue.getInstance().setOnSaveImage(RuntimeEnvironment.getApplication(), "guid=" + guid + "&ext=png", true, true,
                Files.readAllBytes(photo("upload").toPath()), r);
        return ((JSONObject) r.await().data).getString("Value");
    }

    /** A day of steps in the shared steps table, as the pedometer upload leaves it. */
    static void steps(String login, String day, int metres, double kcal) {
        JsonObject row = new JsonObject();
        row.addProperty("SJBS", metres * 4 / 3);
        row.addProperty("BXJL", metres);
        row.addProperty("RLXH", kcal);
        row.addProperty("HDSJ", 30);
        service.store().table("steps").add(login + "|" + day, row);
    }

    static JsonObject row(String table, String key) {
        return service.store().table(table).has(key) ? service.store().table(table).getAsJsonObject(key) : null;
    }
}
