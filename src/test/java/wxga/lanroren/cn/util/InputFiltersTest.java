/*
 * Puts RangeFilter and DecimalsFilter together on an EditText and appends text piece by piece, as
 * typing would, checking which pieces each filter refuses.
 */
package wxga.lanroren.cn.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

	private EditText field(int max, int decimals) {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setFilters(new InputFilter[]{new RangeFilter(max), new DecimalsFilter(decimals)});
		return edit;
	}

	@Test
	public void rangeFilterRefusesANumberAboveItsMaximum() {
		EditText height = field(250, 1);
		height.append("2");
		height.append("5");
		height.append("0");
		// The maximum itself is allowed: 250 stays, while 251 loses its last digit and leaves 25.
		assertEquals("250", height.getText().toString());

		height.getText().clear();
		height.append("25");
		height.append("1");
		assertEquals("25", height.getText().toString());
	}

	@Test
	public void decimalsFilterRefusesDigitsPastItsPlaces() {
		EditText weight = field(1000, 1);
		weight.append("65.");
		weight.append("5");
		weight.append("2");
		// With one decimal place 65.5 is kept and a second decimal digit refused; with none, even
		// the point is refused.
		assertEquals("65.5", weight.getText().toString());

		EditText pressure = field(1000, 0);
		pressure.append("120");
		pressure.append(".");
		assertEquals("120", pressure.getText().toString());
	}
}
