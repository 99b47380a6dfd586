// Part of the stand-in service (see StandInService): the push-message REST service of
// https://service.example/notify/ (reached through HttpsFront). Table "pushTokens" holds each
// member's push registration {login, guid, ver, pt, tt, pp}; table "pushMessages" holds the messages
// sent to members {login, id, msgtype, title, time, content, action}, added with NotifyRest.send.
// api/client/getmessage answers a member's messages after next_id, PAGE at a time, oldest first,
// with the id to ask after next; Result false when none follow.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class NotifyRest implements StandInService.Part {
    static final int PAGE = 10;

    /** Sends a message to the member; returns its id. */
    public static long send(Store store, String login, int msgType, String title, String content, String action) {
        synchronized (store) {
            String id = store.nextId("pushMessages");
            JsonObject m = new JsonObject();
            m.addProperty("login", login);
            m.addProperty("id", Long.parseLong(id));
            m.addProperty("msgtype", msgType);
            m.addProperty("title", title);
            m.addProperty("time", FriendMethods.now());
            m.addProperty("content", content);
            m.addProperty("action", action);
            store.table("pushMessages").add(id, m);
            return Long.parseLong(id);
        }
    }

    public void register(final StandInService service) {
        final Store store = service.store();
        try {
            HttpsFront.start(StandInService.PORT);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in HTTPS front cannot start", e);
        }
        rest(service, "register", new StandInService.Method() {
            public JsonObject answer(StandInService.Call call) {
                String login = call.account().get("login").getAsString();
                JsonObject row = new JsonObject();
                row.addProperty("login", login);
                for (String key : new String[] {"guid", "ver", "pt", "tt", "pp"}) row.addProperty(key, call.param(key));
                store.table("pushTokens").add(login, row);
                return StandInService.ok();
            }
        });
        rest(service, "unregister", new StandInService.Method() {
            public JsonObject answer(StandInService.Call call) {
                // by the guid that the device registered under: the app unregisters after its log-out
                // (2009) has closed that session
                store.table("pushTokens").entrySet().removeIf(
                        e -> e.getValue().getAsJsonObject().get("guid").getAsString().equals(call.param("guid")));
                return StandInService.ok();
            }
        });
        rest(service, "getmessage", new StandInService.Method() {
            public JsonObject answer(StandInService.Call call) {
                String login = call.account().get("login").getAsString();
                long after = call.param("next_id").isEmpty() ? 0 : Long.parseLong(call.param("next_id"));
                JsonArray value = new JsonArray();
                long next = after;
                for (Map.Entry<String, JsonElement> e : store.table("pushMessages").entrySet()) {
                    JsonObject m = e.getValue().getAsJsonObject();
                    long id = m.get("id").getAsLong();
                    if (id <= after || !m.get("login").getAsString().equals(login)) continue;
                    if (value.size() == PAGE) break;
                    JsonObject out = m.deepCopy();
                    out.remove("login");
                    value.add(out);
                    next = id;
                }
                JsonObject a = value.size() == 0 ? StandInService.fail(2002, "没有新消息") : StandInService.ok();
                a.addProperty("next_id", next);
                a.add("Value", value);
                return a;
            }
        });
    }

    /** POST /notify/api/client/<name> with form fields, answered with the envelope as JSON. */
    private static void rest(final StandInService service, String name, final StandInService.Method method) {
        service.path("/notify/api/client/" + name, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject answer;
                synchronized (service.store()) {
                    try {
                        answer = method.answer(new StandInService.Call(service, form));
                    } catch (StandInService.Refused r) {
                        answer = StandInService.fail(r.code, r.getMessage());
                    } catch (Exception e) {
                        answer = StandInService.fail(9002, e.toString());
                    }
                }
                StandInService.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
