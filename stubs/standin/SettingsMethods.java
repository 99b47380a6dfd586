// Part of the stand-in service (see StandInService): account security, goals, feedback and the
// invite reward of the settings screens. 2071 answers the account's mobile (sms) and ID card
// number (pid); 2072 keeps the ID card number; 2001 changes the password (kept as the SHA of
// AccountMethods) when the old one matches; 2004 "sends" a six-digit code for a new mobile by
// keeping it in the "smsCodes" table under that number (a test reads it there) and 2005 binds the
// number when the code matches. 2121/2122 read and keep the member's goals ("goals" table:
// login -> "SJLX,SJXM" -> MBZ); 2151 keeps feedback ("feedback" table); 3171 adds INVITE_POINTS
// to the member's points ledger for a reported invite share and answers them. The organisation's
// step-counting help page (mt/help/StepHelp_GA.html) is served as a plain page.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class SettingsMethods implements StandInService.Part {
    /** Points that one invite share earns. */
    static final int INVITE_POINTS = 20;
    private final Random random = new Random();

    @Override
    public void register(StandInService service) {
        final Store store = service.store();
        service.path("/mt/help/StepHelp_GA.html", ex -> StandInService.send(ex, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>计步说明</title></head><body><h3>计步说明</h3></body></html>"
                        .getBytes(StandardCharsets.UTF_8)));
        service.method(2071, c -> {
            JsonObject account = c.account();
            JsonObject a = StandInService.ok();
            a.addProperty("sms", account.has("mobileno") ? account.get("mobileno").getAsString() : "");
            a.addProperty("pid", account.has("pid") ? account.get("pid").getAsString() : "");
            return a;
        });
        service.method(2072, c -> {
            c.account().addProperty("pid", c.param("pid"));
            return StandInService.ok();
        });
        service.method(2001, c -> {
            JsonObject account = c.account();
            if (!AccountMethods.sha(c.param("sOldPassword")).equals(account.get("password").getAsString())) {
                throw new StandInService.Refused(1011, "原密码错误");
            }
            account.addProperty("password", AccountMethods.sha(c.param("sNewPassword")));
            return StandInService.ok();
        });
        service.method(2004, c -> {
            String login = c.account().get("login").getAsString();
            String mobile = c.param("sNewMobileNo");
            JsonObject owner = AccountMethods.find(store, mobile);
            if (owner != null && !owner.get("login").getAsString().equals(login)) {
                throw new StandInService.Refused(1012, "该手机号码已被其他账号绑定");
            }
            JsonObject code = new JsonObject();
            code.addProperty("code", String.format("%06d", random.nextInt(1000000)));
            code.addProperty("purpose", "bindMobile");
            code.addProperty("login", login);
            store.table("smsCodes").add(mobile, code);
            return StandInService.ok();
        });
        service.method(2005, c -> {
            JsonObject account = c.account();
            String mobile = c.param("sNewMobileNo");
            JsonElement sent = store.table("smsCodes").get(mobile);
            if (sent == null || !"bindMobile".equals(sent.getAsJsonObject().get("purpose").getAsString())
                    || !account.get("login").equals(sent.getAsJsonObject().get("login"))
                    || !sent.getAsJsonObject().get("code").getAsString().equals(c.param("sCheckCode"))) {
                throw new StandInService.Refused(1006, "验证码错误");
            }
            store.table("smsCodes").remove(mobile);
            account.addProperty("mobileno", mobile);
            return StandInService.ok();
        });
        service.method(2121, c -> {
            JsonObject goals = goals(store, c);
            List<String> types = Arrays.asList(c.param("aiSJLX").split(","));
            JsonArray value = new JsonArray();
            for (Map.Entry<String, JsonElement> e : goals.entrySet()) {
                String[] key = e.getKey().split(",");
                if (!types.contains(key[0])) continue;
                JsonObject row = new JsonObject();
                row.addProperty("SJLX", Integer.parseInt(key[0]));
                row.addProperty("SJXM", Integer.parseInt(key[1]));
                row.add("MBZ", e.getValue());
                value.add(row);
            }
            JsonObject a = StandInService.ok();
            a.add("Value", value);
            return a;
        });
        service.method(2122, c -> {
            String[] types = c.param("aiSJLX").split(","), items = c.param("aiSJXM").split(","),
                    values = c.param("adblMBZ").split(",");
            if (types.length != items.length || types.length != values.length) {
                throw new StandInService.Refused(1013, "目标数据不完整");
            }
            JsonObject goals = goals(store, c);
            for (int i = 0; i < types.length; i++) {
                goals.add(types[i].trim() + "," + items[i].trim(), new JsonPrimitive(new BigDecimal(values[i].trim())));
            }
            return StandInService.ok();
        });
        service.method(2151, c -> {
            String login = c.account().get("login").getAsString();
            if (c.param("sLYNR").trim().isEmpty()) throw new StandInService.Refused(1014, "反馈内容不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("login", login);
            row.addProperty("LYNR", c.param("sLYNR"));
            row.addProperty("LYSJ", FriendMethods.now());
            store.table("feedback").add(store.nextId("feedback"), row);
            return StandInService.ok();
        });
        service.method(3171, c -> {
            String login = c.account().get("login").getAsString();
            Points.add(store, login, "邀请好友(" + c.param("sYQLX") + ")", INVITE_POINTS);
            JsonObject a = StandInService.ok();
            a.addProperty("Value", INVITE_POINTS);
            return a;
        });
    }

    /** The member's goals, "SJLX,SJXM" -> MBZ. */
    private static JsonObject goals(Store store, StandInService.Call c) {
        String login = c.account().get("login").getAsString();
        if (!store.table("goals").has(login)) store.table("goals").add(login, new JsonObject());
        return store.table("goals").getAsJsonObject(login);
    }
}
