/*
 * Tests the record input screens for weight, blood pressure, glucose and lipids. Typed values must
 * be saved as rows in the store, assessments must be derived, field filters must cap what can be
 * typed, and empty fields must be refused with a toast before anything is saved. Each test starts
 * from a store reset by Records.reset, and a save counts as done when the screen finishes with
 * IsRefresh set in its result.
 */
package wxga.lanroren.cn.modules.record_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.lanroren.base.net.Reply;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.device.Records;

@RunWith(RobolectricTestRunner.class)
public class InputRecordTest {
	/**
	 * The store is reset before each test, so rows from one test are never counted in another.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Records.reset();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent()).setup().get();
	}

	/** Types the text key by key, each key through the field's filters. */
	private static void type(Activity a, int id, String text) {
		// Appending one char at a time lets a filter drop a single refused key, as on a keyboard:
		// 10001 typed key by key ends as 1000.
		for (char c : text.toCharArray()) ((EditText) a.findViewById(id)).getText().append(c);
	}

	/** A finger's tap, which a disabled view ignores. */
	private static void tap(View v) {
		// Unlike performClick, a dispatched touch does nothing on a disabled view, which lets the
		// double-tap test see whether the first tap disabled the button.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static boolean refreshed(Activity a) {
		// A save shows as the screen finishing with IsRefresh true; the result intent is read only
		// once the screen is finishing.
		return a.isFinishing() && shadowOf(a).getResultIntent().getBooleanExtra("IsRefresh", false);
	}

	@Test
	public void weightIsSavedAsTwoRecordsAndAssessed() {
		// A seeded height of 175 gives the saved weight its BMI.
		Records.add(store, "6", "1", "2018-05-01 08:00:00", "HEI", 175);
		Records.add(store, "8", "1", "2018-05-01 08:00:00", "WAI", 80, "HIP", 95);
		InputCWeightActivity a = open(InputCWeightActivity.class);
		type(a, R.id.edtWEI, "70");
		type(a, R.id.edtPBF, "25");
		a.findViewById(R.id.btnSave).performClick();
		Reply.until(() -> refreshed(a));
		List<JsonObject> body = Records.rows(store, "records", "SJLX", "7");
		assertEquals(1, body.size());
		assertEquals(70, body.get(0).get("WEI").getAsDouble(), 0);
		// BMI = 70 / 1.75² = 22.857, stored as 22.86.
		assertEquals(22.86, body.get(0).get("BMI").getAsDouble(), 0.001);
		// The typed 25 percent is stored as the fraction 0.25.
		assertEquals(0.25, body.get(0).get("PBF").getAsDouble(), 0.001);
		// SJLX 6 ends with two rows: the seeded one and one saved with the weight.
		assertEquals(2, Records.rows(store, "records", "SJLX", "6").size());
		assertEquals(2, Records.rows(store, "assessments", "PGJG", "2").size());
	}

	@Test
	public void weightWithNoWaistOnRecordIsSavedOnceThoughTappedTwice() throws Exception {
		Records.add(store, "6", "1", "2018-05-01 08:00:00", "HEI", 175);
		InputCWeightActivity a = open(InputCWeightActivity.class);
		type(a, R.id.edtWEI, "70");
		tap(a.findViewById(R.id.btnSave));
		// Idling between the taps lets the first tap's work run before the second arrives.
		shadowOf(Looper.getMainLooper()).idle();
		tap(a.findViewById(R.id.btnSave));
		Reply.until(() -> refreshed(a));
		Thread.sleep(500); // a second batch would be stored by now
		// Only one weight row exists despite the two taps.
		assertEquals(1, Records.rows(store, "records", "SJLX", "7").size());
		assertEquals(2, Records.rows(store, "records", "SJLX", "6").size());
	}

