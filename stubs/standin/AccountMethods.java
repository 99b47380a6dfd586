// Part of the stand-in service (see StandInService): log-in and log-out. 1000 hands out a
// one-time authcode and loginid; 1101 checks sPassword = SHA(authcode + YZSN + SHA(password)),
// hex upper-case without '-', against the account's stored SHA(password) and opens a session;
// 2009 closes it. Accounts come from the "accounts" table (seed.json), keyed by login name.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

public final class AccountMethods implements StandInService.Part {
    /** The organisation's serial number (the app's Authorize.FWSN). */
    public static final String FWSN = "WXGA0001";
    /** The app's signing key (Authorize.YZSN), kept only here on the service side. */
    public static final String YZSN = "5D2C8E1FA7B3";
    /** Seconds that a session lasts. */
    static final int EXPTIME = 30 * 24 * 3600;

    @Override
    public void register(final StandInService service) {
        final Store store = service.store();
        service.method(1000, new StandInService.Method() {
            public JsonObject answer(StandInService.Call call) {
                if (!FWSN.equals(call.param("sOrgSN"))) throw new StandInService.Refused(1002, "机构编号无效");
                JsonObject login = new JsonObject();
                login.addProperty("authcode", UUID.randomUUID().toString().substring(0, 8));
                String loginId = UUID.randomUUID().toString().replace("-", "");
                store.table("logins").add(loginId, login);
                JsonObject a = StandInService.ok();
                a.addProperty("authcode", login.get("authcode").getAsString());
                a.addProperty("loginid", loginId);
                return a;
            }
        });
        service.method(1101, new StandInService.Method() {
            public JsonObject answer(StandInService.Call call) {
                JsonElement login = store.table("logins").remove(call.param("sLoginID"));
                if (login == null) throw new StandInService.Refused(1003, "登录已失效，请重新登录");
                JsonObject account = find(store, call.param("sUserName"));
                String authcode = login.getAsJsonObject().get("authcode").getAsString();
                if (account == null || !sha(authcode + YZSN + account.get("password").getAsString())
                        .equals(call.param("sPassword"))) {
                    throw new StandInService.Refused(1004, "用户名或密码错误");
                }
                String guid = UUID.randomUUID().toString();
                JsonObject session = new JsonObject();
                session.addProperty("login", account.get("login").getAsString());
                session.addProperty("device", call.param("sSBTZ"));
                store.table("sessions").add(guid, session);
                JsonObject a = StandInService.ok();
                a.addProperty("guid", guid);
                for (String key : new String[] {"name", "nickname", "customerid", "sex", "birthdate", "mobileno", "photo"}) {
                    a.add(key, account.get(key));
                }
                a.addProperty("exptime", EXPTIME);
                return a;
            }
        });
        service.method(2009, new StandInService.Method() {
            public JsonObject answer(StandInService.Call call) {
                call.account();
                store.table("sessions").remove(call.param("guid"));
                return StandInService.ok();
            }
        });
    }

    /** The account of the login name or mobile number, or null. */
    static JsonObject find(Store store, String user) {
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            if (e.getKey().equals(user) || a.has("mobileno") && a.get("mobileno").getAsString().equals(user)) return a;
        }
        return null;
    }

    /** SHA-1 as upper-case hex, as the app sends it once '-' is stripped. */
    static String sha(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
