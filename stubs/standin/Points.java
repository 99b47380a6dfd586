// Part of the stand-in service (see StandInService): the points ledger, one table "points" of
// rows {login, JFLX_Text, JFSJ, JFSL, LJJF} (LJJF = balance after the row). Any part that awards
// points calls Points.add; FriendMethods answers the balance (3162), the ledger (3161) and the
// rules (3163, table "pointRules" of seed.json) from it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Points {
    private Points() {
    }

    /** Adds a row of amount points (negative to spend) of the type to the member's ledger. */
    public static void add(Store store, String login, String type, int amount) {
        synchronized (store) {
            JsonObject row = new JsonObject();
            row.addProperty("login", login);
            row.addProperty("JFLX_Text", type);
            row.addProperty("JFSJ", FriendMethods.now());
            row.addProperty("JFSL", amount);
            row.addProperty("LJJF", balance(store, login) + amount);
            store.table("points").add(store.nextId("points"), row);
        }
    }

    /** The member's balance: LJJF of the latest row, 0 without any. */
    public static int balance(Store store, String login) {
        List<JsonObject> rows = rows(store, login);
        return rows.isEmpty() ? 0 : rows.get(0).get("LJJF").getAsInt();
    }

    /** The member's rows, newest first. */
    static List<JsonObject> rows(Store store, String login) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : store.table("points").entrySet()) {
            JsonObject row = e.getValue().getAsJsonObject();
            if (row.get("login").getAsString().equals(login)) rows.add(0, row);
        }
        return rows;
    }

    static JsonObject ledger(Store store, String login, StandInService.Call c) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : rows(store, login)) {
            JsonObject o = row.deepCopy();
            o.remove("login");
            rows.add(o);
        }
        return StandInService.page(rows, c);
    }
}