	@Test
	public void weightIsRequiredAndHeldToItsRange() {
		InputCWeightActivity a = open(InputCWeightActivity.class);
		type(a, R.id.edtWEI, "10001");
		type(a, R.id.edtPBF, "9.55");
		// The last key is refused in each field: 10001 stops at 1000 and 9.55 at 9.5.
		assertEquals("1000", ((EditText) a.findViewById(R.id.edtWEI)).getText().toString());
		assertEquals("9.5", ((EditText) a.findViewById(R.id.edtPBF)).getText().toString());
		((EditText) a.findViewById(R.id.edtWEI)).setText("");
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
		// Nothing is stored after the refusal.
		assertTrue(Records.rows(store, "records", "login", "zhangwei").isEmpty());
	}

	@Test
	public void bloodPressureIsSavedAndGraded() {
		InputCBPActivity a = open(InputCBPActivity.class);
		type(a, R.id.edtSYS, "145");
		type(a, R.id.edtDIA, "85");
		type(a, R.id.edtPR, "72");
		a.findViewById(R.id.btnSave).performClick();
		Reply.until(() -> refreshed(a));
		JsonObject bp = Records.rows(store, "records", "SJLX", "2").get(0);
		assertEquals(145, bp.get("SYS").getAsInt());
		assertEquals(72, bp.get("PR").getAsInt());
		// The assessment row for this reading carries grade 3.
		assertEquals(3, Records.rows(store, "assessments", "PGLB", "4").get(0).get("PGJG").getAsInt());
	}

	@Test
	public void bloodPressureNeedsBothPressuresAndWholeNumbers() {
		InputCBPActivity a = open(InputCBPActivity.class);
		type(a, R.id.edtSYS, "1001");
		// The fourth digit is refused, leaving 100.
		assertEquals("100", ((EditText) a.findViewById(R.id.edtSYS)).getText().toString());
		a.findViewById(R.id.btnSave).performClick();
		// With systolic filled but diastolic empty, the diastolic message shows; clearing systolic
		// then gives the systolic message.
		assertEquals(a.getString(R.string.DIA_input_empty), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edtSYS)).setText("");
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(a.getString(R.string.SYS_input_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void glucoseIsSavedWithItsPeriod() {
		InputCBSActivity a = open(InputCBSActivity.class);
		a.findViewById(R.id.rdBtn2).performClick();
		type(a, R.id.edtInput, "5.62");
		a.findViewById(R.id.btnSave).performClick();
		Reply.until(() -> refreshed(a));
		JsonObject bs = Records.rows(store, "records", "SJLX", "3").get(0);
		// rdBtn2 saves the reading with CLXM 2.
		assertEquals("2", bs.get("CLXM").getAsString());
		assertEquals(5.62, bs.get("BS").getAsDouble(), 0.001);
	}

	@Test
	public void anEmptyGlucoseNamesThePeriod() {
		InputCBSActivity a = open(InputCBSActivity.class);
		a.findViewById(R.id.rdBtn3).performClick();
		type(a, R.id.edtInput, "120");
		// The third key is refused in this field, so 120 becomes 12.
		assertEquals("12", ((EditText) a.findViewById(R.id.edtInput)).getText().toString());
		((EditText) a.findViewById(R.id.edtInput)).setText("");
		a.findViewById(R.id.btnSave).performClick();
		// The empty message is the one for the period that rdBtn3 selects.
		assertEquals(a.getString(R.string.PBS_input_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lipidsAreSavedOnePerItem() {
		InputCBFActivity a = open(InputCBFActivity.class);
		type(a, R.id.edtSSY, "5.2");
		type(a, R.id.edtHDL, "1.31");
		a.findViewById(R.id.btnSave).performClick();
		Reply.until(() -> refreshed(a));
		// Each lipid is its own row, found by its CLXM item code, with the value in CLJG.
		assertEquals(5.2, Records.rows(store, "records", "CLXM", "212").get(0).get("CLJG").getAsDouble(), 0.001);
		assertEquals(1.31, Records.rows(store, "records", "CLXM", "214").get(0).get("CLJG").getAsDouble(), 0.001);
		assertEquals(2, Records.rows(store, "records", "SJLX", "16").size());
	}

	@Test
	public void lipidsNeedOneValue() {
		InputCBFActivity a = open(InputCBFActivity.class);
		a.findViewById(R.id.btnSave).performClick();
		// With every field empty, the screen refuses to save.
		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
	}
}
