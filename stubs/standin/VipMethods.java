// Part of the stand-in service (see StandInService): VIP diet and exercise plans. Who has which plan
// is the store's table "vipPlans" (login -> {"12": diet plan, "22": exercise plan}, each {KSRQ,
// JSRQ}: first and last day); the plans' days come from the data file vip.json beside this file:
// day n of a diet plan is menu n of "dietMenus" (in turn), day n of an exercise plan is in the
// stage of "exerciseStages" that its "days" reach (the last stage goes on), and the stretch cards
// are "stretchCards". 3713 answers the status (3001 no plan, 3002 ended); 3810, 3811, 3820 and 3821
// answer ErrCode 2002 for a day without a plan; 3823 keeps the completed task ("vipTasks") and adds
// the aerobic exercise to the day's exercise record ("exerciseRecords", the punch card's table): its
// burn is that of the chosen exercise and minutes (iYYID of the punch card's catalogue, iYYSL) as a
// punch of them gives it (PunchCardMethods.burn), else the stage's target YYXH.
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
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public final class VipMethods implements StandInService.Part {
    static final String DIET = "12", EXERCISE = "22";
    private JsonObject data;
    private Store store;

    @Override
    public void register(StandInService service) {
        store = service.store();
        try (Reader r = Files.newBufferedReader(new File(System.getProperty("standin.vip",
                "stubs/standin/vip.json")).toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("VIP plan data cannot be read", e);
        }
        service.method(3713, c -> status(c));
        service.versioned(3810, c -> dietDays(c));
        service.versioned(3811, c -> dietOfDay(c));
        service.method(3820, c -> taskHistory(c));
        service.method(3821, c -> taskOfDay(c));
        service.method(3822, c -> {
            plan(c, EXERCISE);
            JsonObject a = StandInService.ok();
            a.add("Value", data.getAsJsonArray("stretchCards"));
            return a;
        });
        service.method(3823, c -> complete(c));
    }

    /** The member's plan of the kind (diet 12, exercise 22), or null. */
    private JsonObject planOrNull(StandInService.Call c, String kind) {
        JsonElement plans = store.table("vipPlans").get(c.account().get("login").getAsString());
        if (plans == null || !plans.getAsJsonObject().has(kind)) return null;
        return plans.getAsJsonObject().getAsJsonObject(kind);
    }

    private JsonObject plan(StandInService.Call c, String kind) {
        JsonObject plan = planOrNull(c, kind);
        if (plan == null) throw new StandInService.Refused(2002, "您还没有" + (DIET.equals(kind) ? "膳食" : "运动") + "方案");
        return plan;
    }

    private static LocalDate first(JsonObject plan) {
        return LocalDate.parse(plan.get("KSRQ").getAsString());
    }

    private static LocalDate last(JsonObject plan) {
        return LocalDate.parse(plan.get("JSRQ").getAsString());
    }

    /** The day of the parameter (yyyy-MM-dd, time ignored), or a refusal with 2002. */
    private static LocalDate day(StandInService.Call c, String name) {
        String v = c.param(name);
        try {
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
        } catch (RuntimeException e) {
            throw new StandInService.Refused(2002, "没有该日的方案");
        }
    }

    /** Day number (from 1) of the date in the plan, or a refusal with 2002 outside it. */
    private static int dayOf(JsonObject plan, LocalDate date) {
        if (date.isBefore(first(plan)) || date.isAfter(last(plan))) throw new StandInService.Refused(2002, "没有该日的方案");
        return (int) ChronoUnit.DAYS.between(first(plan), date) + 1;
    }

    /** The last day so far: today, or the plan's end when it is over; before the first day when not begun. */
    private static LocalDate lastSoFar(JsonObject plan) {
        LocalDate today = LocalDate.now();
        return today.isAfter(last(plan)) ? last(plan) : today;
    }

    private JsonObject status(StandInService.Call c) {
        JsonObject plan = planOrNull(c, c.param("iCJLB"));
        if (plan == null) throw new StandInService.Refused(3001, "您尚未开通VIP服务");
        if (last(plan).isBefore(LocalDate.now())) throw new StandInService.Refused(3002, "您的VIP服务已到期");
        return StandInService.ok();
    }

    /** iType 1: the dates of the plan's week that holds dtRQ; iType 2: the days so far, newest first, paged. */
    private JsonObject dietDays(StandInService.Call c) {
        JsonObject plan = plan(c, DIET);
        JsonArray dates = new JsonArray();
        JsonObject a = StandInService.ok();
        if ("1".equals(c.param("iType"))) {
            int week = (dayOf(plan, day(c, "dtRQ")) - 1) / 7;
            LocalDate start = first(plan).plusDays(week * 7L);
            for (LocalDate d = start; d.isBefore(start.plusDays(7)) && !d.isAfter(last(plan)); d = d.plusDays(1)) {
                dates.add(d.toString());
            }
            a.addProperty("GXSJ", start + " 00:00:00");
        } else {
            int from = integer(c, "startRowIndex", 0), rows = integer(c, "maximumRows", 10), count = 0;
            for (LocalDate d = lastSoFar(plan); !d.isBefore(first(plan)); d = d.minusDays(1), count++) {
                if (count >= from && count < from + rows) dates.add(d.toString());
            }
            a.addProperty("RowCount", count);
        }
        a.add("Value", dates);
        return a;
    }

    private JsonObject dietOfDay(StandInService.Call c) {
        JsonArray menus = data.getAsJsonArray("dietMenus");
        JsonObject menu = menus.get((dayOf(plan(c, DIET), day(c, "dtCJRQ")) - 1) % menus.size()).getAsJsonObject();
        JsonObject a = StandInService.ok();
        for (String key : menu.keySet()) {
            JsonElement v = menu.get(key).deepCopy();
            if (v.isJsonArray()) {
                for (JsonElement row : v.getAsJsonArray()) row.getAsJsonObject().add("CPID", row.getAsJsonObject().get("TJID"));
            }
            a.add(key, v);
        }
        return a;
    }

    /** The stage (from 1) that the day number falls in. */
    private int stageOf(int day) {
        JsonArray stages = data.getAsJsonArray("exerciseStages");
        int end = 0;
        for (int i = 0; i < stages.size(); i++) {
            end += stages.get(i).getAsJsonObject().get("days").getAsInt();
            if (day <= end) return i + 1;
        }
        return stages.size();
    }

    private JsonObject task(JsonObject plan, LocalDate date, String login, boolean whole) {
        int n = dayOf(plan, date);
        JsonObject a = StandInService.ok();
        a.addProperty("CJRQ", date.toString());
        a.addProperty("YDSX", n);
        a.addProperty("YDJD", stageOf(n));
        JsonElement done = store.table("vipTasks").get(login + "|" + date);
        if (done != null) a.add("WCSJ", done.getAsJsonObject().get("WCSJ"));
        if (whole) {
            JsonObject stage = data.getAsJsonArray("exerciseStages").get(stageOf(n) - 1).getAsJsonObject();
            for (String key : new String[] {"YYXH", "LLXH", "LSSJ", "YYYD", "LLYD"}) a.add(key, stage.get(key));
        }
        return a;
    }

    /** The day's task; a day after the last day so far gives the last day when bGetLast is true. */
    private JsonObject taskOfDay(StandInService.Call c) {
        JsonObject plan = plan(c, EXERCISE);
        LocalDate date = day(c, "dtCJRQ"), lastDay = lastSoFar(plan);
        if (date.isAfter(lastDay)) {
            if (!"true".equalsIgnoreCase(c.param("bGetLast"))) throw new StandInService.Refused(2002, "没有该日的运动方案");
            date = lastDay;
        }
        return task(plan, date, c.account().get("login").getAsString(), true);
    }

    private JsonObject taskHistory(StandInService.Call c) {
        JsonObject plan = plan(c, EXERCISE);
        String login = c.account().get("login").getAsString();
        JsonArray days = new JsonArray();
        for (LocalDate d = first(plan); !d.isAfter(lastSoFar(plan)); d = d.plusDays(1)) {
            JsonObject row = task(plan, d, login, false);
            row.remove("Result");
            row.remove("ErrCode");
            row.remove("Message");
            days.add(row);
        }
        JsonObject a = StandInService.ok();
        a.add("Value", days);
        return a;
    }

    private JsonObject complete(StandInService.Call c) {
        JsonObject plan = plan(c, EXERCISE);
        JsonObject account = c.account();
        String login = account.get("login").getAsString();
        LocalDate date = day(c, "dtCJRQ");
        JsonObject stage = data.getAsJsonArray("exerciseStages").get(stageOf(dayOf(plan, date)) - 1).getAsJsonObject();
        JsonObject done = new JsonObject();
        done.addProperty("WCSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String p : new String[] {"iYYID", "iYYSL", "iLLID", "iLLSL", "iLSID", "iLSSL"}) done.addProperty(p.substring(1), c.param(p));
        store.table("vipTasks").add(login + "|" + date, done);
        JsonObject record = new JsonObject();
        record.addProperty("login", login);
        record.addProperty("date", date.toString());
        int id = integer(c, "iYYID", 0), minutes = integer(c, "iYYSL", 0);
        record.addProperty("YDID", id);
        record.addProperty("YDSL", minutes);
        JsonObject exercise = PunchCardMethods.exercise(id);
        if (exercise != null && minutes > 0) record.addProperty("YDRL", PunchCardMethods.burn(store, account, exercise, minutes));
        else record.add("YDRL", stage.get("YYXH"));
        store.table("exerciseRecords").add(login + "|" + date + "|" + id, record);
        return StandInService.ok();
    }

    private static int integer(StandInService.Call c, String name, int otherwise) {
        try {
            return Integer.parseInt(c.param(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
