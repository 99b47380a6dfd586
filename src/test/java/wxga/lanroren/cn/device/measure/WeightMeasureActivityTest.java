/*
 * Runs the body-composition measure screen against two scale interceptors and checks the saved
 * records and assessments. setUp fills the store with a height record and a waist-and-hip record
 * and sets the member's sex and birth day in preferences. It also enables LE and hands the binders
 * of both scale libraries' services to bindService. measure then builds the screen and pumps the
 * main looper until it finishes and reports success.
 */
package wxga.lanroren.cn.device.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.lanroren.ble.SFBLE;

import com.google.gson.JsonObject;
import com.landatia.sdk.ble.BleService;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.Store;
import wxga.lanroren.cn.device.BodyMimiTest;
import wxga.lanroren.cn.device.Records;
import wxga.lanroren.cn.device.RyFitTest;

@RunWith(RobolectricTestRunner.class)
public class WeightMeasureActivityTest {
	private Store store;
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		store = Records.reset();
		// The height of 170 is the one the first test expects back on the saved basic row.
		Records.add(store, "6", "1", "2018-05-01 08:00:00", "HEI", 170);
		Records.add(store, "8", "1", "2018-05-01 08:00:00", "WAI", 80, "HIP", 95);
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the preferences synchronously, so they are in place before the screen
		// reads them.
		app.getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).edit()
				.putInt("khxb", 1).putString("birthDay", "1990-01-01").commit();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// As in the pressure test, the SFBLE instance is uninitialised before the screen starts
		// it.
		SFBLE.GetInstance(app, null).SFBLE_UnInit();
		// Android would create the SDKs' bound services; here the test hands their binders over
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothService.class),
				new ComponentName(app, BluetoothService.class), Robolectric.setupService(BluetoothService.class).onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
				new ComponentName(app, BleService.class), Robolectric.setupService(BleService.class).onBind(null));
	}

	private WeightMeasureActivity measure(String standardName, String mac, ShadowBluetoothDevice.BluetoothGattConnectionInterceptor scale)
			throws InterruptedException {
		// The interceptor answers connections to this address with the given scale's data.
		shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(scale);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightMeasureActivity.class);
		intent.putExtra("nickName", "体质秤");
		intent.putExtra("standardName", standardName);
		intent.putExtra("Address", mac);
		intent.putExtra("picName", "device_1.png");
		WeightMeasureActivity a = Robolectric.buildActivity(WeightMeasureActivity.class, intent).setup().get();
		// the SDKs connect after a delay: the main looper's clock moves on while the service answers
		for (long end = System.currentTimeMillis() + 10000; !a.isFinishing(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Every successful run must end with IsRefresh in the result and the save toast, so both
		// are checked here once for both tests.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("IsRefresh", false));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		return a;
	}

	@Test
	public void bodyMiniMeasurementIsSavedAndAssessed() throws Exception {
		measure("BodyMini", "D8:10:20:30:40:50", new BodyMimiTest.Scale());
		// Rows are found by the scale's device type, 75 for this scale and 56 for the second.
		JsonObject basic = Records.rows(store, "records", "SBLX", "75").get(0);
		assertEquals("6", basic.get("SJLX").getAsString());
		assertEquals(170, basic.get("HEI").getAsDouble(), 0);
		assertEquals(65.4, basic.get("WEI").getAsDouble(), 1e-3);
		JsonObject body = Records.rows(store, "records", "SJLX", "7").get(0);
		assertEquals(22.1, body.get("BMI").getAsDouble(), 1e-3);
		assertEquals(28.3, body.get("SLM").getAsDouble(), 1e-3);
		assertEquals(83, body.get("SCORE").getAsInt());
		// The assessments are filed under the logged-in member. This scale produces two of them,
		// and the first is graded 2.
		List<JsonObject> assessed = Records.rows(store, "assessments", "login", "zhangwei");
		assertEquals(2, assessed.size());
		assertEquals(2, assessed.get(0).get("PGJG").getAsInt());
	}

	@Test
	public void ryFitMeasurementIsSavedAndAssessed() throws Exception {
		measure("RaldeNex_RyFit", "C4:10:20:30:40:50", new RyFitTest.Scale());
		List<JsonObject> saved = Records.rows(store, "records", "SBLX", "56");
		// The second scale saves two rows under its device type.
		assertEquals(2, saved.size());
		JsonObject body = Records.rows(store, "records", "SJLX", "7").get(0);
		assertEquals(65.0, body.get("WEI").getAsDouble(), 1e-9);
		assertEquals(14.63, body.get("BFM").getAsDouble(), 1e-9);
		assertEquals(0.03, body.get("BONE").getAsDouble(), 1e-9);
		assertEquals(28, body.get("AMB").getAsInt());
		// There are two assessments in all, split between categories 1 and 2 in any proportion.
		assertEquals(2, Records.rows(store, "assessments", "PGLB", "2").size() + Records.rows(store, "assessments", "PGLB", "1").size());
	}
}
