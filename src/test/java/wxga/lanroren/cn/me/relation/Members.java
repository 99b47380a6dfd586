package wxga.lanroren.cn.me.relation;

import android.content.Context;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import standin.StandInService;
import standin.Store;

/**
 * Test support: the stand-in service with no follow links, messages or points, extra members, and
 * a session of a member whose guid the app's preferences hold.
 */
public class Members {
	public static Store reset() {
		Store store = StandInService.start().store();
		synchronized (store) {
			for (String table : new String[] {"follows", "messages", "points"}) {
				for (String key : store.table(table).deepCopy().keySet()) store.table(table).remove(key);
			}
			for (String key : store.table("accounts").deepCopy().keySet()) {
				if (key.startsWith("t_")) store.table("accounts").remove(key);
			}
		}
		return store;
	}

	/** Logs the member in: a session in the service, its guid in the "WXGAhealth" preferences. */
	public static String logIn(String login) {
		String guid = UUID.randomUUID().toString();
		JsonObject session = new JsonObject();
		session.addProperty("login", login);
		StandInService.start().store().table("sessions").add(guid, session);
		RuntimeEnvironment.getApplication().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).edit()
				.putString("guid", guid).commit();
		return guid;
	}

	/** A member "t_<name>" with that nickname and mobile number. */
	public static void add(String name, String nickname, String mobile) {
		JsonObject a = new JsonObject();
		a.addProperty("login", "t_" + name);
		a.addProperty("nickname", nickname);
		a.addProperty("name", nickname);
		a.addProperty("sex", 2);
		a.addProperty("mobileno", mobile);
		a.addProperty("photo", "");
		StandInService.start().store().table("accounts").add("t_" + name, a);
	}

	public static void follow(String from, String to, String remark) {
		JsonObject link = new JsonObject();
		link.addProperty("from", from);
		link.addProperty("to", to);
		link.addProperty("KHBZ", remark);
		link.addProperty("TJSJ", "2018-06-01 08:00:00");
		StandInService.start().store().table("follows").add(from + "|" + to, link);
	}
}
