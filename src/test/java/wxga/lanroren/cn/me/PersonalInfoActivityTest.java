/*
 * Checks the profile screen's read and save paths against the service store. setUp logs a member
 * in and waits until the name has loaded. pick confirms whatever a row's wheel shows, and key
 * turns the shown name back into the code list's key. That lets the saved codes be compared with
 * the service's own lists.
 */
package wxga.lanroren.cn.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.sys.Session;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	private Store store;
	private PersonalInfoActivity activity;

	@Before
	public void setUp() {
		store = Session.store();
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		Session.logIn("lina");
		activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// The screen loads the profile asynchronously, and the name showing means it has arrived.
		Reply.until(() -> text(R.id.txtKHXM).equals("李娜"));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The key of the name in the service's code list. */
	private String key(String list, String name) {
		// Scans the named array under CodeDefine for the entry whose Value equals the name and
		// returns its Key. A name found nowhere fails the test.
		for (JsonElement e : store.table("codes").getAsJsonObject("CodeDefine").getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("Value").getAsString().equals(name)) return e.getAsJsonObject().get("Key").getAsString();
		}
		throw new AssertionError(name + " not in " + list);
	}

	/** Opens the row's wheel and takes what it shows. */
	private void pick(int row) {
		activity.findViewById(row).performClick();
		// No wheel is turned, so the pick takes the item the wheel opens at.
		View wheel = Session.dialog(activity);
		wheel.findViewById(R.id.btnOK).performClick();
	}

	/** Reads 3021, 3903, 3904; saves 3022, 2011 and 3905 with the area of AreaSelect.txt. */
	@Test
	public void theProfileIsReadAndSaved() {
		assertEquals("女", text(R.id.txtKHXB));
		assertEquals("1990-08-16", text(R.id.txtCSSJ));
		pick(R.id.relQY);
		assertEquals("北京市", text(R.id.txtQY1));
		assertEquals("东城区", text(R.id.txtQY2));
		pick(R.id.relFJ);
		// Department codes are listed per branch, under the department list's name plus an
		// underscore and the branch key.
		String branch = key("部门代码", text(R.id.txtFJ));
		pick(R.id.relBM);
		String department = key("部门代码_" + branch, text(R.id.txtBM));
		pick(R.id.relJZ);
		String job = key("工种代码", text(R.id.txtJZ));
		assertEquals("1", job); // a row without a value opens its wheel at the first item
		((EditText) activity.findViewById(R.id.etHeight)).setText("165");
		((EditText) activity.findViewById(R.id.etWeight)).setText("52.5");
		activity.findViewById(R.id.btnSave).performClick();
		Reply.until(() -> activity.isFinishing());

		JsonObject lina = store.table("accounts").getAsJsonObject("lina");
		assertEquals("北京市", lina.get("area1").getAsString());
		// Height is sent back as 165.0, a number turned to text, and sex as 2 for the profile
		// shown as female.
		assertEquals("165.0", lina.get("height").getAsString());
		assertEquals(2, lina.get("sex").getAsInt());
		JsonObject unit = store.table("orgUnits").getAsJsonObject("lina");
		assertEquals(branch, unit.get("QYFL").getAsString());
		assertEquals(department, unit.get("BMFL").getAsString());
		assertEquals(job, unit.get("KHGZ").getAsString());
		JsonObject record = null;
		// The loop keeps the last entry the table yields, which is the record this save added.
		for (Map.Entry<String, JsonElement> e : store.table("records").entrySet()) record = e.getValue().getAsJsonObject();
		assertEquals(52.5, record.get("WEI").getAsDouble(), 0.01);
		assertEquals(52.5f, Session.prefs().getFloat("weight", 0), 0.01f);
		// Even with these fields dropped from the account, the reopened screen must show the same
		// job and department names.
		for (String key : new String[] {"area1", "area2", "height", "weight"}) lina.remove(key);

		PersonalInfoActivity again = org.robolectric.Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// text reads the first screen, so both names are taken before the second screen loads.
		String jobName = text(R.id.txtJZ), departmentName = text(R.id.txtBM);
		Reply.until(() -> ((TextView) again.findViewById(R.id.txtJZ)).getText().toString().equals(jobName));
		assertEquals(departmentName, ((TextView) again.findViewById(R.id.txtBM)).getText().toString());
	}

	@Test
	public void savingNeedsHeightWeightAndTheUnit() {
		((EditText) activity.findViewById(R.id.etHeight)).setText("");
		// Each save is stopped by a check: a missing height first, then the unset unit. Choosing a
		// department before a branch is refused as well.
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(activity.getString(R.string.HW_Require), ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.etHeight)).setText("165");
		((EditText) activity.findViewById(R.id.etWeight)).setText("52");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("请设置分局,部门,警种信息", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.relBM).performClick();
		assertEquals("请先设置分局", ShadowToast.getTextOfLatestToast());
		// None of the refused saves wrote a record or a unit.
		assertTrue(store.table("records").size() == 0 && !store.table("orgUnits").has("lina"));
	}
}
