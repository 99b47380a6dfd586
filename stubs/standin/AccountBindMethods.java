// Part of the stand-in service (see StandInService): third-party accounts bound to a member.
// Table "bindings": login -> name of the kind ("微信" for iYZLB 8) -> {openid, access_token, scope,
// refresh_token}. 1205 answers the names bound to the session's member; 2002 binds the account
// that the sign-in handed out (an openid bound to another member is refused); 1206 unbinds by name.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class AccountBindMethods implements StandInService.Part {

    @Override
    public void register(StandInService service) {
        final Store store = service.store();
        service.method(1205, c -> {
            JsonArray value = new JsonArray();
            for (String name : bindings(store, c).keySet()) value.add(name);
            JsonObject a = StandInService.ok();
            a.add("Value", value);
            return a;
        });
        service.method(2002, c -> {
            if (!"8".equals(c.param("iYZLB"))) throw new StandInService.Refused(1021, "不支持的账号类型");
            String login = c.account().get("login").getAsString();
            String openid = c.param("openid");
            if (openid.isEmpty() || c.param("access_token").isEmpty()) throw new StandInService.Refused(1022, "授权信息无效");
            for (Map.Entry<String, JsonElement> e : store.table("bindings").entrySet()) {
                JsonElement other = e.getValue().getAsJsonObject().get("微信");
                if (!e.getKey().equals(login) && other != null && openid.equals(other.getAsJsonObject().get("openid").getAsString())) {
                    throw new StandInService.Refused(1023, "该微信已绑定其他账号");
                }
            }
            JsonObject bound = new JsonObject();
            for (String key : new String[] {"openid", "access_token", "scope", "refresh_token"}) bound.addProperty(key, c.param(key));
            bindings(store, c).add("微信", bound);
            return StandInService.ok();
        });
        service.method(1206, c -> {
            if (bindings(store, c).remove(c.param("sYZMC")) == null) throw new StandInService.Refused(1024, "未绑定该账号");
            return StandInService.ok();
        });
    }

    /** The session member's bound accounts by name. */
    private static JsonObject bindings(Store store, StandInService.Call c) {
        String login = c.account().get("login").getAsString();
        if (!store.table("bindings").has(login)) store.table("bindings").add(login, new JsonObject());
        return store.table("bindings").getAsJsonObject(login);
    }
}
