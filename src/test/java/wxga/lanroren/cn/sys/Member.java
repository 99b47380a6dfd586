package wxga.lanroren.cn.sys;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import standin.Store;

/** Test support for the settings screens: a fresh member "t_set" (password 123456) with a session. */
public class Member {
	public static final String LOGIN = "t_set";

	/** Makes the member anew, without bindings, goals or points, logs it in and returns the store. */
	public static Store logIn(String mobile) {
		Store store = Session.store();
		synchronized (store) {
			JsonObject a = new JsonObject();
			a.addProperty("login", LOGIN);
			a.addProperty("password", sha("123456"));
			a.addProperty("name", "王芳");
			a.addProperty("nickname", "芳芳");
			a.addProperty("customerid", 10077);
			a.addProperty("sex", 2);
			a.addProperty("birthdate", "1988-03-12");
			a.addProperty("height", "160");
			a.addProperty("weight", "55");
			a.addProperty("mobileno", mobile);
			a.addProperty("photo", "");
			store.table("accounts").add(LOGIN, a);
			for (String table : new String[] {"bindings", "goals"}) store.table(table).remove(LOGIN);
			store.table("points").entrySet().removeIf(e -> e.getValue().getAsJsonObject().get("login").getAsString().equals(LOGIN));
			store.table("feedback").entrySet().removeIf(e -> e.getValue().getAsJsonObject().get("login").getAsString().equals(LOGIN));
		}
		Session.logIn(LOGIN);
		return store;
	}

	public static JsonObject account(Store store) {
		return store.table("accounts").getAsJsonObject(LOGIN);
	}

	/** SHA-1 in upper-case hex, as the service keeps passwords. */
	public static String sha(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02X", b & 0xFF));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
