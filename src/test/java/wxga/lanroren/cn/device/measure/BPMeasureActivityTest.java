/*
 * Plays recorded blood-pressure frames into the pressure measure screen through a GATT connection
 * interceptor and checks what the screen stores. measure builds the screen for the monitor's
 * address and keeps its controller, so a test can pause and resume it to make it connect again.
 */
package wxga.lanroren.cn.device.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.lanroren.base.net.Reply;
import cn.lanroren.ble.SFBLE;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.device.PlayedBpMonitor;
import wxga.lanroren.cn.device.Records;

@RunWith(RobolectricTestRunner.class)
public class BPMeasureActivityTest {
	static final String MAC = "00:11:22:33:44:55";
	private Store store;
	private BluetoothAdapter adapter;
	/**
	 * Controller of the last screen built by measure, kept for the pause and resume in the
	 * reconnect test.
	 */
	private ActivityController<BPMeasureActivity> screen;

	@Before
	public void setUp() {
		store = Records.reset();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// Uninitialises the SFBLE instance obtained for the application before the screen
		// initialises it again.
		SFBLE.GetInstance(app, null).SFBLE_UnInit();
	}

	private BPMeasureActivity measure(String... frames) {
		// The interceptor answers the screen's connection to this address and plays the given
		// frames in order.
		shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(new PlayedBpMonitor(frames));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BPMeasureActivity.class);
		intent.putExtra("nickName", "1688BLPS血压计");
		intent.putExtra("standardName", "1688BLPS");
		intent.putExtra("Address", MAC);
		intent.putExtra("picName", "device_3.png");
		screen = Robolectric.buildActivity(BPMeasureActivity.class, intent);
		// setup runs create, start and resume, so the screen is already connecting when measure
		// returns.
		return screen.setup().get();
	}

	@Test
	public void theReadingIsSavedAndGraded() {
		// flags with pulse, SYS 140, DIA 82, MAP 100, pulse 72
		BPMeasureActivity a = measure("04 8C00 5200 6400 4800");
		Reply.until(a::isFinishing);
		JsonObject bp = Records.rows(store, "records", "SJLX", "2").get(0);
		// SBLX 74 is the device type stored for this monitor. PG4 3 is the grade the screen
		// returns for this reading.
		assertEquals("74", bp.get("SBLX").getAsString());
		assertEquals(140, bp.get("SYS").getAsInt());
		assertEquals(82, bp.get("DIA").getAsInt());
		assertEquals(72, bp.get("PR").getAsInt());
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("PG4", 0));
		assertEquals(a.getString(R.string.Save_Success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTimeStampedReadingKeepsItsPulse() {
		// flags with time stamp and pulse, SYS 140, DIA 82, MAP 100, 2026-12-17 08:30:00, pulse 72
		BPMeasureActivity a = measure("06 8C00 5200 6400 EA07 0C 11 08 1E 00 4800");
		Reply.until(a::isFinishing);
		// The time stamp sits between the pressure values and the pulse, yet the pulse still lands
		// in PR.
		assertEquals(72, Records.rows(store, "records", "SJLX", "2").get(0).get("PR").getAsInt());
	}

	@Test
	public void anUnreadableReadingIsNotSaved() throws Exception {
		BPMeasureActivity a = measure("04 FF00 5200 6400 4800", "04 8C00 5200 6400 4800");
		// Waits until the status line shows the disconnected text that the unreadable first frame
		// leads to.
		Reply.until(() -> a.getString(R.string.Device_DisConnect).contentEquals(
				((android.widget.TextView) a.findViewById(R.id.txtStateInfo)).getText()));
		// The real-time pause lets a save still running on another thread reach the store. Without
		// it, the empty check could pass too early.
		Thread.sleep(300);
		assertTrue(Records.rows(store, "records", "SJLX", "2").isEmpty());

		// back on the screen it connects again, and the monitor's next, valid reading is saved
		screen.pause().resume();
		// After the pause and resume the screen reconnects, and the interceptor plays the second,
		// readable frame, which is saved.
		Reply.until(a::isFinishing);
		assertEquals(140, Records.rows(store, "records", "SJLX", "2").get(0).get("SYS").getAsInt());
	}
}
