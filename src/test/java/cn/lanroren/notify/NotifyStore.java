/*
 * Test helper for the notify tests. reset clears the singletons of MessageDao and OrmDBHelper by
 * reflection, and message builds a MessageDB from five fields for direct insertion.
 */
package cn.lanroren.notify;

import cn.lanroren.notify.data.db.OrmDBHelper;
import cn.lanroren.notify.data.db.dao.MessageDao;
import cn.lanroren.notify.data.db.entity.MessageDB;

import java.lang.reflect.Field;

/** Test helper: each test gets its own NotifyMessage.db, since the app keeps the helper in statics. */
public class NotifyStore {
    public static void reset() throws Exception {
        // Each class must keep a static field named "instance". If it is renamed, getDeclaredField
        // throws NoSuchFieldException and every test that calls reset fails.
        for (Class<?> c : new Class<?>[]{MessageDao.class, OrmDBHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static MessageDB message(long id, String time, String title, String content, String action) {
        MessageDB m = new MessageDB();
        m.setId(id);
        m.setDtTime(time);
        m.setTitle(title);
        m.setContent(content);
        m.setAction(action);
        return m;
    }
}
