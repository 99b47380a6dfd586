package wxga.lanroren.cn.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInService;
import standin.Store;
import wxga.lanroren.cn.me.relation.Members;

/** Test support: the stand-in service with no records, device bindings or assessments, and zhangwei logged in. */
public class Records {
	public static Store reset() {
		Store store = Members.reset();
		synchronized (store) {
			for (String table : new String[] {"records", "devicebinds", "assessments", "vendor_devices", "vendor_binds", "kangxun_marked"}) {
				for (String key : store.table(table).deepCopy().keySet()) store.table(table).remove(key);
			}
		}
		Members.logIn("zhangwei");
		return store;
	}

	/** Removes the devices bound in the app's database (it lives on from test to test). */
	public static void clearDevices() {
		for (String category : new String[] {"fat", "bp", "bg"})
			wxga.lanroren.cn.data.DataHelper.deleteDeviceByCateGory(org.robolectric.RuntimeEnvironment.getApplication(), category);
	}

	/** Stores a record of zhangwei as 2011 keeps it; values as name, value pairs. */
	public static void add(Store store, String type, String item, String time, Object... values) {
		JsonObject r = new JsonObject();
		r.addProperty("login", "zhangwei");
		r.addProperty("SJLX", type);
		r.addProperty("CLXM", item);
		r.addProperty("SBLX", "0");
		r.addProperty("CLSJ", time);
		for (int i = 0; i < values.length; i += 2) r.addProperty((String) values[i], (Number) values[i + 1]);
		synchronized (store) {
			store.table("records").add(store.nextId("records"), r);
		}
	}

	/** The stored rows of a table whose field has the value. */
	public static List<JsonObject> rows(Store store, String table, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (store) {
			for (Map.Entry<String, JsonElement> e : store.table(table).entrySet()) {
				JsonObject r = e.getValue().getAsJsonObject();
				if (r.has(field) && r.get(field).getAsString().equals(value)) found.add(r);
			}
		}
		return found;
	}
}
