/*
 * Exercises NotifyClient against StandInService's store. Binding must register the device token
 * under the session's login, and unbinding must delete it. Syncing pulls the bound account's push
 * messages into MessageDao and keeps a "message_next_id" cursor in the "SFNotify" preferences,
 * while an unbound device fetches nothing. Sessions are written straight into the store's
 * "sessions" table, and results that arrive later are polled for.
 */
package cn.lanroren.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.lanroren.notify.data.db.dao.MessageDao;
import cn.lanroren.notify.data.db.entity.MessageDB;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.NotifyRest;
import standin.StandInService;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class NotifyClientTest {
    private Application app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Drops the static DAO and helper first, so this test does not see rows left by an earlier
        // test.
        NotifyStore.reset();
        app = RuntimeEnvironment.getApplication();
        store = StandInService.start().store();
        // The keys are copied before the loop so rows can be removed while iterating. The store's
        // lock is held for the whole clear.
        synchronized (store) {
            for (String table : new String[] {"pushTokens", "pushMessages"}) {
                for (String key : store.table(table).deepCopy().keySet()) store.table(table).remove(key);
            }
        }
    }

    /**
     * Writes a session row keyed by a random guid with the login as its field, the same guid the
     * client later presents.
     */
    private String logIn(String login) {
        String guid = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.addProperty("login", login);
        store.table("sessions").add(guid, session);
        return guid;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), and runs the main looper each round so
     * callbacks posted there get delivered. If the condition still fails, the final call fails the
     * test with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void bindRegistersTheTokenForTheGuidAndUnbindRemovesIt() throws Exception {
        final String guid = logIn("zhangwei");
        NotifyClient.bindBDNotify(app, guid);
        await(() -> NotifyClient.hasBind(app));

        // The token row is keyed by the login, not by the guid, and its "pp" field must equal the
        // token the client saved locally.
        JsonObject row = store.table("pushTokens").getAsJsonObject("zhangwei");
        assertEquals(guid, row.get("guid").getAsString());
        SharedPreferences sp = app.getSharedPreferences("SFNotify", Context.MODE_PRIVATE);
        assertEquals(sp.getString("token", null), row.get("pp").getAsString());

        NotifyClient.unBindBDNotify(app);
        // hasBind must turn false at once, but the server row is checked with a wait.
        assertFalse(NotifyClient.hasBind(app));
        await(() -> store.table("pushTokens").get("zhangwei") == null);
    }

    @Test
    public void syncFetchesTheAccountsMessagesInPagesUntilNoneFollow() throws Exception {
        String guid = logIn("lina");
        // 23 messages go to lina so the fetch has to go on until no more follow. The one for
        // zhangwei must never be stored.
        for (int i = 1; i <= 23; i++) NotifyRest.send(store, "lina", 1, "T" + i, "C" + i, "act=bioagepg&pgid=" + i);
        NotifyRest.send(store, "zhangwei", 1, "other", "not lina's", "");
        app.getSharedPreferences("SFNotify", Context.MODE_PRIVATE).edit().putString("guid", guid).commit();
        // A sync needs both a saved guid and the bound flag. The last test leaves out setBind and
        // expects nothing to arrive.
        NotifyClient.setBind(app, true);

        NotifyClient.syncMessage(app);
        final MessageDao dao = MessageDao.getInstance(app);
        await(() -> dao.queryPage(0, 100).size() == 23
                && app.getSharedPreferences("SFNotify", Context.MODE_PRIVATE).getLong("message_next_id", 0) == 23);
        // Id 7 holds the seventh message sent, with its action string kept intact.
        MessageDB m = dao.getOne(7);
        assertEquals("T7", m.getTitle());
        assertEquals("act=bioagepg&pgid=7", m.getAction());

        // a later message comes with the next sync, from the cursor
        long id = NotifyRest.send(store, "lina", 1, "late", "late content", "");
        // The second sync must add only the new message on top of the 23 already stored, so the
        // count must reach 24.
        NotifyClient.syncMessage(app);
        await(() -> dao.queryPage(0, 100).size() == 24);
        assertEquals("late", dao.getOne(id).getTitle());
    }

    @Test
    public void unboundDeviceDoesNotSync() throws Exception {
        String guid = logIn("lina");
        NotifyRest.send(store, "lina", 1, "T", "C", "");
        app.getSharedPreferences("SFNotify", Context.MODE_PRIVATE).edit().putString("guid", guid).commit();
        NotifyClient.syncMessage(app);
        // With nothing to wait for, the test sleeps briefly and runs the looper once before
        // checking that nothing was stored and no token was saved.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<MessageDB> stored = NotifyClient.getMessage(app, 0, 10);
        assertTrue(stored.isEmpty());
        assertNull(app.getSharedPreferences("SFNotify", Context.MODE_PRIVATE).getString("token", null));
    }
}
