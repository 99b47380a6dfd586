package wxga.lanroren.cn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks an 18-character resident ID number: 17 digits, a birth date (yyyyMMdd) at 6-13 that is
 * a real past day, and the ISO 7064 MOD 11-2 check character (0-9 or X) at the end.
 */
public class IdCardUtil {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";
	private static final String[] ERR_MSGS = {"", "身份证号码应为18位", "身份证号码格式错误", "身份证号码中的出生日期无效",
			"身份证号码校验位错误"};

	private final String idCard;
	private int result = -1;

	public IdCardUtil(String idCard) {
		this.idCard = idCard == null ? "" : idCard.trim().toUpperCase();
	}

	/** 0 valid; 1 wrong length; 2 not digits; 3 no such birth date; 4 wrong check character. */
	public int isCorrect() {
		if (idCard.length() != 18) {
			result = 1;
		} else if (!idCard.substring(0, 17).matches("\\d{17}") || !idCard.substring(17).matches("[0-9X]")) {
			result = 2;
		} else if (!isBirthDate(idCard.substring(6, 14))) {
			result = 3;
		} else {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			result = CHECK_CHARS.charAt(sum % 11) == idCard.charAt(17) ? 0 : 4;
		}
		return result;
	}

	public String getErrMsg() {
		return ERR_MSGS[result < 0 ? isCorrect() : result];
	}

	private static boolean isBirthDate(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(text);
			return !date.after(new Date()) && Integer.parseInt(text.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
