/*
 * Builds the text the edit would leave, then refuses the edit by returning "" when that text is
 * above max, or keeps it by returning null.
 */
package wxga.lanroren.cn.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses an edit that leaves a number above the given maximum. */
public class RangeFilter implements InputFilter {
	private final double max;

	public RangeFilter(double max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		// Empty text or a lone "." is let through, so a decimal can be typed from its first
		// character.
		if (result.isEmpty() || result.equals(".")) {
			return null;
		}
		try {
			return Double.parseDouble(result) > max ? "" : null;
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
