// Part of the stand-in service (see StandInService): the punch card. Diet punches (2090-2096) over
// the dish catalogue, exercise punches (2101-2104) over the exercise catalogue, photo punches
// (3251-3255) over uploaded media ids, and the day's step summary (3121) from the "steps" table.
// The catalogues are the data file punchcard.json beside this file; what members record is kept in
// the store (tables dietRecords, exerciseRecords, photoPunches). The first punch of a day earns 10
// points (JFSL), and 100 or 500 more when it completes 30 or 90 days in a row, in the points ledger
// (Points.add); the table punchDays holds the days already rewarded. An exercise's burn (burn(),
// also for the VIP plan's completed tasks) is DWRL x the member's weight x units, the weight being
// the latest measured one, else the profile's, else 60 kg (weight()).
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class PunchCardMethods implements StandInService.Part {
    static final String[] MEALS = {"", "早餐", "早加餐", "午餐", "午加餐", "晚餐", "晚加餐"};
    /** Nutrient codes of the analysis (2096): capacity and diet-structure shares. */
    static final int EAT_MORE = 111, EAT_NORMAL = 112, EAT_LESS = 113, MIXED = 201, VEGETABLE = 202, MEAT = 203;

    /** The catalogues of punchcard.json; static so that VipMethods finds its exercises too (see burn). */
    private static JsonObject catalogue;
    private Store store;

    @Override
    public void register(StandInService service) {
        store = service.store();
        try (Reader r = Files.newBufferedReader(new File(System.getProperty("standin.punchcard",
                "stubs/standin/punchcard.json")).toPath(), StandardCharsets.UTF_8)) {
            catalogue = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("punch-card catalogue cannot be read", e);
        }
        service.method(2090, c -> dish(c));
        service.method(2091, c -> searchDishes(c));
        service.method(2092, c -> dietOfDay(c));
        service.method(2093, c -> saveDiet(c));
        service.method(2094, c -> dates(c, "dietRecords"));
        service.method(2095, c -> intakeAndBurn(c));
        service.method(2096, c -> analysis(c));
        service.method(2101, c -> searchExercises(c));
        service.method(2102, c -> exerciseOfDay(c));
        service.method(2103, c -> saveExercise(c));
        service.method(2104, c -> dates(c, "exerciseRecords"));
        service.method(3121, c -> steps(c));
        service.method(3251, c -> photoDates(c));
        service.method(3252, c -> photoPunch(c));
        service.method(3253, c -> postPhoto(c));
        service.method(3255, c -> history(c));
    }

    // ---- diet ----

    private JsonObject dish(StandInService.Call c) {
        c.account();
        JsonObject d = findDish(integer(c, "iCPID"));
        JsonObject a = StandInService.ok();
        for (String k : new String[] {"CPBM", "CPID", "CPMC", "CPTP", "CPSL", "SLDW", "SLDW_Text", "DWRL", "CPGX", "CPZF"}) a.add(k, d.get(k));
        Map<Integer, Double> amounts = new TreeMap<>();
        addNutrients(amounts, d, d.get("CPSL").getAsDouble());
        JsonArray cf = new JsonArray();
        for (JsonElement n : catalogue.getAsJsonArray("nutrients")) {
            JsonObject row = nutrientRow(n.getAsJsonObject(), amounts);
            row.remove("CFLX");
            cf.add(row);
        }
        a.add("CFList", cf);
        JsonArray sc = new JsonArray();
        for (JsonElement s : d.getAsJsonArray("SC")) {
            JsonObject row = s.getAsJsonObject().deepCopy();
            row.add("SLDW", d.get("SLDW"));
            sc.add(row);
        }
        a.add("SCList", sc);
        return a;
    }

    private JsonObject searchDishes(StandInService.Call c) {
        c.account();
        String q = c.param("sQuery").trim();
        JsonArray value = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("dishes")) {
            JsonObject d = e.getAsJsonObject();
            boolean match = d.get("CPMC").getAsString().contains(q);
            for (JsonElement s : d.getAsJsonArray("SC")) match |= s.getAsJsonObject().get("SCMC").getAsString().contains(q);
            if (!match) continue;
            JsonObject row = new JsonObject();
            for (String k : new String[] {"CPID", "CPMC", "CPTP", "DWRL", "SLDW", "SLDW_Text"}) row.add(k, d.get(k));
            value.add(row);
        }
        return withValue(value);
    }

    private JsonObject dietOfDay(StandInService.Call c) {
        String login = c.login();
        String day = day(c.param("dtSSRQ"));
        TreeMap<Integer, JsonArray> meals = new TreeMap<>();
        for (JsonObject r : rows("dietRecords", login, day, day)) {
            int meal = r.get("SSCB").getAsInt();
            if (!meals.containsKey(meal)) meals.put(meal, new JsonArray());
            meals.get(meal).add(dietItem(r));
        }
        JsonArray value = new JsonArray();
        for (Map.Entry<Integer, JsonArray> m : meals.entrySet()) {
            JsonObject meal = new JsonObject();
            meal.addProperty("SSCB", m.getKey());
            meal.addProperty("SSCB_Text", MEALS[m.getKey()]);
            meal.add("Value", m.getValue());
            value.add(meal);
        }
        JsonObject a = withValue(value);
        a.addProperty("SSRQ", day);
        return a;
    }

    private JsonObject saveDiet(StandInService.Call c) {
        String login = c.login();
        String day = day(c.param("dtSSRQ"));
        int meal = integer(c, "iSSCB");
        if (meal < 1 || meal >= MEALS.length) throw new StandInService.Refused(9003, "餐别无效");
        JsonObject dish = findDish(integer(c, "iCPID"));
        int quantity = integer(c, "iSSSL");
        String key = login + "|" + day + "|" + meal + "|" + dish.get("CPID").getAsInt();
        JsonObject a = StandInService.ok();
        if (quantity <= 0) {
            store.table("dietRecords").remove(key);
            a.addProperty("JFSL", 0);
            return a;
        }
        JsonObject r = new JsonObject();
        r.addProperty("login", login);
        r.addProperty("date", day);
        r.addProperty("SSCB", meal);
        r.add("CPID", dish.get("CPID"));
        r.addProperty("SSSL", quantity);
        r.addProperty("SSRL", c.param("dblSSRL").isEmpty() ? round1(dish.get("DWRL").getAsDouble() * quantity) : number(c, "dblSSRL"));
        store.table("dietRecords").add(key, r);
        a.addProperty("JFSL", reward(login, day));
        return a;
    }

    private JsonObject intakeAndBurn(StandInService.Call c) {
        String login = c.login();
        String from = day(c.param("dtKSRQ")), to = day(c.param("dtJSRQ"));
        double in = 0, out = 0;
        for (JsonObject r : rows("dietRecords", login, from, to)) in += r.get("SSRL").getAsDouble();
        in = round1(in);
        for (JsonObject r : rows("exerciseRecords", login, from, to)) out += r.get("YDRL").getAsDouble();
        out = round1(out);
        JsonObject a = StandInService.ok();
        a.addProperty("SSRL", in);
        a.addProperty("YDRL", out);
        return a;
    }

    /**
     * The nutrients of "meal,CPID,quantity;..." against the day's standards; each meal's energy
     * against its share of the standard gives the capacity shares (under 80 % less, over 120 % more),
     * and the energy of mixed, vegetable and meat dishes gives the diet-structure shares.
     */
    private JsonObject analysis(StandInService.Call c) {
        c.account();
        Map<Integer, Double> amounts = new TreeMap<>();
        Map<Integer, Double> mealEnergy = new TreeMap<>();
        double[] kinds = new double[4];
        for (String item : c.param("sSSLIST").split(";")) {
            String[] p = item.split(",");
            if (p.length != 3) throw new StandInService.Refused(9003, "膳食列表格式错误");
            JsonObject d = findDish(Integer.parseInt(p[1].trim()));
            double qty = Double.parseDouble(p[2].trim()), kcal = d.get("DWRL").getAsDouble() * qty;
            addNutrients(amounts, d, qty);
            int meal = Integer.parseInt(p[0].trim());
            mealEnergy.put(meal, mealEnergy.getOrDefault(meal, 0.0) + kcal);
            kinds[d.get("LX").getAsInt()] += kcal;
        }
        JsonArray value = new JsonArray();
        for (JsonElement n : catalogue.getAsJsonArray("nutrients")) value.add(nutrientRow(n.getAsJsonObject(), amounts));
        double std = catalogue.getAsJsonArray("nutrients").get(0).getAsJsonObject().get("STD").getAsDouble();
        JsonObject share = catalogue.getAsJsonObject("mealShare");
        int less = 0, normal = 0, more = 0;
        for (Map.Entry<Integer, Double> m : mealEnergy.entrySet()) {
            double ratio = m.getValue() / (std * share.get(String.valueOf(m.getKey())).getAsDouble());
            if (ratio < 0.8) less++; else if (ratio > 1.2) more++; else normal++;
        }
        int meals = Math.max(mealEnergy.size(), 1);
        value.add(shareRow(EAT_LESS, "吃的少", less * 100.0 / meals));
        value.add(shareRow(EAT_NORMAL, "正常", normal * 100.0 / meals));
        value.add(shareRow(EAT_MORE, "吃的多", more * 100.0 / meals));
        double energy = Math.max(kinds[1] + kinds[2] + kinds[3], 1e-9);
        value.add(shareRow(MIXED, "荤素搭配", round1(kinds[1] * 100 / energy)));
        value.add(shareRow(VEGETABLE, "偏素", round1(kinds[2] * 100 / energy)));
        value.add(shareRow(MEAT, "偏荤", round1(kinds[3] * 100 / energy)));
        return withValue(value);
    }

    // ---- exercise ----

    private JsonObject searchExercises(StandInService.Call c) {
        c.account();
        String q = c.param("sQuery").trim();
        int start = c.param("startRowIndex").isEmpty() ? 0 : integer(c, "startRowIndex");
        int rows = c.param("maximumRows").isEmpty() ? 20 : integer(c, "maximumRows");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("exercises")) {
            JsonObject x = e.getAsJsonObject();
            boolean match = c.params.containsKey("sQuery") ? x.get("YDMC").getAsString().contains(q)
                    : x.get("YDZL").getAsString().equals(c.param("iYDZL"));
            if (match) found.add(x);
        }
        JsonArray value = new JsonArray();
        for (int i = start; i < found.size() && i < start + rows; i++) {
            JsonObject row = found.get(i).deepCopy();
            row.remove("YDZL");
            value.add(row);
        }
        JsonObject a = withValue(value);
        a.addProperty("RowCount", found.size());
        return a;
    }

    private JsonObject exerciseOfDay(StandInService.Call c) {
        String login = c.login();
        String day = day(c.param("dtYDRQ"));
        JsonArray value = new JsonArray();
        for (JsonObject r : rows("exerciseRecords", login, day, day)) value.add(exerciseItem(r));
        JsonObject a = withValue(value);
        a.addProperty("YDRQ", day);
        return a;
    }

    /**
     * Without dblYDRL the burn is DWRL (kcal per kg and unit) x the member's weight x units (burn()),
     * the weight being the latest measured one, else the profile's, else 60 kg, as the app shows it.
     */
    private JsonObject saveExercise(StandInService.Call c) {
        JsonObject account = c.account();
        String login = account.get("login").getAsString();
        String day = day(c.param("dtYDRQ"));
        JsonObject x = findExercise(integer(c, "iYDID"));
        int units = integer(c, "iYDSL");
        String key = login + "|" + day + "|" + x.get("YDID").getAsInt();
        JsonObject a = StandInService.ok();
        if (units <= 0) {
            store.table("exerciseRecords").remove(key);
            a.addProperty("JFSL", 0);
            return a;
        }
        JsonObject r = new JsonObject();
        r.addProperty("login", login);
        r.addProperty("date", day);
        r.add("YDID", x.get("YDID"));
        r.addProperty("YDSL", units);
        r.addProperty("YDRL", c.param("dblYDRL").isEmpty() ? burn(store, account, x, units) : number(c, "dblYDRL"));
        store.table("exerciseRecords").add(key, r);
        a.addProperty("JFSL", reward(login, day));
        return a;
    }

    private JsonObject steps(StandInService.Call c) {
        String login = c.login();
        JsonElement row = store.table("steps").get(login + "|" + day(c.param("dtCLSJ")));
        if (row == null) throw new StandInService.Refused(2002, "没有计步数据");
        JsonObject a = StandInService.ok();
        for (String k : new String[] {"SJBS", "BXJL", "RLXH"}) a.add(k, row.getAsJsonObject().get(k));
        return a;
    }

    // ---- photo punches ----

    private JsonObject photoDates(StandInService.Call c) {
        String login = c.login();
        String from = day(c.param("dtKSRQ")), to = day(c.param("dtJSRQ"));
        TreeSet<String> days = new TreeSet<>();
        for (JsonObject p : photos(login)) {
            String d = p.get("DKSJ").getAsString().substring(0, 10);
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) days.add(d);
        }
        JsonArray value = new JsonArray();
        for (String d : days) value.add(d);
        return withValue(value);
    }

    private JsonObject photoPunch(StandInService.Call c) {
        String login = c.login();
        JsonElement p = store.table("photoPunches").get(c.param("iDKID"));
        if (p == null || !p.getAsJsonObject().get("login").getAsString().equals(login)) {
            throw new StandInService.Refused(2002, "没有找到该打卡");
        }
        JsonArray value = new JsonArray();
        value.add(photoItem(p.getAsJsonObject()));
        return withValue(value);
    }

    private JsonObject postPhoto(StandInService.Call c) {
        String login = c.login();
        JsonArray pictures = new JsonArray();
        for (String id : c.param("asTPList").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (!store.table("media").has(id.trim())) throw new StandInService.Refused(2002, "图片不存在");
            pictures.add(id.trim());
        }
        if (pictures.size() == 0) throw new StandInService.Refused(9003, "请上传照片");
        String when = c.param("dtDKSJ").trim();
        String day = day(when);
        String time = when.length() > 10 ? when.substring(when.indexOf(' ') + 1) : "";
        String id = store.nextId("photoPunch");
        JsonObject p = new JsonObject();
        p.addProperty("login", login);
        p.addProperty("DKID", Integer.parseInt(id));
        p.addProperty("DKFL", integer(c, "iDKFL"));
        p.addProperty("WBNR", c.param("sWBNR"));
        p.add("TPList", pictures);
        p.addProperty("DKSJ", time.isEmpty() ? day : day + " " + (time.length() == 5 ? time + ":00" : time));
        p.addProperty("BJDK", false);
        p.addProperty("DPSJ", "");
        p.addProperty("DPRY", "");
        p.addProperty("DKDP", "");
        store.table("photoPunches").add(id, p);
        JsonObject a = StandInService.ok();
        a.addProperty("Value", Integer.parseInt(id));
        a.addProperty("JFSL", reward(login, day));
        return a;
    }

    /** Diet days, exercise days and photo punches, newest first, paged by startRowIndex. */
    private JsonObject history(StandInService.Call c) {
        String login = c.login();
        TreeMap<String, JsonArray> dietDays = new TreeMap<>(), exerciseDays = new TreeMap<>();
        for (JsonObject r : rows("dietRecords", login, "", "~")) {
            dietDays.computeIfAbsent(r.get("date").getAsString(), k -> new JsonArray()).add(dietItem(r));
        }
        for (JsonObject r : rows("exerciseRecords", login, "", "~")) {
            exerciseDays.computeIfAbsent(r.get("date").getAsString(), k -> new JsonArray()).add(exerciseItem(r));
        }
        List<Object[]> items = new ArrayList<>();
        for (Map.Entry<String, JsonArray> d : dietDays.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("SSRQ", d.getKey());
            o.add("Value", d.getValue());
            items.add(new Object[] {d.getKey() + " 2", o});
        }
        for (Map.Entry<String, JsonArray> d : exerciseDays.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("YDRQ", d.getKey());
            o.add("Value", d.getValue());
            items.add(new Object[] {d.getKey() + " 1", o});
        }
        for (JsonObject p : photos(login)) items.add(new Object[] {p.get("DKSJ").getAsString() + " 0", photoItem(p)});
        Collections.sort(items, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return ((String) b[0]).compareTo((String) a[0]);
            }
        });
        int start = c.param("startRowIndex").isEmpty() ? 0 : integer(c, "startRowIndex");
        int rows = c.param("maximumRows").isEmpty() ? 10 : integer(c, "maximumRows");
        if (start >= items.size()) throw new StandInService.Refused(2002, "没有更多打卡记录");
        JsonArray value = new JsonArray();
        for (int i = start; i < items.size() && i < start + rows; i++) value.add((JsonObject) items.get(i)[1]);
        JsonObject a = withValue(value);
        a.addProperty("RowCount", items.size());
        return a;
    }

    // ---- helpers ----

    /**
     * 10 points for the first punch of a day, 100 or 500 more when it makes 30 or 90 days in a row,
     * into the points ledger; punchDays remembers the days already rewarded.
     */
    private int reward(String login, String day) {
        JsonObject days = store.table("punchDays");
        if (days.has(login + "|" + day)) return 0;
        int run = 1;
        Calendar cal = calendar(day);
        while (true) {
            cal.add(Calendar.DATE, -1);
            if (!days.has(login + "|" + format(cal))) break;
            run++;
        }
        days.addProperty(login + "|" + day, true);
        Points.add(store, login, "每日打卡", 10);
        int bonus = run == 30 ? 100 : run == 90 ? 500 : 0;
        if (bonus > 0) Points.add(store, login, "连续打卡", bonus);
        return 10 + bonus;
    }

    private JsonObject dietItem(JsonObject r) {
        JsonObject d = findDish(r.get("CPID").getAsInt());
        JsonObject o = new JsonObject();
        for (String k : new String[] {"CPID", "CPMC", "CPTP", "DWRL", "SLDW", "SLDW_Text"}) o.add(k, d.get(k));
        o.add("SSRL", r.get("SSRL"));
        o.add("SSSL", r.get("SSSL"));
        return o;
    }

    private JsonObject exerciseItem(JsonObject r) {
        JsonObject o = findExercise(r.get("YDID").getAsInt()).deepCopy();
        o.remove("YDZL");
        o.add("YDSL", r.get("YDSL"));
        o.add("YDRL", r.get("YDRL"));
        return o;
    }

    private static JsonObject photoItem(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("login");
        return o;
    }

    private List<JsonObject> photos(String login) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("photoPunches").entrySet()) {
            if (e.getValue().getAsJsonObject().get("login").getAsString().equals(login)) list.add(e.getValue().getAsJsonObject());
        }
        return list;
    }

    /** The member's rows of a record table dated from..to, in key order. */
    private List<JsonObject> rows(String table, String login, String from, String to) {
        List<JsonObject> list = new ArrayList<>();
        TreeMap<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : store.table(table).entrySet()) sorted.put(e.getKey(), e.getValue());
        for (JsonElement e : sorted.values()) {
            JsonObject r = e.getAsJsonObject();
            String d = r.get("date").getAsString();
            if (r.get("login").getAsString().equals(login) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) list.add(r);
        }
        return list;
    }

    private JsonObject dates(StandInService.Call c, String table) {
        String login = c.login();
        TreeSet<String> days = new TreeSet<>();
        for (JsonObject r : rows(table, login, day(c.param("dtKSRQ")), day(c.param("dtJSRQ")))) days.add(r.get("date").getAsString());
        JsonArray value = new JsonArray();
        for (String d : days) {
            JsonObject o = new JsonObject();
            o.addProperty("RQ", d);
            value.add(o);
        }
        return withValue(value);
    }

    private void addNutrients(Map<Integer, Double> amounts, JsonObject dish, double qty) {
        amounts.put(2, amounts.getOrDefault(2, 0.0) + dish.get("DWRL").getAsDouble() * qty);
        for (Map.Entry<String, JsonElement> n : dish.getAsJsonObject("CF").entrySet()) {
            int code = Integer.parseInt(n.getKey());
            amounts.put(code, amounts.getOrDefault(code, 0.0) + n.getValue().getAsDouble() * qty);
        }
    }

    private static JsonObject nutrientRow(JsonObject n, Map<Integer, Double> amounts) {
        JsonObject row = new JsonObject();
        row.add("CFLX", n.get("CFLX"));
        row.add("CFLX_Text", n.get("CFLX_Text"));
        row.add("SLDW_Text", n.get("SLDW_Text"));
        row.addProperty("CFSL", round1(amounts.getOrDefault(n.get("CFLX").getAsInt(), 0.0)));
        row.add("CFSL_STD", n.get("STD"));
        return row;
    }

    private static JsonObject shareRow(int code, String text, double percent) {
        JsonObject row = new JsonObject();
        row.addProperty("CFLX", code);
        row.addProperty("CFLX_Text", text);
        row.addProperty("SLDW_Text", "%");
        row.addProperty("CFSL", round1(percent));
        row.addProperty("CFSL_STD", 0);
        return row;
    }

    private JsonObject findDish(int id) {
        for (JsonElement e : catalogue.getAsJsonArray("dishes")) {
            if (e.getAsJsonObject().get("CPID").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new StandInService.Refused(2002, "没有找到该菜品");
    }

    private static JsonObject findExercise(int id) {
        JsonObject x = exercise(id);
        if (x == null) throw new StandInService.Refused(2002, "没有找到该运动");
        return x;
    }

    /** The exercise of the catalogue with that YDID, or null. */
    static JsonObject exercise(int id) {
        for (JsonElement e : catalogue.getAsJsonArray("exercises")) {
            if (e.getAsJsonObject().get("YDID").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The burn of units of the exercise, to one decimal: DWRL (kcal per kg and unit) x weight() x units. */
    static double burn(Store store, JsonObject account, JsonObject exercise, int units) {
        return round1(exercise.get("DWRL").getAsDouble() * weight(store, account) * units);
    }

    /**
     * The member's weight in kg: WEI of the latest weight record (type 6 of the "records" table,
     * newest by CLSJ then id, as 2012 answers it and the app keeps it), else the profile's "weight",
     * else 60.
     */
    static double weight(Store store, JsonObject account) {
        String login = account.get("login").getAsString();
        double weight = account.has("weight") ? account.get("weight").getAsDouble() : 60;
        String latest = null;
        int latestId = 0;
        for (Map.Entry<String, JsonElement> e : store.table("records").entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            if (!r.get("login").getAsString().equals(login) || !r.get("SJLX").getAsString().equals("6")
                    || !r.has("WEI") || !r.get("WEI").getAsJsonPrimitive().isNumber()) continue;
            String when = r.get("CLSJ").getAsString();
            int id = Integer.parseInt(e.getKey());
            if (latest == null || when.compareTo(latest) > 0 || when.equals(latest) && id > latestId) {
                latest = when;
                latestId = id;
                weight = r.get("WEI").getAsDouble();
            }
        }
        return weight;
    }

    private static JsonObject withValue(JsonArray value) {
        JsonObject a = StandInService.ok();
        a.add("Value", value);
        return a;
    }

    private static int integer(StandInService.Call c, String name) {
        try {
            return Integer.parseInt(c.param(name).trim());
        } catch (NumberFormatException e) {
            throw new StandInService.Refused(9003, "参数 " + name + " 无效");
        }
    }

    private static double number(StandInService.Call c, String name) {
        try {
            return Double.parseDouble(c.param(name).trim());
        } catch (NumberFormatException e) {
            throw new StandInService.Refused(9003, "参数 " + name + " 无效");
        }
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** A date as the app sends it ("2024-5-3", "2024-05-03" or with a time) as yyyy-MM-dd. */
    static String day(String text) {
        return format(calendar(text));
    }

    private static Calendar calendar(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            Calendar cal = Calendar.getInstance();
            cal.setTime(f.parse(text.trim().split(" ")[0]));
            return cal;
        } catch (ParseException e) {
            throw new StandInService.Refused(9003, "日期无效");
        }
    }

    private static String format(Calendar cal) {
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }
}
