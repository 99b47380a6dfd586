// Part of the stand-in service (see StandInService): the member's measurement records. 2011 keeps
// each record that the app sends in the "records" table, by account (login), type (iSJLX), item
// (iXM), device type (iSBLX) and time (dtTime, else now), with its values (every other parameter);
// 2012 answers the latest record of a type (of the items in iXM, on the day of dtTime when given)
// with CLSJ, CLXM and SBLX, or ErrCode 2002 when there is none; 2013 pages the records of a type
// in a date range (dtKSSJ..dtJSSJ), newest first. iGetType 1 and 2 of 2012 answer the next newer or
// older record than dtTime's day. Steps (iSJLX 9) are read from the "steps" table (see steps()).
// For the device and record screens: a 2011 whose iXM lists several items, with
// as many comma-separated values in each value parameter, is kept as one record per item; a 2012
// whose iXM lists several items answers the latest record of each item as an array, each row with
// its item also as CLSD (the glucose period); whole numbers are kept as sent (128, not 128.0).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class RecordMethods implements StandInService.Part {
    private static final List<String> KEYS = Arrays.asList("method", "guid", "format", "iSJLX", "iXM", "iSBLX", "dtTime");
    private Store store;

    @Override
    public void register(StandInService service) {
        store = service.store();
        service.method(2011, c -> {
            String[] items = c.param("iXM").split(",");
            for (int i = 0; i < items.length; i++) store(c, items.length > 1 ? items[i] : null, i, items.length);
            return StandInService.ok();
        });
        service.method(2012, c -> {
            String day = c.param("dtTime").length() >= 10 ? c.param("dtTime").substring(0, 10) : "";
            boolean next = c.param("iGetType").equals("1"), previous = c.param("iGetType").equals("2");
            List<JsonObject> found = next || previous ? records(c, "", "") : records(c, day, day);
            JsonObject pick = null;
            for (JsonObject r : found) {
                String d = r.get("CLSJ").getAsString().substring(0, 10);
                if (next && d.compareTo(day) > 0) pick = r;
                if (previous && d.compareTo(day) < 0 || !next && !previous) {
                    pick = r;
                    break;
                }
            }
            if (pick == null) throw new StandInService.Refused(2002, "没有数据");
            JsonObject a = StandInService.ok();
            if (c.param("iXM").contains(",")) {
                JsonArray latest = new JsonArray();
                List<String> seen = new ArrayList<String>();
                for (JsonObject r : found) {
                    if (seen.contains(r.get("CLXM").getAsString())) continue;
                    seen.add(r.get("CLXM").getAsString());
                    r.addProperty("CLSD", r.get("CLXM").getAsString());
                    latest.add(r);
                }
                a.add("Value", latest);
            } else {
                a.add("Value", pick);
            }
            return a;
        });
        service.method(2013, c -> {
            List<JsonObject> found = records(c, c.param("dtKSSJ"), c.param("dtJSSJ"));
            int start = c.params.containsKey("startRowIndex") ? Integer.parseInt(c.param("startRowIndex")) : 0;
            int rows = c.params.containsKey("maximumRows") ? Integer.parseInt(c.param("maximumRows")) : found.size();
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(found.size(), start + rows); i++) page.add(found.get(i));
            JsonObject a = StandInService.ok();
            a.addProperty("RowCount", found.size());
            a.add("Value", page);
            return a;
        });
    }

    /** Keeps one record of the request (of its item'th value when iXM lists several items). */
    private void store(StandInService.Call c, String item, int index, int count) {
        JsonObject record = new JsonObject();
        record.addProperty("login", c.account().get("login").getAsString());
        record.addProperty("SJLX", c.param("iSJLX"));
        record.addProperty("CLXM", item != null ? item : c.params.containsKey("iXM") ? c.param("iXM") : "0");
        record.addProperty("SBLX", c.params.containsKey("iSBLX") ? c.param("iSBLX") : "0");
        record.addProperty("CLSJ", c.param("dtTime").isEmpty()
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : c.param("dtTime"));
        for (Map.Entry<String, String> p : c.params.entrySet()) {
            if (KEYS.contains(p.getKey())) continue;
            String v = value(p.getValue(), index, count);
            try {
                record.addProperty(p.getKey(), v.matches("-?\\d+") ? (Number) Long.parseLong(v) : Double.parseDouble(v));
            } catch (NumberFormatException e) {
                record.addProperty(p.getKey(), v);
            }
        }
        store.table("records").add(store.nextId("records"), record);
    }

    /** The index'th of count comma-separated values, or the whole value when it is not so split. */
    private static String value(String v, int index, int count) {
        String[] parts = v.split(",", -1);
        return count > 1 && parts.length == count ? parts[index] : v;
    }

    /** The caller's records of iSJLX (and of the items in iXM) whose day is in from..to, newest first. */
    private List<JsonObject> records(StandInService.Call c, String from, String to) {
        String login = c.account().get("login").getAsString();
        List<String> items = c.param("iXM").isEmpty() ? null : Arrays.asList(c.param("iXM").split(","));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : (c.param("iSJLX").equals("9") ? steps(login) : store.table("records")).entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            String day = r.get("CLSJ").getAsString().substring(0, 10);
            if (r.get("login").getAsString().equals(login) && r.get("SJLX").getAsString().equals(c.param("iSJLX"))
                    && (items == null || items.contains(r.get("CLXM").getAsString()))
                    && (from.isEmpty() || day.compareTo(from.substring(0, Math.min(10, from.length()))) >= 0)
                    && (to.isEmpty() || day.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0)) {
                JsonObject copy = r.deepCopy();
                copy.remove("login");
                copy.addProperty("id", Integer.parseInt(e.getKey()));
                found.add(copy);
            }
        }
        found.sort((a, b) -> {
            int t = b.get("CLSJ").getAsString().compareTo(a.get("CLSJ").getAsString());
            return t != 0 ? t : b.get("id").getAsInt() - a.get("id").getAsInt();
        });
        for (JsonObject r : found) r.remove("id");
        return found;
    }

    /**
     * Steps (iSJLX 9, item 1) are the days of the "steps" table, as records: CLSJ the day, SJBS,
     * BXJL, RLXH, HDSJ in seconds (the table keeps minutes) and MBBS the day's target (10000
     * when the day has none).
     */
    private JsonObject steps(String login) {
        JsonObject out = new JsonObject();
        int n = 0;
        for (Map.Entry<String, JsonElement> e : store.table("steps").entrySet()) {
            if (!e.getKey().startsWith(login + "|")) continue;
            JsonObject day = e.getValue().getAsJsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("login", login);
            r.addProperty("SJLX", "9");
            r.addProperty("CLXM", "1");
            r.addProperty("CLSJ", e.getKey().substring(login.length() + 1) + " 00:00:00");
            for (String k : new String[]{"SJBS", "BXJL", "RLXH"}) r.addProperty(k, day.has(k) ? day.get(k).getAsDouble() : 0);
            r.addProperty("HDSJ", day.has("HDSJ") ? day.get("HDSJ").getAsLong() * 60 : 0);
            r.addProperty("MBBS", day.has("MBBS") ? day.get("MBBS").getAsInt() : 10000);
            out.add(String.valueOf(++n), r);
        }
        return out;
    }
}
