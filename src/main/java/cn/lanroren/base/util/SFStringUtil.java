package cn.lanroren.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

public class SFStringUtil {

	public enum JSON_TYPE {
		JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
	}

	/** Object or array by the first character that is not blank. */
	public static JSON_TYPE getJSONType(String text) {
		String s = text == null ? "" : text.trim();
		if (s.startsWith("{")) return JSON_TYPE.JSON_TYPE_OBJECT;
		if (s.startsWith("[")) return JSON_TYPE.JSON_TYPE_ARRAY;
		return JSON_TYPE.JSON_TYPE_ERROR;
	}

	/** "a=1&b=2" gives {a=1, b=2}; a pair without '=' gets "". */
	public static Hashtable<String, String> parseQueryString(String query) {
		Hashtable<String, String> map = new Hashtable<String, String>();
		if (query == null) return map;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			map.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
		}
		return map;
	}

	/** Cuts the text to maxLen characters and marks the cut with "..". */
	public static String formatString(int maxLen, String text) {
		if (text == null) return "";
		return text.length() > maxLen ? text.substring(0, maxLen) + ".." : text;
	}

	/** The 11 digits of a mobile number written with spaces, dashes or +86; "" when it is none. */
	public static String formatPhone(String phone) {
		String digits = phone == null ? "" : phone.replaceAll("\\D", "");
		if (digits.length() == 13 && digits.startsWith("86")) digits = digits.substring(2);
		return SFCheckUtil.CheckMobile(digits) ? digits : "";
	}

	public static String getBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}

	/** Hex digits back to the text that their bytes spell. */
	public static String hexStr2Str(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Each byte as its unsigned value 0..255. */
	public static int[] byteArrayToIntArray(byte[] data) {
		int[] values = new int[data.length];
		for (int i = 0; i < data.length; i++) values[i] = data[i] & 0xFF;
		return values;
	}

	/** The bytes in pieces of size (the last one may be shorter), each a byte[]. */
	public static Object[] splitAry(byte[] data, int size) {
		Object[] parts = new Object[(data.length + size - 1) / size];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
		}
		return parts;
	}

	public static int GetHashCode(String text) {
		return text.hashCode();
	}
}
