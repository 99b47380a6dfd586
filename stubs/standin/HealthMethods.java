// Part of the stand-in service (see StandInService): the health record. The examination subjects
// and their items are the data file health.json beside this file ("subjects": type -> subject ->
// items {Key, Name, Unit, NotNull}); what members enter (3328) is kept in "healthItems"
// (login|type|subject|key -> [{Value, Time}], oldest first), answered as the latest values (3327,
// of another member with sUID) and as an item's history over a week (iSJFW 11), a month (21) or
// all (99) (3325). The basic health profile (2054/2055) keeps sex and birth date in the account
// and the other codes in "healthProfiles". Health photos (2061-2063) are "healthPhotos" rows over
// uploaded media ids. Assessments (3313) are "assessments" rows (login, PGLB, PGSJ, PGGY, JGBZ,
// XCSJ, CLBZ, PAGES = media ids of the report's pages); 3314 answers the pages' addresses on the
// media channel. The department medicine chests of health.json are the code list "药箱代码" (3903).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class HealthMethods implements StandInService.Part {
    private static final String[] PROFILE = {"KHXX", "TSXX", "KHMZ", "KHZY", "HYZK", "WHCD"};
    private JsonObject subjects;
    private Store store;

    @Override
    public void register(StandInService service) {
        store = service.store();
        JsonObject data;
        try (Reader r = Files.newBufferedReader(new File(System.getProperty("standin.health",
                "stubs/standin/health.json")).toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("health record data cannot be read", e);
        }
        subjects = data.getAsJsonObject("subjects");
        if (!store.table("codes").has("药箱代码")) store.table("codes").add("药箱代码", data.get("药箱代码"));
        service.method(3327, c -> c.param("bAllSubjects").equals("true") ? allSubjects(c) : items(c));
        service.method(3328, c -> saveItems(c));
        service.method(3325, c -> history(c));
        service.method(2054, c -> profile(c));
        service.method(2055, c -> saveProfile(c));
        service.method(2061, c -> photos(c));
        service.method(2062, c -> addPhoto(c));
        service.method(2063, c -> deletePhoto(c));
        service.method(3313, c -> assessments(c));
        service.method(3314, c -> report(c));
    }

    // ---- examination data ----

    private JsonObject allSubjects(StandInService.Call c) {
        c.account();
        JsonObject value = new JsonObject();
        for (Map.Entry<String, JsonElement> type : subjects.entrySet()) {
            JsonArray names = new JsonArray();
            for (String name : type.getValue().getAsJsonObject().keySet()) names.add(name);
            value.add(type.getKey(), names);
        }
        JsonObject a = StandInService.ok();
        a.add("Value", value);
        return a;
    }

    /** The items of sType/sSubject, or a refusal when the record has no such subject. */
    private JsonArray subject(StandInService.Call c) {
        JsonObject type = subjects.getAsJsonObject(c.param("sType"));
        if (type == null || !type.has(c.param("sSubject"))) throw new StandInService.Refused(2002, "没有该检查项目");
        return type.getAsJsonArray(c.param("sSubject"));
    }

    /** The member whose record is read: the caller, or the member named by sUID. */
    private String member(StandInService.Call c) {
        String login = c.account().get("login").getAsString();
        if (c.param("sUID").isEmpty()) return login;
        if (!store.table("accounts").has(c.param("sUID"))) throw new StandInService.Refused(2002, "没有该成员");
        return c.param("sUID");
    }

    private JsonArray values(String login, StandInService.Call c, String key) {
        String id = login + "|" + c.param("sType") + "|" + c.param("sSubject") + "|" + key;
        if (!store.table("healthItems").has(id)) store.table("healthItems").add(id, new JsonArray());
        return store.table("healthItems").getAsJsonArray(id);
    }

    private JsonObject items(StandInService.Call c) {
        String login = member(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : subject(c)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonArray values = values(login, c, item.get("Key").getAsString());
            JsonObject last = values.size() == 0 ? null : values.get(values.size() - 1).getAsJsonObject();
            item.addProperty("Value", last == null ? "" : last.get("Value").getAsString());
            item.addProperty("Time", last == null ? "" : last.get("Time").getAsString());
            out.add(item);
        }
        JsonObject a = StandInService.ok();
        a.add("Value", out);
        return a;
    }

    private JsonObject saveItems(StandInService.Call c) {
        String login = c.account().get("login").getAsString();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (JsonElement e : subject(c)) {
            String key = e.getAsJsonObject().get("Key").getAsString();
            if (c.param(key).isEmpty()) continue;
            JsonObject v = new JsonObject();
            v.addProperty("Value", c.param(key));
            v.addProperty("Time", now);
            values(login, c, key).add(v);
        }
        return StandInService.ok();
    }

    private JsonObject history(StandInService.Call c) {
        String login = member(c);
        subject(c);
        JsonArray values = values(login, c, c.param("sKey"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar from = Calendar.getInstance();
        String to = day.format(from.getTime());
        String start;
        if (c.param("iSJFW").equals("11") || c.param("iSJFW").equals("21")) {
            from.add(Calendar.DATE, c.param("iSJFW").equals("11") ? -6 : -29);
            start = day.format(from.getTime());
        } else {
            start = values.size() == 0 ? to : values.get(0).getAsJsonObject().get("Time").getAsString().substring(0, 10);
        }
        JsonArray x = new JsonArray(), y = new JsonArray();
        for (JsonElement e : values) {
            String time = e.getAsJsonObject().get("Time").getAsString();
            if (time.substring(0, 10).compareTo(start) < 0) continue;
            try {
                y.add(Double.parseDouble(e.getAsJsonObject().get("Value").getAsString()));
                x.add(time);
            } catch (NumberFormatException notANumber) {
                // text results have no curve
            }
        }
        JsonObject value = new JsonObject();
        value.add("X", x);
        value.add("Y", y);
        JsonObject a = StandInService.ok();
        a.add("Value", value);
        a.addProperty("KSSJ", start);
        a.addProperty("JSSJ", to);
        return a;
    }

    // ---- basic health profile ----

    private JsonObject profile(StandInService.Call c) {
        JsonObject account = c.account();
        JsonObject a = StandInService.ok();
        if (account.has("sex")) a.addProperty("KHXB", account.get("sex").getAsInt());
        if (account.has("birthdate")) a.addProperty("CSRQ", account.get("birthdate").getAsString());
        JsonElement saved = store.table("healthProfiles").get(account.get("login").getAsString());
        if (saved != null) {
            for (String k : PROFILE) if (saved.getAsJsonObject().has(k)) a.add(k, saved.getAsJsonObject().get(k));
        }
        return a;
    }

    private JsonObject saveProfile(StandInService.Call c) {
        JsonObject account = c.account();
        JsonObject saved = new JsonObject();
        for (String k : PROFILE) saved.addProperty(k, Integer.parseInt(c.param("i" + k)));
        account.addProperty("sex", Integer.parseInt(c.param("iKHXB")));
        account.addProperty("birthdate", c.param("dtCSRQ"));
        store.table("healthProfiles").add(account.get("login").getAsString(), saved);
        return StandInService.ok();
    }

    // ---- health photos ----

    private List<JsonObject> rows(String table, String login, String field, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : store.table(table).entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            if (!r.get("login").getAsString().equals(login)) continue;
            if (field != null && !("," + value + ",").contains("," + r.get(field).getAsString() + ",")) continue;
            JsonObject copy = r.deepCopy();
            copy.addProperty("id", e.getKey());
            found.add(copy);
        }
        return found;
    }

    private JsonObject photos(StandInService.Call c) {
        List<JsonObject> found = rows("healthPhotos", c.account().get("login").getAsString(), null, null);
        found.sort((a, b) -> b.get("SCSJ").getAsString().compareTo(a.get("SCSJ").getAsString()));
        for (JsonObject r : found) {
            r.remove("login");
            r.remove("id");
        }
        return StandInService.page(found, c);
    }

    private JsonObject addPhoto(StandInService.Call c) {
        String login = c.account().get("login").getAsString();
        JsonElement media = store.table("media").get(c.param("sMID"));
        if (media == null || !media.getAsJsonObject().get("login").getAsString().equals(login)) {
            throw new StandInService.Refused(2002, "没有该图片");
        }
        JsonObject row = new JsonObject();
        row.addProperty("login", login);
        row.addProperty("MID", c.param("sMID"));
        row.addProperty("DJMC", c.param("sDJMC"));
        row.addProperty("DJSJ", c.param("dtDJSJ"));
        row.addProperty("SCSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        store.table("healthPhotos").add(store.nextId("healthPhotos"), row);
        return StandInService.ok();
    }

    private JsonObject deletePhoto(StandInService.Call c) {
        List<JsonObject> found = rows("healthPhotos", c.account().get("login").getAsString(), "SCSJ", c.param("dtSCSJ"));
        if (found.isEmpty()) throw new StandInService.Refused(2002, "没有该图片");
        store.table("healthPhotos").remove(found.get(0).get("id").getAsString());
        return StandInService.ok();
    }

    // ---- assessments ----

    private JsonObject assessments(StandInService.Call c) {
        List<JsonObject> found = rows("assessments", c.account().get("login").getAsString(), "PGLB", c.param("iPGLB"));
        found.sort((a, b) -> b.get("PGSJ").getAsString().compareTo(a.get("PGSJ").getAsString()));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : found) {
            JsonObject row = new JsonObject();
            row.addProperty("LSID", Integer.parseInt(r.get("id").getAsString()));
            for (String k : new String[]{"PGSJ", "PGGY", "JGBZ", "XCSJ", "CLBZ"}) row.add(k, r.get(k));
            out.add(row);
        }
        return StandInService.page(out, c);
    }

    private JsonObject report(StandInService.Call c) {
        String login = c.account().get("login").getAsString();
        JsonElement row = store.table("assessments").get(c.param("iLSID"));
        if (row == null || !row.getAsJsonObject().get("login").getAsString().equals(login)) {
            throw new StandInService.Refused(2002, "没有该评估报告");
        }
        JsonObject a = StandInService.ok();
        JsonArray pages = row.getAsJsonObject().getAsJsonArray("PAGES");
        for (int i = 0; i < pages.size() && i < 4; i++) {
            a.addProperty("PNG" + (i + 1) + "_FILE", "http://127.0.0.1:" + StandInService.PORT + "/Media.ashx?id=" + pages.get(i).getAsString());
        }
        return a;
    }
}
