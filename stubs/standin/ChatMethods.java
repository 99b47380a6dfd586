// Part of the stand-in service (see StandInService): conversations and reminders. 2146 syncs the
// member's conversations from the "messages" table that 2143 (FriendMethods) fills: every message
// to or from the member after iMAXID, grouped by the other side (UID, with their nickname, sex and
// photo), JSBZ true for a message received, and MAXID the highest id sent. System messages come
// from the sender "sa" with TZLX 1 and their action in TZCS (act=...); the organisation's back office
// enters them through system(). Reminders (2131 list, 2132 add, change or delete with iTXBZ 3) are
// the "reminders" table, keyed by TXID; a deleted one stays with TXBZ 3.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChatMethods implements StandInService.Part {
    /** The UID of system messages (the app tells them by the "sa" prefix). */
    public static final String SYSTEM = "sa";

    private Store store;

    @Override
    public void register(StandInService service) {
        store = service.store();
        service.method(2146, c -> conversations(c));
        service.method(2131, c -> reminders(c));
        service.method(2132, c -> saveReminder(c));
    }

    /** A system message to the member: its text and its parameters (e.g. "act=JFMX"). */
    public static int system(Store store, String login, String content, String params) {
        synchronized (store) {
            String id = store.nextId("messages");
            JsonObject m = new JsonObject();
            m.addProperty("MSGID", Integer.parseInt(id));
            m.addProperty("from", SYSTEM);
            m.addProperty("to", login);
            m.addProperty("TZLX", 1);
            m.addProperty("TZCS", params);
            m.addProperty("TZNR", content);
            m.addProperty("TZSJ", FriendMethods.now());
            store.table("messages").add(id, m);
            return Integer.parseInt(id);
        }
    }

    private JsonObject conversations(StandInService.Call c) {
        String me = FriendMethods.login(c.account());
        int maxId = c.param("iMAXID").isEmpty() ? 0 : Integer.parseInt(c.param("iMAXID"));
        int newMax = maxId;
        Map<String, JsonObject> byOther = new LinkedHashMap<String, JsonObject>();
        for (Map.Entry<String, JsonElement> e : store.table("messages").entrySet()) {
            JsonObject m = e.getValue().getAsJsonObject();
            int id = m.get("MSGID").getAsInt();
            String from = FriendMethods.text(m, "from"), to = FriendMethods.text(m, "to");
            if (id <= maxId || !(from.equals(me) || to.equals(me))) continue;
            String other = to.equals(me) ? from : to;
            JsonObject conversation = byOther.get(other);
            if (conversation == null) {
                conversation = head(other);
                byOther.put(other, conversation);
            }
            JsonObject row = new JsonObject();
            row.addProperty("MSGID", id);
            row.addProperty("JSBZ", to.equals(me));
            row.addProperty("TZLX", m.has("TZLX") ? m.get("TZLX").getAsInt() : 2);
            row.addProperty("TZCS", FriendMethods.text(m, "TZCS"));
            row.addProperty("TZNR", FriendMethods.text(m, "TZNR"));
            row.addProperty("TZSJ", FriendMethods.text(m, "TZSJ"));
            conversation.getAsJsonArray("MSGLIST").add(row);
            newMax = Math.max(newMax, id);
        }
        JsonArray value = new JsonArray();
        for (JsonObject conversation : byOther.values()) value.add(conversation);
        JsonObject a = FriendMethods.value(value, value.size());
        a.addProperty("MAXID", newMax);
        return a;
    }

    /** The other side of a conversation: a member, or the system. */
    private JsonObject head(String other) {
        JsonObject account = store.table("accounts").getAsJsonObject(other);
        JsonObject o = new JsonObject();
        o.addProperty("UID", other);
        o.addProperty("HYNC", account == null ? "系统消息" : FriendMethods.text(account, "nickname"));
        o.addProperty("HYXB", account == null || !account.has("sex") ? 0 : account.get("sex").getAsInt());
        o.addProperty("PHOTO", account == null ? "" : FriendMethods.text(account, "photo"));
        o.add("MSGLIST", new JsonArray());
        return o;
    }

    private JsonObject reminders(StandInService.Call c) {
        String me = FriendMethods.login(c.account());
        JsonArray value = new JsonArray();
        for (Map.Entry<String, JsonElement> e : store.table("reminders").entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            if (FriendMethods.text(r, "login").equals(me)) {
                JsonObject row = r.deepCopy();
                row.remove("login");
                value.add(row);
            }
        }
        return FriendMethods.value(value, value.size());
    }

    /** Without iTXID a new reminder; with it, that reminder of the member changed (iTXBZ 3 deletes). */
    private JsonObject saveReminder(StandInService.Call c) {
        String me = FriendMethods.login(c.account());
        JsonObject r;
        if (c.param("iTXID").isEmpty()) {
            String id = store.nextId("reminders");
            r = new JsonObject();
            r.addProperty("login", me);
            r.addProperty("TXID", Integer.parseInt(id));
            store.table("reminders").add(id, r);
        } else {
            r = store.table("reminders").getAsJsonObject(c.param("iTXID"));
            if (r == null || !FriendMethods.text(r, "login").equals(me)) {
                throw new StandInService.Refused(2002, "提醒不存在");
            }
        }
        r.addProperty("TXBZ", Integer.parseInt(c.param("iTXBZ")));
        if (!"3".equals(c.param("iTXBZ"))) {
            String time = c.param("dtTXSJ");
            r.addProperty("TXLX", Integer.parseInt(c.param("iTXLX")));
            r.addProperty("TXNR", c.param("sTXNR"));
            r.addProperty("TXZQ", c.param("sTXZQ"));
            r.addProperty("TXSJ", time.length() == 16 ? time + ":00" : time);
        }
        r.addProperty("GXSJ", FriendMethods.now());
        JsonObject a = StandInService.ok();
        a.addProperty("Value", r.get("TXID").getAsInt());
        return a;
    }
}
