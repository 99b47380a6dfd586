// Part of the stand-in service (see StandInService): the start screens. Password reset and
// registration by SMS code (1103/1104, 1105/1106): the service "sends" a six-digit code by keeping
// it in the "smsCodes" table under the mobile number (a test reads it from there); 1106 makes the
// account (login name = mobile number) and opens a session as 1101 does. The organisation's content:
// adverts of the splash screen (1203, "adverts" table), health-education headlines (3261,
// "healthEducation"), client configuration (3902, "orgConfig" by sCFG), code lists (3903, "codes"
// by sCFG), the member's org unit and job (3904/3905, "orgUnits" by login) and the signed address
// of the online consultation (4030), whose page /consult is served here too. The organisation's
// web pages under /mt/wxga/: the list of the headlines (jkcb.html, newest first as 3261; lx is not
// read) linking to each article (jkcbxq.html?id=ID: its NRBT and NRZY), and plain pages read from
// the folder stubs/standin/pages (property standin.pages); any other page is 404. The log-in
// hand-over /MT/login.aspx redirects a live session's guid to url (~ = the site's root) with param
// as its query and the guid, else 403; /MT/HF/BodyCheckDetail.aspx?TJID=N is the member's report N
// of the "bodychecks" table (name, date; rows put there by the back office), else 404.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class StartMethods implements StandInService.Part {
    private final Random random = new Random();
    private Store store;

    @Override
    public void register(final StandInService service) {
        store = service.store();
        service.method(1103, c -> {
            login(c, false);
            if (AccountMethods.find(store, c.param("sUserName")) == null) throw new StandInService.Refused(1005, "该手机号码未注册");
            return sendCode(c.param("sUserName"), "reset", c.param("sLoginID"));
        });
        service.method(1104, c -> {
            login(c, false);
            JsonObject account = AccountMethods.find(store, c.param("sUserName"));
            checkCode(c.param("sUserName"), "reset", c.param("sDynamicPassword"), c.param("sLoginID"));
            if (account == null) throw new StandInService.Refused(1005, "该手机号码未注册");
            account.addProperty("password", AccountMethods.sha(c.param("sNewPassword")));
            store.table("logins").remove(c.param("sLoginID"));
            return StandInService.ok();
        });
        service.method(1105, c -> {
            login(c, false);
            if (AccountMethods.find(store, c.param("sMobileNo")) != null) throw new StandInService.Refused(1007, "该手机号码已注册");
            return sendCode(c.param("sMobileNo"), "register", c.param("sLoginID"));
        });
        service.method(1106, c -> register(c));
        service.versioned(1203, c -> adverts(c));
        service.method(3261, c -> {
            List<JsonObject> rows = headlines();
            JsonArray top = new JsonArray();
            int count = c.params.containsKey("iTOPCOUNT") ? Integer.parseInt(c.param("iTOPCOUNT")) : rows.size();
            for (JsonObject row : rows.subList(0, Math.min(count, rows.size()))) top.add(row);
            return value(top);
        });
        service.versioned(3902, c -> {
            JsonElement cfg = store.table("orgConfig").get(c.param("sCFG"));
            if (cfg == null) throw new StandInService.Refused(2002, "没有该配置");
            return value(cfg);
        });
        service.method(3903, c -> {
            c.account();
            JsonElement codes = store.table("codes").get(c.param("sCFG"));
            if (codes == null) throw new StandInService.Refused(2002, "没有该代码表");
            JsonObject a = StandInService.ok();
            a.add("CodeList", codes);
            return a;
        });
        service.method(3904, c -> {
            JsonElement unit = store.table("orgUnits").get(c.account().get("login").getAsString());
            if (unit == null) throw new StandInService.Refused(2002, "没有数据");
            return value(unit);
        });
        service.method(3905, c -> {
            JsonObject unit = new JsonObject();
            unit.addProperty("QYFL", c.param("iQYFL"));
            unit.addProperty("BMFL", c.param("iBMFL"));
            unit.addProperty("KHGZ", c.param("iKHGZ"));
            store.table("orgUnits").add(c.account().get("login").getAsString(), unit);
            return StandInService.ok();
        });
        service.method(4030, c -> {
            String login = c.account().get("login").getAsString();
            String token = StandInService.md5(c.param("guid") + c.param("entrance_type"));
            JsonObject entry = new JsonObject();
            entry.addProperty("login", login);
            store.table("consultTokens").add(token, entry);
            return value(new com.google.gson.JsonPrimitive("http://127.0.0.1:" + StandInService.PORT + "/consult/"
                    + c.param("path") + "?entrance_type=" + c.param("entrance_type") + "&token=" + token));
        });
        service.path("/consult/", ex -> {
            String token = StandInService.query(ex.getRequestURI().getRawQuery()).get("token");
            JsonElement entry = token == null ? null : store.table("consultTokens").get(token);
            JsonObject account = entry == null ? null
                    : store.table("accounts").getAsJsonObject(entry.getAsJsonObject().get("login").getAsString());
            String page = account == null ? "<html><body>链接无效</body></html>"
                    : "<html><body><h3>在线问诊</h3><p>" + account.get("name").getAsString() + "，请描述您的症状。</p></body></html>";
            StandInService.send(ex, account == null ? 403 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        final File pages = new File(System.getProperty("standin.pages", "stubs/standin/pages"));
        service.path("/mt/wxga/", ex -> {
            byte[] page = page(pages, ex.getRequestURI().getPath().substring("/mt/wxga/".length()), ex.getRequestURI().getRawQuery());
            StandInService.send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                    page == null ? "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8) : page);
        });
        service.path("/MT/login.aspx", ex -> {
            Map<String, String> q = StandInService.query(ex.getRequestURI().getRawQuery());
            if (service.account(String.valueOf(q.get("guid"))) == null) {
                StandInService.send(ex, 403, "text/html; charset=utf-8", "<html><body>登录已失效</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + StandInService.PORT + q.get("url").replaceFirst("^~", "")
                    + "?" + (q.containsKey("param") ? q.get("param") + "&" : "") + "guid=" + q.get("guid"));
            StandInService.send(ex, 302, "text/html; charset=utf-8", new byte[0]);
        });
        service.path("/MT/HF/BodyCheckDetail.aspx", ex -> {
            Map<String, String> q = StandInService.query(ex.getRequestURI().getRawQuery());
            JsonObject account = service.account(String.valueOf(q.get("guid")));
            JsonElement row = q.get("TJID") == null ? null : store.table("bodychecks").get(q.get("TJID"));
            if (account == null || row == null || !row.getAsJsonObject().get("login").equals(account.get("login"))) {
                StandInService.send(ex, 404, "text/html; charset=utf-8", "<html><body>报告不存在</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StandInService.send(ex, 200, "text/html; charset=utf-8", html(row.getAsJsonObject().get("name").getAsString(),
                    "<p>" + escape(row.getAsJsonObject().get("date").getAsString()) + "</p><p><a href=\"/BodyCheck.ashx?id="
                            + escape(q.get("TJID")) + "\">报告文件</a></p>"));
        });
    }

    /** The health-education headlines, newest first. */
    private List<JsonObject> headlines() {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : store.table("healthEducation").entrySet()) rows.add(e.getValue().getAsJsonObject());
        rows.sort((a, b) -> b.get("FBSJ").getAsString().compareTo(a.get("FBSJ").getAsString()));
        return rows;
    }

    /** A page of /mt/wxga/ (name after it, its query), or null when there is none. */
    private byte[] page(File folder, String name, String query) throws IOException {
        if (name.equals("jkcb.html")) {
            StringBuilder list = new StringBuilder("<ul>");
            for (JsonObject row : headlines()) {
                list.append("<li><a href=\"jkcbxq.html?id=").append(row.get("ID").getAsInt()).append("\">")
                        .append(escape(row.get("NRBT").getAsString())).append("</a></li>");
            }
            return html("健康宣教", list.append("</ul>").toString());
        }
        if (name.equals("jkcbxq.html")) {
            String id = StandInService.query(query).get("id");
            for (JsonObject row : headlines()) {
                if (row.get("ID").getAsString().equals(id)) {
                    return html(row.get("NRBT").getAsString(), "<p>" + escape(row.get("NRZY").getAsString()) + "</p>");
                }
            }
            return null;
        }
        File file = new File(folder, name);
        return name.matches("[\\w.-]+\\.html") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** The log-in challenge of sLoginID from 1000, refused when unknown; taken out when remove. */
    private JsonElement login(StandInService.Call c, boolean remove) {
        JsonElement login = remove ? store.table("logins").remove(c.param("sLoginID")) : store.table("logins").get(c.param("sLoginID"));
        if (login == null) throw new StandInService.Refused(1003, "登录已失效，请重新获取验证码");
        return login;
    }

    private JsonObject sendCode(String mobile, String purpose, String loginId) {
        JsonObject code = new JsonObject();
        code.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        code.addProperty("purpose", purpose);
        code.addProperty("loginid", loginId);
        store.table("smsCodes").add(mobile, code);
        return StandInService.ok();
    }

    private void checkCode(String mobile, String purpose, String code, String loginId) {
        JsonElement sent = store.table("smsCodes").get(mobile);
        if (sent == null || !purpose.equals(sent.getAsJsonObject().get("purpose").getAsString())
                || !sent.getAsJsonObject().get("code").getAsString().equals(code)
                || loginId != null && !loginId.equals(sent.getAsJsonObject().get("loginid").getAsString())) {
            throw new StandInService.Refused(1006, "验证码错误");
        }
        store.table("smsCodes").remove(mobile);
    }

    private JsonObject register(StandInService.Call c) {
        login(c, true);
        String mobile = c.param("sMobileNo");
        if (AccountMethods.find(store, mobile) != null) throw new StandInService.Refused(1007, "该手机号码已注册");
        checkCode(mobile, "register", c.param("sCheckCode"), null);
        int customerId = 10000;
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonElement id = e.getValue().getAsJsonObject().get("customerid");
            if (id != null) customerId = Math.max(customerId, id.getAsInt());
        }
        JsonObject account = new JsonObject();
        account.addProperty("login", mobile);
        account.addProperty("password", AccountMethods.sha(c.param("sPassword")));
        account.addProperty("name", c.param("sName"));
        account.addProperty("nickname", "");
        account.addProperty("customerid", customerId + 1);
        account.addProperty("sex", 0);
        account.addProperty("birthdate", "");
        account.addProperty("mobileno", mobile);
        account.addProperty("photo", "");
        store.table("accounts").add(mobile, account);
        String guid = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.addProperty("login", mobile);
        session.addProperty("device", c.param("sSBTZ"));
        store.table("sessions").add(guid, session);
        JsonObject a = StandInService.ok();
        a.addProperty("guid", guid);
        for (String key : new String[] {"name", "nickname", "customerid", "sex", "birthdate", "mobileno", "photo"}) a.add(key, account.get(key));
        a.addProperty("exptime", AccountMethods.EXPTIME);
        return a;
    }

    /** The organisation's adverts of the type iADLX that show now. */
    private JsonObject adverts(StandInService.Call c) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : store.table("adverts").entrySet()) {
            JsonObject ad = e.getValue().getAsJsonObject();
            if (ad.get("ADLX").getAsString().equals(c.param("iADLX")) && ad.get("KSSJ").getAsString().compareTo(now) <= 0
                    && ad.get("JSSJ").getAsString().compareTo(now) >= 0) list.add(ad);
        }
        return value(list);
    }

    private static JsonObject value(JsonElement value) {
        JsonObject a = StandInService.ok();
        a.add("Value", value);
        return a;
    }
}
