package cn.lanroren.base.util;

import java.math.BigDecimal;

public class SFMathUtil {

	/** Rounds half up to scale decimals. */
	public static Double round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
