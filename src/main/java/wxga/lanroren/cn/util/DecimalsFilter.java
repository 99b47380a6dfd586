package wxga.lanroren.cn.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses an edit that leaves more than the given number of digits after the decimal point. */
public class DecimalsFilter implements InputFilter {
	private final int decimals;

	public DecimalsFilter(int decimals) {
		this.decimals = decimals;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		int dot = result.indexOf('.');
		if (dot < 0) {
			return null;
		}
		if (decimals == 0 || result.length() - dot - 1 > decimals) {
			return "";
		}
		return null;
	}
}
