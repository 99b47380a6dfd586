/*
 * Wraps one private SharedPreferences file opened by name. The typed getters return the default
 * when the key is missing, and each setter writes one key.
 */
package wxga.lanroren.cn.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences file by name ("WXGAhealth"). */
public class ShareUtil {
	private final SharedPreferences prefs;

	public ShareUtil(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getStringValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		// apply() writes to disk in the background, but a read right after it on the same file
		// already sees the new value.
		prefs.edit().putString(key, value).apply();
	}

	public int getIntValue(String key, int defValue) {
		// Reading a key that was stored with another type, such as an int read through
		// getLongValue, throws ClassCastException.
		return prefs.getInt(key, defValue);
	}

	public void setIntValue(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public long getLongValue(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void setLongValue(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public float getFloatValue(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	public void setFloatValue(String key, float value) {
		prefs.edit().putFloat(key, value).apply();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public boolean hasValue(String key) {
		return prefs.contains(key);
	}

	public void clearShareAtKey(String key) {
		prefs.edit().remove(key).apply();
	}
}
