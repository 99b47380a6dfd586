// Part of the stand-in service (see StandInService): step competitions (3101-3116) and run groups
// (3211-3232). Tables: "games" (by BSID), "gamePlayers" (BSID|login, individual games),
// "gameGroups" (BSID|GPID, team games), "gameInvites" (BSID|login or BSID|#GPID), "gameComments",
// "groups" (by GPID), "groupMembers" (GPID|login with state member, join = waiting for approval,
// leave = leave waiting for approval), "groupPosts". A member's UID is the login name. Scores come
// from the "steps" table (login|yyyy-MM-dd -> SJBS steps, HDSJ active minutes) that the walking
// part fills: the sum over the game's days up to today, of each player or of each group's members.
// A game is 1 not started, 2 running, 3 finished (after JSRQ); BSLX 1 is open to all (found by
// 3104), 2 by invitation only. Points (see Points): creating spends the originator's and a
// participant's stake (iBSJF + iCJJF), joining a participant's stake, quitting gives it back, and
// the first of a finished game gets them all (JLJF), once.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class GameMethods implements StandInService.Part {
    private static final String[] SPORTS = {"", "步数", "有效运动"};
    private Store store;

    @Override
    public void register(StandInService s) {
        store = s.store();
        s.method(3101, c -> myGames(c));
        s.method(3102, c -> invitableGroups(c));
        s.method(3103, c -> history(c));
        s.method(3104, c -> findGames(c));
        s.method(3105, c -> detail(c));
        s.method(3106, c -> create(c));
        s.method(3107, c -> invite(c));
        s.method(3108, c -> join(c));
        s.method(3110, c -> quit(c));
        s.method(3111, c -> ranking(c));
        s.method(3115, c -> comments(c));
        s.method(3116, c -> comment(c));
        s.method(3211, c -> myGroups(c));
        s.method(3212, c -> findGroups(c));
        s.method(3213, c -> groupHome(c));
        s.method(3214, c -> createGroup(c));
        s.method(3215, c -> updateGroup(c));
        s.method(3221, c -> groupMembers(c));
        s.method(3223, c -> approve(c));
        s.method(3224, c -> remove(c));
        s.method(3226, c -> inviteToGroup(c));
        s.method(3227, c -> leaveGroup(c));
        s.method(3228, c -> joinGroup(c));
        s.method(3231, c -> posts(c));
        s.method(3232, c -> post(c));
    }

    // ---- games ----

    private JsonObject myGames(StandInService.Call c) {
        String me = c.login();
        boolean team = bool(c, "bGPBZ");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : games()) {
            if (team(g) == team && status(g) < 3 && involved(g, me, true)) rows.add(gameRow(g, me));
        }
        return value(rows, rows.size());
    }

    private JsonObject history(StandInService.Call c) {
        String me = c.login();
        boolean team = bool(c, "bGPBZ");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : games()) {
            if (team(g) == team && status(g) == 3 && involved(g, me, false)) rows.add(gameRow(g, me));
        }
        return page(rows, c);
    }

    private JsonObject findGames(StandInService.Call c) {
        String me = c.login();
        boolean team = bool(c, "bNoJoinGPBS");
        String query = c.param("sQuery");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : games()) {
            int status = status(g);
            if (team(g) != team || g.get("BSLX").getAsInt() != 1 || status == 3
                    || (status == 2 && !bool(c, "bIncludeNotStop")) || involved(g, me, false)) continue;
            if (!query.isEmpty() && !str(g, "BSMC").contains(query) && !str(g, "BSID").equals(query)) continue;
            rows.add(gameRow(g, me));
        }
        return page(rows, c);
    }

    private JsonObject detail(StandInService.Call c) {
        String me = c.login();
        JsonObject g = game(c);
        JsonObject a = StandInService.ok();
        for (Map.Entry<String, JsonElement> e : gameRow(g, me).entrySet()) a.add(e.getKey(), e.getValue());
        a.addProperty("GPBZ", team(g));
        a.addProperty("BSLX_Text", g.get("BSLX").getAsInt() == 1 ? "公开赛" : "邀请赛");
        a.addProperty("BSXM", g.get("BSXM").getAsInt());
        a.addProperty("BSXM_Text", SPORTS[g.get("BSXM").getAsInt() % 10]);
        a.addProperty("BSJF", g.get("BSJF").getAsInt());
        a.addProperty("CJJF", g.get("CJJF").getAsInt());
        a.addProperty("JOIN", joined(g, me));
        List<JsonObject> ranked = ranked(g, me);
        JsonArray top = new JsonArray();
        for (JsonObject row : ranked) {
            if (top.size() < 10 || row.get("SELF").getAsBoolean()) top.add(row);
        }
        a.add("CJZT", top);
        return a;
    }

    private JsonObject create(StandInService.Call c) {
        JsonObject account = c.account();
        String me = account.get("login").getAsString();
        String name = c.param("sBSMC").trim();
        if (name.isEmpty()) throw new StandInService.Refused(3101, "比赛名称不能为空");
        String start = day(c.param("dtKSRQ")), end = day(c.param("dtJSRQ"));
        if (end.compareTo(start) < 0) throw new StandInService.Refused(3102, "结束日期应晚于开始日期");
        if (start.compareTo(today()) < 0) throw new StandInService.Refused(3103, "开始日期应晚于当前日期");
        boolean team = bool(c, "bGPBZ");
        JsonObject group = null;
        if (team) {
            group = group(c);
            if (!str(group, "owner").equals(me)) throw new StandInService.Refused(3104, "只能用自己创建的跑团发起比赛");
        }
        spend(me, "创建比赛", integer(c, "iBSJF", 0) + integer(c, "iCJJF", 0));
        String id = store.nextId("games");
        JsonObject g = new JsonObject();
        g.addProperty("BSID", Integer.parseInt(id));
        g.addProperty("owner", me);
        g.addProperty("GPBZ", team);
        g.addProperty("GFBZ", bool(c, "bOrgFlag"));
        g.addProperty("BSMC", name);
        g.addProperty("BSLX", integer(c, "iBSLX", 1));
        g.addProperty("BSJF", integer(c, "iBSJF", 0));
        g.addProperty("CJJF", integer(c, "iCJJF", 0));
        g.addProperty("KSRQ", start);
        g.addProperty("JSRQ", end);
        g.addProperty("BSJJ", c.param("sJSSM"));
        g.addProperty("RSXZ", integer(c, "iRSXZ", 0));
        g.addProperty("BSXM", integer(c, "iBSXM", team ? 11 : 1));
        if (team) g.addProperty("GPID", group.get("GPID").getAsInt());
        store.table("games").add(id, g);
        if (team) addGroup(g, group.get("GPID").getAsInt());
        else addPlayer(g, me);
        JsonObject a = StandInService.ok();
        a.addProperty("Value", g.get("BSID").getAsInt());
        return a;
    }

    private JsonObject invite(StandInService.Call c) {
        String me = c.login();
        JsonObject g = game(c);
        if (!joined(g, me) && !str(g, "owner").equals(me)) throw new StandInService.Refused(3105, "只有参赛者可以邀请");
        String list = team(g) ? c.param("aiGPLIST") : c.param("asUIDLIST");
        if (list.isEmpty()) throw new StandInService.Refused(3106, "请选择邀请对象");
        for (String who : list.split(",")) {
            JsonObject invite = new JsonObject();
            invite.addProperty("BSID", g.get("BSID").getAsInt());
            invite.addProperty("from", me);
            store.table("gameInvites").add(g.get("BSID").getAsInt() + "|" + (team(g) ? "#" : "") + who.trim(), invite);
        }
        return StandInService.ok();
    }

    private JsonObject join(StandInService.Call c) {
        String me = c.login();
        JsonObject g = game(c);
        if (status(g) == 3) throw new StandInService.Refused(3107, "比赛已结束");
        if (count(g) >= g.get("RSXZ").getAsInt() && g.get("RSXZ").getAsInt() > 0) {
            throw new StandInService.Refused(3108, "参赛人数已满");
        }
        if (!team(g)) {
            if (joined(g, me)) throw new StandInService.Refused(3109, "您已参加该比赛");
            spend(me, "参加比赛", g.get("CJJF").getAsInt());
            addPlayer(g, me);
        } else {
            if (c.param("iGPID").isEmpty()) throw new StandInService.Refused(3110, "请选择参赛的跑团");
            JsonObject group = group(c);
            if (!str(group, "owner").equals(me)) throw new StandInService.Refused(3104, "只能以自己创建的跑团参赛");
            if (store.table("gameGroups").has(g.get("BSID").getAsInt() + "|" + group.get("GPID").getAsInt())) {
                throw new StandInService.Refused(3109, "该跑团已参加比赛");
            }
            spend(me, "参加比赛", g.get("CJJF").getAsInt());
            addGroup(g, group.get("GPID").getAsInt());
        }
        return StandInService.ok();
    }

    private JsonObject quit(StandInService.Call c) {
        String me = c.login();
        JsonObject g = game(c);
        if (str(g, "owner").equals(me)) throw new StandInService.Refused(3111, "发起人不能退出比赛");
        String key;
        if (team(g)) {
            JsonObject group = group(c);
            if (!str(group, "owner").equals(me)) throw new StandInService.Refused(3104, "只有团长可以退出比赛");
            key = g.get("BSID").getAsInt() + "|" + group.get("GPID").getAsInt();
            if (store.table("gameGroups").remove(key) == null) throw new StandInService.Refused(3112, "该跑团未参加比赛");
        } else if (store.table("gamePlayers").remove(g.get("BSID").getAsInt() + "|" + me) == null) {
            throw new StandInService.Refused(3112, "您未参加该比赛");
        }
        if (g.get("CJJF").getAsInt() > 0) Points.add(store, me, "退出比赛", g.get("CJJF").getAsInt());
        return StandInService.ok();
    }

    private JsonObject ranking(StandInService.Call c) {
        String me = c.login();
        JsonObject g = game(c);
        JsonObject a = page(ranked(g, me), c);
        a.addProperty("BSZT", status(g));
        return a;
    }

    private JsonObject invitableGroups(StandInService.Call c) {
        c.login();
        JsonObject g = game(c);
        String query = c.param("sQuery");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject group : groups()) {
            int id = group.get("GPID").getAsInt();
            if (store.table("gameGroups").has(g.get("BSID").getAsInt() + "|" + id)) continue;
            if (!query.isEmpty() && !str(group, "GNAME").contains(query)) continue;
            JsonObject row = new JsonObject();
            for (String k : new String[] {"GPID", "GNAME", "ICON", "GDESC"}) row.add(k, group.get(k));
            row.addProperty("CYSL", members(id, "member", "leave").size());
            rows.add(row);
        }
        return page(rows, c);
    }

    private JsonObject comments(StandInService.Call c) {
        c.login();
        JsonObject g = game(c);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("gameComments").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (p.get("BSID").getAsInt() != g.get("BSID").getAsInt()) continue;
            JsonObject who = account(str(p, "login"));
            JsonObject row = new JsonObject();
            row.addProperty("PLID", Integer.parseInt(e.getKey()));
            row.add("KHNC", who.get("nickname"));
            row.add("KHXB", who.get("sex"));
            row.add("PHOTO", who.get("photo"));
            row.add("PLNR", p.get("PLNR"));
            row.add("PLSJ", p.get("PLSJ"));
            rows.add(0, row);
        }
        return page(rows, c);
    }

    private JsonObject comment(StandInService.Call c) {
        String me = c.login();
        JsonObject g = game(c);
        if (c.param("sPLNR").trim().isEmpty()) throw new StandInService.Refused(3113, "评论内容不能为空");
        JsonObject p = new JsonObject();
        p.add("BSID", g.get("BSID"));
        p.addProperty("login", me);
        p.addProperty("PLNR", c.param("sPLNR"));
        p.addProperty("PLSJ", now());
        store.table("gameComments").add(store.nextId("gameComments"), p);
        return StandInService.ok();
    }

    // ---- game helpers ----

    private List<JsonObject> games() {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("games").entrySet()) list.add(0, e.getValue().getAsJsonObject());
        return list;
    }

    private JsonObject game(StandInService.Call c) {
        JsonElement g = store.table("games").get(c.param("iBSID"));
        if (g == null) throw new StandInService.Refused(2002, "比赛不存在");
        return g.getAsJsonObject();
    }

    private static boolean team(JsonObject g) {
        return g.get("GPBZ").getAsBoolean();
    }

    private static int status(JsonObject g) {
        String today = today();
        return today.compareTo(str(g, "KSRQ")) < 0 ? 1 : today.compareTo(str(g, "JSRQ")) <= 0 ? 2 : 3;
    }

    /** "距开始1d5h30'", "距结束…" or "已结束". */
    private static String statusText(JsonObject g) {
        int status = status(g);
        if (status == 3) return "已结束";
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            long to = status == 1 ? f.parse(str(g, "KSRQ")).getTime() : f.parse(str(g, "JSRQ")).getTime() + 86400000L;
            long minutes = Math.max(0, (to - System.currentTimeMillis()) / 60000);
            return (status == 1 ? "距开始" : "距结束") + minutes / 1440 + "d" + minutes / 60 % 24 + "h" + minutes % 60 + "'";
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addPlayer(JsonObject g, String login) {
        JsonObject p = new JsonObject();
        p.add("BSID", g.get("BSID"));
        p.addProperty("login", login);
        store.table("gamePlayers").add(g.get("BSID").getAsInt() + "|" + login, p);
    }

    private void addGroup(JsonObject g, int gpid) {
        JsonObject p = new JsonObject();
        p.add("BSID", g.get("BSID"));
        p.addProperty("GPID", gpid);
        store.table("gameGroups").add(g.get("BSID").getAsInt() + "|" + gpid, p);
    }

    /** The logins (individual game) or group ids (team game) taking part. */
    private List<String> entrants(JsonObject g) {
        List<String> list = new ArrayList<>();
        String prefix = g.get("BSID").getAsInt() + "|";
        for (String key : store.table(team(g) ? "gameGroups" : "gamePlayers").keySet()) {
            if (key.startsWith(prefix)) list.add(key.substring(prefix.length()));
        }
        return list;
    }

    private int count(JsonObject g) {
        return entrants(g).size();
    }

    /** Taking part: as a player, or through a group that I belong to. */
    private boolean joined(JsonObject g, String me) {
        if (!team(g)) return entrants(g).contains(me);
        for (String gpid : entrants(g)) {
            if (isMember(Integer.parseInt(gpid), me)) return true;
        }
        return false;
    }

    private boolean involved(JsonObject g, String me, boolean invites) {
        if (str(g, "owner").equals(me) || joined(g, me)) return true;
        if (!invites) return false;
        String prefix = g.get("BSID").getAsInt() + "|";
        if (!team(g)) return store.table("gameInvites").has(prefix + me);
        for (JsonObject group : groups()) {
            if (store.table("gameInvites").has(prefix + "#" + group.get("GPID").getAsInt())
                    && str(group, "owner").equals(me)) return true;
        }
        return false;
    }

    private JsonObject gameRow(JsonObject g, String me) {
        JsonObject owner = account(str(g, "owner"));
        JsonObject row = new JsonObject();
        row.addProperty("SELF", str(g, "owner").equals(me));
        row.add("GFBZ", g.get("GFBZ"));
        row.addProperty("bRunGame", team(g));
        for (String k : new String[] {"BSID", "BSLX", "RSXZ", "KSRQ", "JSRQ", "BSMC", "BSJJ"}) row.add(k, g.get(k));
        int count = count(g);
        row.addProperty("CJRS", count);
        row.addProperty("ZJF", g.get("BSJF").getAsInt() + g.get("CJJF").getAsInt() * count);
        row.addProperty("BSZT", status(g));
        row.addProperty("SJSM", statusText(g));
        row.add("FQKHNC", owner.get("nickname"));
        row.add("PHOTO", owner.get("photo"));
        JsonElement group = team(g) ? store.table("groups").get(str(g, "GPID")) : null;
        row.addProperty("FQICON", group == null ? "" : str(group.getAsJsonObject(), "ICON"));
        return row;
    }

    /** Players or groups with their scores, best first, ranked from 1. */
    private List<JsonObject> ranked(JsonObject g, String me) {
        List<JsonObject> rows = new ArrayList<>();
        int sport = g.get("BSXM").getAsInt();
        for (String who : entrants(g)) {
            JsonObject row = new JsonObject();
            List<String> logins = new ArrayList<>();
            if (team(g)) {
                int gpid = Integer.parseInt(who);
                JsonObject group = store.table("groups").getAsJsonObject(who);
                logins.addAll(members(gpid, "member", "leave"));
                row.addProperty("GPID", gpid);
                row.add("GNAME", group.get("GNAME"));
                row.add("ICON", group.get("ICON"));
                row.add("SLXZ", group.get("SLXZ"));
                row.addProperty("CSRS", logins.size());
                row.addProperty("JOIN", logins.contains(me) ? 1 : 0);
            } else {
                JsonObject account = account(who);
                logins.add(who);
                row.addProperty("UID", who);
                row.add("KHNC", account.get("nickname"));
                row.add("PHOTO", account.get("photo"));
                row.addProperty("SELF", who.equals(me));
                row.addProperty("FQRBZ", who.equals(str(g, "owner")));
            }
            row.addProperty("BSDF", score(logins, sport, str(g, "KSRQ"), str(g, "JSRQ")));
            row.addProperty("JRBS", status(g) == 2 ? score(logins, sport, today(), today()) : 0);
            row.addProperty("BSXM", sport);
            row.addProperty("BSZT", status(g));
            rows.add(row);
        }
        Collections.sort(rows, (a, b) -> b.get("BSDF").getAsInt() - a.get("BSDF").getAsInt());
        int total = g.get("BSJF").getAsInt() + g.get("CJJF").getAsInt() * rows.size();
        if (status(g) == 3 && !rows.isEmpty() && !g.has("paid")) {
            g.addProperty("paid", true);
            JsonElement winner = rows.get(0).has("UID") ? rows.get(0).get("UID")
                    : store.table("groups").getAsJsonObject(rows.get(0).get("GPID").getAsString()).get("owner");
            if (total > 0) Points.add(store, winner.getAsString(), "比赛奖励", total);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("BSPM", i + 1);
            rows.get(i).addProperty("JLJF", status(g) == 3 && i == 0 ? total : 0);
            if (!rows.get(i).has("SELF")) rows.get(i).addProperty("SELF", rows.get(i).get("JOIN").getAsInt() == 1);
        }
        return rows;
    }

    /** Steps (sport 1, 11) or active minutes (2, 12) of the members from start to end, up to today. */
    private int score(List<String> logins, int sport, String start, String end) {
        String last = end.compareTo(today()) < 0 ? end : today();
        int sum = 0;
        for (String day = start; day.compareTo(last) <= 0; day = nextDay(day)) {
            for (String login : logins) {
                JsonElement row = store.table("steps").get(login + "|" + day);
                String key = sport % 10 == 1 ? "SJBS" : "HDSJ";
                if (row != null && row.getAsJsonObject().has(key)) sum += row.getAsJsonObject().get(key).getAsInt();
            }
        }
        return sum;
    }

    /** Takes the points from the member's balance, refused when it is short. */
    private void spend(String login, String type, int points) {
        if (points <= 0) return;
        if (Points.balance(store, login) < points) throw new StandInService.Refused(3114, "积分不足，需要" + points + "积分");
        Points.add(store, login, type, -points);
    }

    // ---- run groups ----

    private JsonObject myGroups(StandInService.Call c) {
        String me = c.login();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject group : groups()) {
            int id = group.get("GPID").getAsInt();
            if (!isMember(id, me)) continue;
            JsonObject row = groupRow(group);
            row.addProperty("SELF", str(group, "owner").equals(me));
            row.addProperty("DWBH", id);
            row.addProperty("DWMC", "");
            row.addProperty("FLAG", "leave".equals(state(id, me)) ? 1 : 0);
            rows.add(row);
        }
        return value(rows, rows.size());
    }

    private JsonObject findGroups(StandInService.Call c) {
        String me = c.login();
        String query = c.param("sQuery");
        int min = integer(c, "iMinCYSL", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject group : groups()) {
            int id = group.get("GPID").getAsInt();
            JsonObject row = groupRow(group);
            if (isMember(id, me) || row.get("CYSL").getAsInt() < min) continue;
            if (!query.isEmpty() && !str(group, "GNAME").contains(query) && !String.valueOf(id).equals(query)) continue;
            row.addProperty("SFBZ", "join".equals(state(id, me)) ? 1 : 0);
            rows.add(row);
        }
        return page(rows, c);
    }

    private JsonObject groupHome(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        int id = group.get("GPID").getAsInt();
        JsonObject a = StandInService.ok();
        a.addProperty("Admin", str(group, "owner").equals(me));
        a.addProperty("Member", isMember(id, me));
        a.add("GNAME", group.get("GNAME"));
        a.addProperty("USER_COUNT", members(id, "member", "leave").size());
        a.add("SLXZ", group.get("SLXZ"));
        a.add("KHNC", account(str(group, "owner")).get("nickname"));
        a.add("ICON", group.get("ICON"));
        a.add("GDESC", group.get("GDESC"));
        a.add("JRYZ", group.get("JRYZ"));
        return a;
    }

    private JsonObject createGroup(StandInService.Call c) {
        String me = c.login();
        String name = c.param("sGNAME").trim();
        if (name.isEmpty()) throw new StandInService.Refused(3201, "请输入团名称");
        String id = store.nextId("groups");
        JsonObject group = new JsonObject();
        group.addProperty("GPID", Integer.parseInt(id));
        group.addProperty("owner", me);
        group.addProperty("GNAME", name);
        group.addProperty("SLXZ", integer(c, "iSLXZ", 0));
        group.addProperty("JRYZ", bool(c, "bJRYZ"));
        group.addProperty("orgFlag", bool(c, "bOrgFlag"));
        group.addProperty("ICON", c.param("sICON"));
        group.addProperty("GDESC", c.param("sGDESC"));
        store.table("groups").add(id, group);
        setState(Integer.parseInt(id), me, "member");
        JsonObject a = StandInService.ok();
        a.addProperty("Value", Integer.parseInt(id));
        return a;
    }

    private JsonObject updateGroup(StandInService.Call c) {
        JsonObject group = adminGroup(c);
        if (c.params.containsKey("sGNAME")) {
            if (c.param("sGNAME").trim().isEmpty()) throw new StandInService.Refused(3201, "请输入团名称");
            group.addProperty("GNAME", c.param("sGNAME").trim());
        }
        if (c.params.containsKey("iSLXZ")) group.addProperty("SLXZ", integer(c, "iSLXZ", 0));
        if (c.params.containsKey("sGDESC")) group.addProperty("GDESC", c.param("sGDESC"));
        if (c.params.containsKey("sICON")) group.addProperty("ICON", c.param("sICON"));
        return StandInService.ok();
    }

    /** iType 3: members (bSQTC=true: only those asking to leave); iType 1: join requests. */
    private JsonObject groupMembers(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        int id = group.get("GPID").getAsInt();
        boolean requests = "1".equals(c.param("iType")) || bool(c, "bSQTC");
        if (requests && !str(group, "owner").equals(me)) throw new StandInService.Refused(3202, "只有团长可以审核");
        String[] states = "1".equals(c.param("iType")) ? new String[] {"join"}
                : bool(c, "bSQTC") ? new String[] {"leave"} : new String[] {"member", "leave"};
        String query = c.param("sQuery");
        List<JsonObject> rows = new ArrayList<>();
        for (String login : members(id, states)) {
            JsonObject account = account(login);
            if (!query.isEmpty() && !str(account, "nickname").contains(query) && !login.equals(query)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("UID", login);
            row.add("KHNC", account.get("nickname"));
            row.add("PHOTO", account.get("photo"));
            row.addProperty("KHQY", "");
            row.addProperty("GLBZ", login.equals(str(group, "owner")));
            row.add("TJSJ", store.table("groupMembers").getAsJsonObject(id + "|" + login).get("TJSJ"));
            rows.add(row);
        }
        return page(rows, c);
    }

    private JsonObject approve(StandInService.Call c) {
        JsonObject group = adminGroup(c);
        int id = group.get("GPID").getAsInt();
        String who = c.param("sUID");
        if (!"join".equals(state(id, who))) throw new StandInService.Refused(3203, "没有该入团申请");
        checkRoom(group, 1);
        setState(id, who, "member");
        return StandInService.ok();
    }

    private JsonObject remove(StandInService.Call c) {
        JsonObject group = adminGroup(c);
        int id = group.get("GPID").getAsInt();
        String who = c.param("sUID");
        if (who.equals(str(group, "owner"))) throw new StandInService.Refused(3204, "不能删除团长");
        if (store.table("groupMembers").remove(id + "|" + who) == null) throw new StandInService.Refused(3205, "该用户不在团中");
        return StandInService.ok();
    }

    private JsonObject inviteToGroup(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        int id = group.get("GPID").getAsInt();
        if (!isMember(id, me)) throw new StandInService.Refused(3206, "您不是该团成员");
        List<String> added = new ArrayList<>();
        for (String who : c.param("asUID").split(",")) {
            who = who.trim();
            if (!who.isEmpty() && store.table("accounts").has(who) && !isMember(id, who)) added.add(who);
        }
        if (added.isEmpty()) throw new StandInService.Refused(3207, "请选择好友");
        checkRoom(group, added.size());
        for (String who : added) setState(id, who, "member");
        return StandInService.ok();
    }

    private JsonObject leaveGroup(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        int id = group.get("GPID").getAsInt();
        if (str(group, "owner").equals(me)) throw new StandInService.Refused(3208, "团长不能退团");
        if (!isMember(id, me)) throw new StandInService.Refused(3206, "您不是该团成员");
        boolean approval = group.get("JRYZ").getAsBoolean();
        if (approval) setState(id, me, "leave");
        else store.table("groupMembers").remove(id + "|" + me);
        JsonObject a = StandInService.ok();
        a.addProperty("Value", approval);
        return a;
    }

    private JsonObject joinGroup(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        int id = group.get("GPID").getAsInt();
        if (isMember(id, me)) throw new StandInService.Refused(3209, "您已是该团成员");
        if ("join".equals(state(id, me))) throw new StandInService.Refused(3210, "已申请，请等待团长审核");
        checkRoom(group, 1);
        boolean approval = group.get("JRYZ").getAsBoolean();
        setState(id, me, approval ? "join" : "member");
        JsonObject a = StandInService.ok();
        a.addProperty("Value", !approval);
        return a;
    }

    private JsonObject posts(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        int id = group.get("GPID").getAsInt();
        if (!isMember(id, me)) throw new StandInService.Refused(3206, "您不是该团成员");
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("groupPosts").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (p.get("GPID").getAsInt() != id) continue;
            JsonObject who = account(str(p, "login"));
            JsonObject row = new JsonObject();
            row.addProperty("GTID", Integer.parseInt(e.getKey()));
            row.add("KHNC", who.get("nickname"));
            row.add("PHOTO", who.get("photo"));
            row.add("ZTNR", p.get("ZTNR"));
            row.add("FTSJ", p.get("FTSJ"));
            rows.add(0, row);
        }
        return page(rows, c);
    }

    private JsonObject post(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        int id = group.get("GPID").getAsInt();
        if (!isMember(id, me)) throw new StandInService.Refused(3206, "您不是该团成员");
        if (c.param("sZTNR").trim().isEmpty()) throw new StandInService.Refused(3211, "内容不能为空");
        JsonObject p = new JsonObject();
        p.addProperty("GPID", id);
        p.addProperty("login", me);
        p.addProperty("ZTNR", c.param("sZTNR"));
        p.addProperty("FTSJ", now());
        store.table("groupPosts").add(store.nextId("groupPosts"), p);
        return StandInService.ok();
    }

    // ---- group helpers ----

    private List<JsonObject> groups() {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("groups").entrySet()) list.add(e.getValue().getAsJsonObject());
        return list;
    }

    private JsonObject group(StandInService.Call c) {
        JsonElement g = store.table("groups").get(c.param("iGPID"));
        if (g == null) throw new StandInService.Refused(2002, "跑团不存在");
        return g.getAsJsonObject();
    }

    private JsonObject adminGroup(StandInService.Call c) {
        String me = c.login();
        JsonObject group = group(c);
        if (!str(group, "owner").equals(me)) throw new StandInService.Refused(3202, "只有团长可以管理跑团");
        return group;
    }

    private JsonObject groupRow(JsonObject group) {
        JsonObject row = new JsonObject();
        for (String k : new String[] {"GPID", "GNAME", "ICON", "SLXZ", "GDESC", "JRYZ"}) row.add(k, group.get(k));
        row.addProperty("CYSL", members(group.get("GPID").getAsInt(), "member", "leave").size());
        row.addProperty("RZBZ", false);
        row.add("KHNC", account(str(group, "owner")).get("nickname"));
        return row;
    }

    private void checkRoom(JsonObject group, int more) {
        int limit = group.get("SLXZ").getAsInt();
        if (limit > 0 && members(group.get("GPID").getAsInt(), "member", "leave").size() + more > limit) {
            throw new StandInService.Refused(3212, "跑团人数已满");
        }
    }

    private String state(int gpid, String login) {
        JsonElement m = store.table("groupMembers").get(gpid + "|" + login);
        return m == null ? null : str(m.getAsJsonObject(), "state");
    }

    private boolean isMember(int gpid, String login) {
        String s = state(gpid, login);
        return "member".equals(s) || "leave".equals(s);
    }

    private void setState(int gpid, String login, String state) {
        JsonObject m = new JsonObject();
        m.addProperty("GPID", gpid);
        m.addProperty("login", login);
        m.addProperty("state", state);
        JsonElement old = store.table("groupMembers").get(gpid + "|" + login);
        m.addProperty("TJSJ", old == null || "join".equals(str(old.getAsJsonObject(), "state")) && "member".equals(state)
                ? now() : str(old.getAsJsonObject(), "TJSJ"));
        store.table("groupMembers").add(gpid + "|" + login, m);
    }

    /** Logins of the group's rows in one of the states, in the order they came. */
    private List<String> members(int gpid, String... states) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("groupMembers").entrySet()) {
            JsonObject m = e.getValue().getAsJsonObject();
            if (m.get("GPID").getAsInt() != gpid) continue;
            for (String s : states) if (s.equals(str(m, "state"))) list.add(str(m, "login"));
        }
        return list;
    }

    // ---- common ----

    private JsonObject account(String login) {
        JsonElement a = store.table("accounts").get(login);
        if (a == null) throw new StandInService.Refused(2002, "用户不存在");
        return a.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(StandInService.Call c, String name) {
        return "true".equalsIgnoreCase(c.param(name));
    }

    private static int integer(StandInService.Call c, String name, int otherwise) {
        try {
            return Integer.parseInt(c.param(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject value(List<JsonObject> rows, int total) {
        JsonArray value = new JsonArray();
        for (JsonObject row : rows) value.add(row);
        JsonObject a = StandInService.ok();
        a.add("Value", value);
        a.addProperty("RowCount", total);
        return a;
    }

    /** The rows from startRowIndex, at most maximumRows of them, with RowCount = all rows. */
    private static JsonObject page(List<JsonObject> rows, StandInService.Call c) {
        int from = Math.min(rows.size(), Math.max(0, integer(c, "startRowIndex", 0)));
        int to = Math.min(rows.size(), from + Math.max(0, integer(c, "maximumRows", rows.size())));
        return value(rows.subList(from, to), rows.size());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "2018-3-5" or "2018-03-05 00:00" as "2018-03-05". */
    private static String day(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.format(f.parse(text.trim()));
        } catch (ParseException e) {
            throw new StandInService.Refused(3100, "日期格式错误");
        }
    }

    private static String nextDay(String day) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(f.parse(day));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            return f.format(cal.getTime());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
