// Part of the stand-in service (see StandInService): friends, messages and points. A member follows
// another with a remark (3133) and stops (3134); the links are the "follows" table, keyed
// "from|to". Two links both ways make friends, one link makes the follower a fan of the other
// (3131 lists friends, following or fans; 3135 shows a member's card with that relation as GZBZ).
// Members are found by login name, nickname, name or mobile number (3132); a member's UID is the
// login name. Phone contacts are matched by the MD5 of the mobile number (3136, base64 of 16-byte
// hashes in and out) and followed with the contacts' names as remarks (3137). Private messages are
// kept in the "messages" table (2143). Points: see Points.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class FriendMethods implements StandInService.Part {
    private Store store;

    @Override
    public void register(StandInService service) {
        store = service.store();
        service.method(3131, c -> relations(c));
        service.method(3132, c -> search(c));
        service.method(3133, c -> follow(c.account(), member(c.param("sUID")), c.param("sKHBZ")));
        service.method(3134, c -> unfollow(c));
        service.method(3135, c -> card(c));
        service.method(3136, c -> matchContacts(c));
        service.method(3137, c -> followContacts(c));
        service.method(2143, c -> message(c));
        service.method(3161, c -> Points.ledger(store, login(c.account()), c));
        service.method(3162, c -> {
            JsonObject a = StandInService.ok();
            a.addProperty("Value", Points.balance(store, login(c.account())));
            return a;
        });
        service.method(3163, c -> {
            c.account();
            JsonArray rules = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("pointRules").entrySet()) rules.add(e.getValue());
            return value(rules, rules.size());
        });
    }

    /** 0 none, 1 friends, 2 me following them, 3 them following me. */
    private int relation(String me, String other) {
        boolean mine = store.table("follows").has(me + "|" + other);
        boolean theirs = store.table("follows").has(other + "|" + me);
        return mine && theirs ? 1 : mine ? 2 : theirs ? 3 : 0;
    }

    /** iType 1 friends, 2 following, 3 fans, in the order the links were made, paged. */
    private JsonObject relations(StandInService.Call c) {
        String me = login(c.account());
        int type = Integer.parseInt(c.param("iType"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : store.table("follows").entrySet()) {
            JsonObject link = e.getValue().getAsJsonObject();
            String from = link.get("from").getAsString(), to = link.get("to").getAsString();
            String other = type == 3 ? from : to;
            if ((type == 3 ? to : from).equals(me) && relation(me, other) == type) {
                rows.add(row(me, store.table("accounts").getAsJsonObject(other), link));
            }
        }
        return StandInService.page(rows, c);
    }

    private JsonObject search(StandInService.Call c) {
        String me = login(c.account());
        String q = c.param("sQuery").trim();
        if (q.isEmpty()) throw new StandInService.Refused(1005, "请输入查找条件");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            if (e.getKey().equals(me)) continue;
            if (e.getKey().equals(q) || text(a, "mobileno").equals(q) || text(a, "nickname").contains(q)
                    || text(a, "name").contains(q)) {
                rows.add(row(me, a, store.table("follows").getAsJsonObject(me + "|" + e.getKey())));
            }
        }
        return StandInService.page(rows, c);
    }

    private JsonObject follow(JsonObject account, JsonObject other, String remark) {
        String me = login(account), to = login(other);
        if (me.equals(to)) throw new StandInService.Refused(1006, "不能关注自己");
        JsonObject link = store.table("follows").getAsJsonObject(me + "|" + to);
        if (link == null) {
            link = new JsonObject();
            link.addProperty("from", me);
            link.addProperty("to", to);
            link.addProperty("TJSJ", now());
            store.table("follows").add(me + "|" + to, link);
        }
        link.addProperty("KHBZ", remark);
        return StandInService.ok();
    }

    private JsonObject unfollow(StandInService.Call c) {
        String key = login(c.account()) + "|" + login(member(c.param("sUID")));
        if (store.table("follows").remove(key) == null) throw new StandInService.Refused(2002, "未关注该用户");
        return StandInService.ok();
    }

    private JsonObject card(StandInService.Call c) {
        String me = login(c.account());
        JsonObject other = member(c.param("sUID"));
        JsonObject a = StandInService.ok();
        for (Map.Entry<String, JsonElement> e : row(me, other, store.table("follows")
                .getAsJsonObject(me + "|" + login(other))).entrySet()) {
            a.add(e.getKey(), e.getValue());
        }
        a.addProperty("GZBZ", relation(me, login(other)));
        return a;
    }

    /** The 16-byte hashes of aData that are the MD5 of another member's mobile number, base64. */
    private JsonObject matchContacts(StandInService.Call c) {
        String me = login(c.account());
        ByteArrayOutputStream matched = new ByteArrayOutputStream();
        for (byte[] code : codes(c.param("aData"))) {
            JsonObject a = byCode(code);
            if (a != null && !login(a).equals(me)) matched.write(code, 0, code.length);
        }
        JsonObject answer = StandInService.ok();
        answer.addProperty("Value", Base64.getEncoder().encodeToString(matched.toByteArray()));
        return answer;
    }

    /** Follows the member of each hash, with the contact name at the same place in asKHBZ as remark. */
    private JsonObject followContacts(StandInService.Call c) {
        JsonObject account = c.account();
        String[] names = c.param("asKHBZ").split(",");
        List<byte[]> codes = codes(c.param("aData"));
        int followed = 0;
        for (int i = 0; i < codes.size(); i++) {
            JsonObject a = byCode(codes.get(i));
            if (a == null || login(a).equals(login(account))) continue;
            follow(account, a, i < names.length ? names[i] : "");
            followed++;
        }
        if (followed == 0) throw new StandInService.Refused(2002, "没有可关注的会员");
        return value(new com.google.gson.JsonPrimitive(followed), followed);
    }

    private JsonObject message(StandInService.Call c) {
        String me = login(c.account());
        String to = login(member(c.param("sUID")));
        if (c.param("sTZNR").isEmpty()) throw new StandInService.Refused(1005, "消息内容不能为空");
        JsonObject m = new JsonObject();
        String id = store.nextId("messages");
        m.addProperty("MSGID", Integer.parseInt(id));
        m.addProperty("from", me);
        m.addProperty("to", to);
        m.addProperty("TZNR", c.param("sTZNR"));
        m.addProperty("TZSJ", now());
        store.table("messages").add(id, m);
        return StandInService.ok();
    }

    // ---- helpers ----

    /** A list row of a member as the lists and the card read it; KHBZ and TJSJ from my link, if any. */
    private static JsonObject row(String me, JsonObject a, JsonObject link) {
        JsonObject o = new JsonObject();
        o.addProperty("UID", login(a));
        o.addProperty("PHOTO", text(a, "photo"));
        o.add("KHXB", a.get("sex"));
        o.addProperty("KHNC", text(a, "nickname"));
        o.addProperty("QY1", text(a, "QY1"));
        o.addProperty("QY2", text(a, "QY2"));
        o.addProperty("KHBZ", link != null && link.get("from").getAsString().equals(me) ? text(link, "KHBZ") : "");
        o.addProperty("TJSJ", link == null ? "" : text(link, "TJSJ"));
        return o;
    }

    private JsonObject member(String uid) {
        JsonObject a = uid.isEmpty() ? null : store.table("accounts").getAsJsonObject(uid);
        if (a == null) throw new StandInService.Refused(2002, "用户不存在");
        return a;
    }

    private JsonObject byCode(byte[] code) {
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            String mobile = text(e.getValue().getAsJsonObject(), "mobileno");
            if (!mobile.isEmpty() && Arrays.equals(md5(mobile), code)) return e.getValue().getAsJsonObject();
        }
        return null;
    }

    private static List<byte[]> codes(String base64) {
        byte[] all = Base64.getMimeDecoder().decode(base64);
        List<byte[]> codes = new ArrayList<byte[]>();
        for (int i = 0; i + 16 <= all.length; i += 16) codes.add(Arrays.copyOfRange(all, i, i + 16));
        return codes;
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String login(JsonObject account) {
        return account.get("login").getAsString();
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject value(JsonElement value, int rowCount) {
        JsonObject a = StandInService.ok();
        a.add("Value", value);
        a.addProperty("RowCount", rowCount);
        return a;
    }
}
