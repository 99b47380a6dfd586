// Part of the stand-in service (see StandInService): walking and running. Steps are the "steps"
// table (login|yyyy-MM-dd -> SJBS steps, BXJL metres, RLXH kcal, HDSJ active minutes) that the
// punch card's day summary (3121) and the games' scores read too; the app only reads it (the steps
// come from the WeChat sport mini-program), so this part answers the daily history (3123) from it.
// GPS runs uploaded by the app (3072) are the "runs" table. Honours (3125 walking, 3075 running)
// are levels of the total distance, and claiming (3127, 3077) pays one point a kilometre not paid
// before into the points ledger (Points.add), remembered in "honorClaims" (login|walk, login|run ->
// km paid). Rankings (3124) rank all members, those the member follows (bOnlyGZKH) or a run
// group's members (iGPID, the games' "groupMembers" table) by today's or all-time steps (iTJXM 1),
// active time in seconds (2, 4), walking metres (3) or running metres (13). Likes (3129) are the
// "likes" table, by type (iGGLX): 2 and 3 like a place in today's steps or running ranking and
// count for that day, 21-24 and 31 one in an all-time ranking.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class WalkMethods implements StandInService.Part {
    /** Levels of the walking honour: from km, title, class. */
    private static final Object[][] WALK_LEVELS = {
            {0, "健走之星", "新手"}, {100, "健走之星", "高手"}, {500, "健走达人", "新手"},
            {1000, "健走达人", "高手"}, {2000, "神行太保", "新手"}, {5000, "神行太保", "高手"}};
    /** Levels of the running honour: from km, title, class. */
    private static final Object[][] RUN_LEVELS = {
            {0, "小旋风", "新手"}, {50, "小旋风", "高手"}, {200, "闪电侠", "新手"},
            {500, "闪电侠", "高手"}, {1000, "飞毛腿", "新手"}, {2000, "飞毛腿", "高手"}};

    private Store store;

    @Override
    public void register(StandInService s) {
        store = s.store();
        s.method(3072, c -> uploadRun(c));
        s.method(3123, c -> history(c));
        s.method(3125, c -> walkHonor(c));
        s.method(3075, c -> runHonor(c));
        s.method(3127, c -> claim(c, "walk", "步行荣誉", walkTotals(c.login()).get("BXJL").getAsLong()));
        s.method(3077, c -> claim(c, "run", "跑步荣誉", runTotals(c.login(), false).get("YDJL").getAsLong()));
        s.method(3124, c -> rank(c));
        s.method(3129, c -> like(c));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : Math.round(e.getAsDouble());
    }

    private static long param(StandInService.Call c, String name) {
        String v = c.param(name);
        return v.isEmpty() ? 0 : Math.round(Double.parseDouble(v));
    }

    // ---- runs ----

    private JsonObject uploadRun(StandInService.Call c) {
        String login = c.login();
        JsonObject run = new JsonObject();
        run.addProperty("login", login);
        run.addProperty("SBLX", param(c, "iSBLX"));
        for (String k : new String[] {"CLSJ", "JSSJ"}) run.addProperty(k, c.param("dt" + k));
        run.addProperty("YDDZ", c.param("sYDDZ"));
        for (String k : new String[] {"YDSJ", "YDJL", "LJPS", "ZKPS", "ZMPS"}) run.addProperty(k, param(c, "i" + k));
        run.addProperty("RLXH", c.param("dblRLXH").isEmpty() ? 0 : Double.parseDouble(c.param("dblRLXH")));
        run.addProperty("DATA", c.param("asDATA"));
        store.table("runs").add(store.nextId("runs"), run);
        return StandInService.ok();
    }

    /** The member's runs (of today only, or all): YDJL metres, YDSJ seconds, RLXH kcal. */
    private JsonObject runTotals(String login, boolean onlyToday) {
        long distance = 0, seconds = 0;
        double kcal = 0;
        for (Map.Entry<String, JsonElement> e : store.table("runs").entrySet()) {
            JsonObject run = e.getValue().getAsJsonObject();
            if (!run.get("login").getAsString().equals(login)) continue;
            if (onlyToday && !run.get("CLSJ").getAsString().startsWith(today())) continue;
            distance += num(run, "YDJL");
            seconds += num(run, "YDSJ");
            kcal += run.get("RLXH").getAsDouble();
        }
        JsonObject t = new JsonObject();
        t.addProperty("YDJL", distance);
        t.addProperty("YDSJ", seconds);
        t.addProperty("RLXH", Math.round(kcal * 10) / 10.0);
        return t;
    }

    // ---- steps ----

    /** The member's days in the steps table, newest first. */
    private List<Map.Entry<String, JsonObject>> days(String login) {
        TreeMap<String, JsonObject> days = new TreeMap<String, JsonObject>(Collections.reverseOrder());
        for (Map.Entry<String, JsonElement> e : store.table("steps").entrySet()) {
            if (e.getKey().startsWith(login + "|")) {
                days.put(e.getKey().substring(login.length() + 1), e.getValue().getAsJsonObject());
            }
        }
        return new ArrayList<Map.Entry<String, JsonObject>>(days.entrySet());
    }

    private JsonObject history(StandInService.Call c) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonObject> day : days(c.login())) {
            JsonObject row = new JsonObject();
            row.addProperty("TJRQ", day.getKey());
            for (String k : new String[] {"SJBS", "BXJL", "RLXH"}) row.add(k, day.getValue().get(k));
            rows.add(row);
        }
        return StandInService.page(rows, c);
    }

    /** The member's step totals (of today only, or all): SJBS, BXJL metres, RLXH kcal, HDSJ seconds. */
    private JsonObject walkTotals(String login, boolean onlyToday) {
        long steps = 0, distance = 0, minutes = 0;
        double kcal = 0;
        for (Map.Entry<String, JsonObject> day : days(login)) {
            if (onlyToday && !day.getKey().equals(today())) continue;
            steps += num(day.getValue(), "SJBS");
            distance += num(day.getValue(), "BXJL");
            minutes += num(day.getValue(), "HDSJ");
            JsonElement k = day.getValue().get("RLXH");
            kcal += k == null ? 0 : k.getAsDouble();
        }
        JsonObject t = new JsonObject();
        t.addProperty("SJBS", steps);
        t.addProperty("BXJL", distance);
        t.addProperty("RLXH", Math.round(kcal));
        t.addProperty("HDSJ", minutes * 60);
        return t;
    }

    private JsonObject walkTotals(String login) {
        return walkTotals(login, false);
    }

    // ---- honours ----

    /** Title, class and the km left to the next level of the distance in metres. */
    private static JsonObject honor(Object[][] levels, long metres) {
        int i = 0;
        while (i + 1 < levels.length && metres >= (Integer) levels[i + 1][0] * 1000L) i++;
        JsonObject a = StandInService.ok();
        a.addProperty("HonorTitle", (String) levels[i][1]);
        a.addProperty("HonorClass", (String) levels[i][2]);
        long next = i + 1 < levels.length ? ((Integer) levels[i + 1][0] * 1000L - metres + 999) / 1000 : 0;
        a.addProperty("HonorNext", next);
        return a;
    }

    private JsonObject walkHonor(StandInService.Call c) {
        JsonObject totals = walkTotals(c.login());
        JsonObject a = honor(WALK_LEVELS, totals.get("BXJL").getAsLong());
        for (Map.Entry<String, JsonElement> e : totals.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    private JsonObject runHonor(StandInService.Call c) {
        JsonObject totals = runTotals(c.login(), false);
        JsonObject a = honor(RUN_LEVELS, totals.get("YDJL").getAsLong());
        for (Map.Entry<String, JsonElement> e : totals.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    /** Pays the whole km of the distance (metres, rounded) not paid before, one point each. */
    private JsonObject claim(StandInService.Call c, String kind, String type, long metres) {
        String login = c.login();
        long km = (metres + 500) / 1000;
        JsonElement paid = store.table("honorClaims").get(login + "|" + kind);
        long due = km - (paid == null ? 0 : paid.getAsLong());
        if (due <= 0) throw new StandInService.Refused(2002, "没有可领取的积分");
        store.table("honorClaims").addProperty(login + "|" + kind, km);
        Points.add(store, login, type, (int) due);
        JsonObject a = StandInService.ok();
        a.addProperty("Value", due);
        return a;
    }

    // ---- rankings and likes ----

    /** The like type of a ranking's rows, as the ranking screens send it (3129 iGGLX). */
    private static int likeType(int item, boolean onlyToday) {
        if (onlyToday) return item == 1 ? 2 : 3;
        switch (item) {
            case 3: return 21;
            case 1: return 22;
            case 4: return 23;
            case 2: return 24;
            default: return 31;
        }
    }

    private long score(String login, int item, boolean onlyToday) {
        if (item == 13) return runTotals(login, onlyToday).get("YDJL").getAsLong();
        JsonObject t = walkTotals(login, onlyToday);
        return t.get(item == 1 ? "SJBS" : item == 3 ? "BXJL" : "HDSJ").getAsLong();
    }

    private JsonObject rank(StandInService.Call c) {
        final String me = c.login();
        int item = (int) param(c, "iTJXM");
        boolean onlyToday = Boolean.parseBoolean(c.param("bOnlyToday"));
        boolean onlyFollowed = Boolean.parseBoolean(c.param("bOnlyGZKH"));
        boolean includeMe = c.param("bIncludeMe").isEmpty() || Boolean.parseBoolean(c.param("bIncludeMe"));
        long group = param(c, "iGPID");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            String uid = e.getKey();
            if (onlyFollowed && !uid.equals(me) && !store.table("follows").has(me + "|" + uid)) continue;
            if (group != 0) {
                JsonElement m = store.table("groupMembers").get(group + "|" + uid);
                String state = m == null ? "" : FriendMethods.text(m.getAsJsonObject(), "state");
                if (!state.equals("member") && !state.equals("leave")) continue;
            }
            JsonObject a = e.getValue().getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("UID", uid);
            row.addProperty("PHOTO", FriendMethods.text(a, "photo"));
            row.addProperty("KHNC", FriendMethods.text(a, "nickname"));
            row.addProperty("SELF", uid.equals(me));
            row.addProperty("PMSJ", score(uid, item, onlyToday));
            int type = likeType(item, onlyToday);
            row.addProperty("GOOD_COUNT", likes(null, uid, type).size());
            row.addProperty("GOOD_SELF", !likes(me, uid, type).isEmpty());
            rows.add(row);
        }
        Collections.sort(rows, (a, b) -> Long.compare(b.get("PMSJ").getAsLong(), a.get("PMSJ").getAsLong()));
        List<JsonObject> ranked = new ArrayList<JsonObject>();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("PM", i + 1);
            if (includeMe || !rows.get(i).get("UID").getAsString().equals(me)) ranked.add(rows.get(i));
        }
        return StandInService.page(ranked, c);
    }

    /** Keys of the likes of the type given to uid (by from, or by anyone when from is null). */
    private List<String> likes(String from, String uid, int type) {
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, JsonElement> e : store.table("likes").entrySet()) {
            JsonObject l = e.getValue().getAsJsonObject();
            if (!l.get("to").getAsString().equals(uid) || l.get("GGLX").getAsInt() != type) continue;
            if (from != null && !l.get("from").getAsString().equals(from)) continue;
            if (type < 10 && !l.get("day").getAsString().equals(today())) continue;
            keys.add(e.getKey());
        }
        return keys;
    }

    /** Likes the member's place, or takes the like back: Value true when it is liked now. */
    private JsonObject like(StandInService.Call c) {
        String me = c.login();
        String uid = c.param("sUID");
        if (!store.table("accounts").has(uid)) throw new StandInService.Refused(2002, "没有该用户");
        int type = (int) param(c, "iGGLX");
        List<String> mine = likes(me, uid, type);
        boolean liked = mine.isEmpty();
        if (liked) {
            JsonObject l = new JsonObject();
            l.addProperty("from", me);
            l.addProperty("to", uid);
            l.addProperty("GGLX", type);
            l.addProperty("day", today());
            store.table("likes").add(store.nextId("likes"), l);
        } else {
            for (String key : mine) store.table("likes").remove(key);
        }
        JsonObject a = StandInService.ok();
        a.addProperty("Value", liked);
        return a;
    }
}
