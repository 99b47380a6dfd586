package cn.lanroren.base.util;

public class SFCheckUtil {

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean CheckMobile(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	/** Digits with an optional sign and decimal part. */
	public static boolean isNumberic(String text) {
		return text != null && text.matches("[-+]?\\d+(\\.\\d+)?");
	}

	public static boolean isDouble(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
