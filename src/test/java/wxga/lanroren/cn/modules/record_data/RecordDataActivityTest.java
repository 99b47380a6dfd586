/*
 * Drives the record-data screen with rows written through Records into the Store that setUp
 * resets, and checks the value and date each field shows. The first test reaches the screen as a
 * user would: it clicks rlRecordData on HealthRecordActivity and builds RecordDataActivity from
 * the captured intent. The other tests build the screen directly. Each test that reads loaded
 * values first passes Reply.until a condition on one field, then asserts.
 */
package wxga.lanroren.cn.modules.record_data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.device.Records;
import wxga.lanroren.cn.me.mydevice.DeviceAllActivity;
import wxga.lanroren.cn.modules.health_record.HealthRecordActivity;
import wxga.lanroren.cn.sys.Session;

@RunWith(RobolectricTestRunner.class)
public class RecordDataActivityTest {
	/**
	 * setUp replaces the store before every test, so rows added in one test are absent from the
	 * next; every Records.add call writes into it.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Records.reset();
	}

	private static String text(RecordDataActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheLatestOfEachKind() {
		// These are two kind-7 rows two days apart, and only the later one shows. So tvWEI reads
		// 69.5 rather than 70.04, and tvPBF shows that row's 0.245 as 24.5, the fraction times
		// 100.
		Records.add(store, "7", "1", "2018-05-01 08:00:00", "WEI", 70.04, "BMI", 22.86, "PBF", 0.25);
		Records.add(store, "7", "1", "2018-05-03 08:00:00", "WEI", 69.5, "BMI", 22.69, "PBF", 0.245);
		// PR is 0 here and tvPR shows -- for it, while noDataShowsDashes shows a PR of 75 as
		// given.
		Records.add(store, "2", "1", "2018-05-02 09:00:00", "SYS", 128, "DIA", 82, "PR", 0);
		// These two kind-3 rows, with second fields 1 and 2, feed tvRBS and tvFPG separately. 6.12
		// is shown as 6.1. The FPG row is the oldest, so it gets imgFPGOld while imgRBSOld stays
		// gone.
		Records.add(store, "3", "1", "2018-05-02 10:00:00", "BS", 6.12);
		Records.add(store, "3", "2", "2018-04-30 07:00:00", "BS", 5.3);
		Records.add(store, "16", "212", "2018-05-02 10:00:00", "CLJG", 5.2);
		Session.logIn("zhangwei");
		HealthRecordActivity hub = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
		hub.findViewById(R.id.rlRecordData).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(RecordDataActivity.class.getName(), open.getComponent().getClassName());
		RecordDataActivity a = Robolectric.buildActivity(RecordDataActivity.class, open).setup().get();
		// tvZDGZ is filled from the kind-16 row, and having text there is the condition for
		// reading every other field.
		Reply.until(() -> text(a, R.id.tvZDGZ).length() > 0);
		assertEquals("2018-05-03", text(a, R.id.tvWEITime));
		assertEquals("69.5", text(a, R.id.tvWEI));
		assertEquals("24.5", text(a, R.id.tvPBF));
		assertEquals("128", text(a, R.id.tvSYS));
		assertEquals("--", text(a, R.id.tvPR));
		assertEquals("2018-05-02", text(a, R.id.tvBSTime));
		assertEquals("6.1", text(a, R.id.tvRBS));
		assertEquals("5.3", text(a, R.id.tvFPG));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgFPGOld).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imgRBSOld).getVisibility());
		assertEquals("5.2", text(a, R.id.tvZDGZ));
		assertEquals("2018-05-02", text(a, R.id.tvBFTime));
		assertEquals(View.GONE, a.findViewById(R.id.imgZDGZOld).getVisibility());
		assertEquals("", text(a, R.id.tvGYSZ));
	}

	@Test
	public void noDataShowsDashes() {
		Records.add(store, "2", "1", "2018-05-02 09:00:00", "SYS", 128, "DIA", 82, "PR", 75);
		RecordDataActivity a = Robolectric.buildActivity(RecordDataActivity.class).setup().get();
		Reply.until(() -> text(a, R.id.tvSYS).length() > 0);
		assertEquals("75", text(a, R.id.tvPR));
		// Every field with no row of its kind shows --, while tvBSTime is left empty rather than
		// dashed.
		for (int id : new int[] {R.id.tvWEI, R.id.tvBMI, R.id.tvPBF, R.id.tvRBS, R.id.tvFPG, R.id.tvPBS, R.id.tvZDGZ, R.id.tvDDGC})
			assertEquals("--", text(a, id));
		assertEquals("", text(a, R.id.tvBSTime));
	}

	@Test
	public void aMeasureWithNoDeviceOpensTheDeviceListOfItsKind() {
		// Nothing is added to the store in this test, so the BP device entry leads to
		// DeviceAllActivity with category bp.
		RecordDataActivity a = Robolectric.buildActivity(RecordDataActivity.class).setup().get();
		a.findViewById(R.id.tvBPDevice).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceAllActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bp", next.getStringExtra("category"));
	}
}
