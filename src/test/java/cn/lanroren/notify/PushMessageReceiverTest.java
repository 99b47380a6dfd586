/*
 * Checks where a clicked push notification leads, chosen by the "act" in its custom content.
 * act=cjfa opens the exercise recommendation with cjrq as "YDRQ". act=tjbg opens the bridge web
 * view with a URL holding the saved guid and TJID. No act opens the message detail with the body
 * as "content".
 */
package cn.lanroren.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.lanroren.notify.msg.MsgOneActivity;
import cn.lanroren.notify.util.Notify_Constants;

import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @Test
    public void clickedNotificationRoutesByAct() {
        Application app = RuntimeEnvironment.getApplication();
        // The guid that must appear in the web view URL comes from these preferences.
        app.getSharedPreferences("SFNotify", Context.MODE_PRIVATE).edit().putString("guid", "G1").commit();
        PushMessageReceiver receiver = new PushMessageReceiver();

        receiver.onNotifactionClickedResult(app, new XGPushClickedResult("t", "c", "act=cjfa&lx=21&cjrq=2024-05-01"));
        // getNextStartedActivity takes each intent off the queue, so every click is checked
        // against its own intent.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Notify_Constants.ExerciseRecommand, i.getAction());
        assertEquals("2024-05-01", i.getStringExtra("YDRQ"));

        receiver.onNotifactionClickedResult(app, new XGPushClickedResult("t", "c", "act=tjbg&tjid=42"));
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(Notify_Constants.BridgeWebView, i.getAction());
        assertTrue(i.getStringExtra("url"), i.getStringExtra("url").contains("guid=G1"));
        assertTrue(i.getStringExtra("url"), i.getStringExtra("url").contains("TJID=42"));

        // no act: the "messageview" screen, which is the message detail
        receiver.onNotifactionClickedResult(app, new XGPushClickedResult("Title", "Body", ""));
        i = shadowOf(app).getNextStartedActivity();
        assertEquals("Body", i.getStringExtra("content"));
        // The intent is matched against the manifest to find which activity would handle it.
        assertEquals(MsgOneActivity.class.getName(),
                app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
    }
}
