/*
 * Runs the blood-glucose measure screens under Robolectric, from start to saved record. The first
 * test binds the Bluetooth LE service and opens the measure screen from the record list's glucose
 * entry. It then plays a meter through the shadow adapter and GATT connection and feeds it one
 * framed result. The other two tests fill the store with uploaded values and confirm a period in
 * the second screen's dialog. Each test ends by reading the store and the screen's result intent,
 * and closeSdk tears the Bluetooth and log state down around every test.
 */
package wxga.lanroren.cn.device.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.google.gson.JsonObject;
import com.lidroid.xutils.util.LogcatHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.lanroren.base.net.Reply;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.modules.record_data.RecordDataActivity;
import wxga.lanroren.cn.sys.Session;
import wxga.lanroren.cn.device.Records;

@RunWith(RobolectricTestRunner.class)
public class BGMeasureActivityTest {
	/**
	 * The device row is inserted under this address and the remote device is looked up under it
	 * too, so the device the screen finds in its scan is the bound one.
	 */
	private static final String MAC = "A4:C1:38:12:34:56";

	/** The meter's log copier runs once at a time: as leaving the screen does, stop the one an earlier test started. */
	@Before
	@After
	public void closeSdk() {
		// Running before and after each test means a test that fails midway still leaves no open
		// connection or running log copier for the next one.
		SN_MainHandler.getBlueToothInstance().close();
		LogcatHelper.getInstance(RuntimeEnvironment.getApplication()).stop();
		Records.clearDevices();
	}

	@Test
	public void theMetersReadingIsSaved() throws Exception {
		// Records.reset hands back the store that the saved rows are read from at the end.
		Store store = Records.reset();
		Application app = RuntimeEnvironment.getApplication();
		// Once granted on the shadow application, checks for READ_PHONE_STATE report it as
		// granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Declaring the LE feature and enabling the shadow adapter lets the screen pass its
		// Bluetooth checks and start scanning.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// bindService gets the binder of a service Robolectric has already created, because
		// binding here does not start the service by itself.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SN_BluetoothLeService.class),
				Robolectric.setupService(SN_BluetoothLeService.class).onBind(null));

		// the bound meter is measured from the record screen's glucose entry
		DataHelper.insertDeviceInfo(app, "SANNUO血糖仪", "Dortano", MAC, "device_5.png", "bg", "24-05-06");
		RecordDataActivity records = Robolectric.buildActivity(RecordDataActivity.class).setup().get();
		records.findViewById(R.id.tvBSDevice).performClick();
		// Resolving the component through the package manager compares the activity class it
		// names, not just the intent's class string.
		Intent intent = shadowOf(records).getNextStartedActivity();
		assertEquals(BGMeasureActivity.class.getName(), app.getPackageManager().getActivityInfo(intent.getComponent(), 0).name);
		// The measure screen is built from the very intent the record screen sent, extras
		// included.
		BGMeasureActivity a = Robolectric.buildActivity(BGMeasureActivity.class, intent).setup().get();

		// the meter advertises, is connected and offers FFE0 / FFE1
		BluetoothDevice meter = adapter.getRemoteDevice(MAC);
		shadowOf(meter).setName("Dortano BG");
		shadowOf(meter).setType(BluetoothDevice.DEVICE_TYPE_LE);
		// The screen registers its LE scan callback later, so the test waits for it before
		// reporting the meter.
		waitFor(() -> shadowOf(adapter).getSingleLeScanCallback() != null);
		// Reports the meter with a signal strength of -50 and an empty advertisement record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -50, new byte[0]);
		// A GATT client appears on the device once the screen has reacted to the scan result by
		// connecting.
		waitFor(() -> !shadowOf(meter).getBluetoothGatts().isEmpty());
		BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		// The characteristic can be read, written and notified. Allowing notification lets the
		// screen's subscribe call succeed, and the single zero byte gives reads a value before any
		// result arrives.
		BluetoothGattService wl1 = new BluetoothGattService(SN_BlueToothBleFactory.UUID_CONNECT_SERVICE_WL1,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(SN_BlueToothBleFactory.UUID_READ_CHARACTERISTIC_WL1,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		ffe1.setValue(new byte[] {0});
		wl1.addCharacteristic(ffe1);
		shadowGatt.addDiscoverableService(wl1);
		shadowGatt.allowCharacteristicNotification(ffe1);
		// The service is discoverable before the connection is reported, so discovery started from
		// the connection callback finds it.
		shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// the app asks for the current result ("SN" 06 00 04 04 ...)
		waitFor(() -> shadowGatt.getLatestWrittenBytes() != null && shadowGatt.getLatestWrittenBytes().length > 4
				&& shadowGatt.getLatestWrittenBytes()[4] == 0x04);

		// the meter's result: 2024-05-06 07:08:09, 6.5 mmol/L
		byte[] body = {0x10, 0x00, 0x04, 0x04, 24, 5, 6, 7, 8, 9, 0x00, 0x41, 0x00, 0x00, (byte) 0xFA, 0x01};
		// The frame is 'S', 'N', the 16 body bytes and one checksum byte, 19 bytes in all. Because
		// += on a byte narrows after every step, the checksum keeps the low eight bits of the sum.
		// Here the body bytes add up to 143 (0xFA counting as -6), which is stored as 0x8F.
		byte[] frame = new byte[body.length + 3];
		frame[0] = 'S';
		frame[1] = 'N';
		for (int i = 0; i < body.length; i++) {
			frame[i + 2] = body[i];
			frame[frame.length - 1] += body[i];
		}
		ffe1.setValue(frame);
		// The value is set first and the GATT callback is then called directly, just as a
		// notification from the meter would arrive.
		shadowGatt.getGattCallback().onCharacteristicChanged(gatt, ffe1);

		// Finishing is the screen's sign that the reading has been stored and the result set.
		waitFor(a::isFinishing);
		// SJLX 3 picks the glucose row. The checks below read its device type, its period field
		// CLXM and the value.
		JsonObject bg = Records.rows(store, "records", "SJLX", "3").get(0);
		assertEquals("65", bg.get("SBLX").getAsString());
		assertEquals("2", bg.get("CLXM").getAsString());
		assertEquals(6.5, bg.get("BS").getAsDouble(), 1e-9);
		// The screen hands the value back to its caller through the result intent, with IsRefresh
		// set.
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(6.5, result.getDoubleExtra("BG", 0), 1e-9);
		assertTrue(result.getBooleanExtra("IsRefresh", false));
	}

	@Test
	public void theMetersLatestServerValueIsSavedWithItsPeriod() {
		// Both dialog-based tests install DialogUtil.ActivityTracker before building the screen;
		// the first test, which opens no dialog, does not.
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		Store store = Records.reset();
		// the G-999G uploads its readings to the service itself (device type 82)
		Records.add(store, "3", "1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "BS", 7.2);
		Records.rows(store, "records", "SJLX", "3").get(0).addProperty("SBLX", "82");
		// The extras name the meter and its picture, and HASDataActivity is false here. The third
		// test sends neither standardName nor Address.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BGKXMeasureActivity.class);
		intent.putExtra("nickName", "G-999G血糖仪");
		intent.putExtra("standardName", "G-999G");
		intent.putExtra("Address", "2018051234");
		intent.putExtra("picName", "device_6.png");
		intent.putExtra("HASDataActivity", false);
		BGKXMeasureActivity a = Robolectric.buildActivity(BGKXMeasureActivity.class, intent).setup().get();
		// btnOK1 makes the screen look for the meter's stored value. When it finds one, it opens
		// the period dialog that the test waits for.
		a.findViewById(R.id.btnOK1).performClick();
		Reply.until(() -> Session.dialog(a) != null);
		// the period: fasting
		((WheelView) Session.dialog(a).findViewById(R.id.wheelString)).setCurrentItem(1);
		// Item 1 of the wheel is what ends up saved as CLXM 2, as the lookup below shows.
		Session.dialog(a).findViewById(R.id.btnOK).performClick();

		Reply.until(a::isFinishing);
		// The row found by CLXM 2 still carries device type 82 and the 7.2 value, and the same
		// value comes back in the result intent.
		JsonObject saved = Records.rows(store, "records", "CLXM", "2").get(0);
		assertEquals("82", saved.get("SBLX").getAsString());
		assertEquals(7.2, saved.get("BS").getAsDouble(), 1e-9);
		assertEquals(7.2, shadowOf(a).getResultIntent().getDoubleExtra("BG", 0), 1e-9);
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("IsRefresh", false));
	}

	@Test
	public void theNewestServerValueIsTakenAndNoneAsksForAMeasurement() {
		Robolectric.setupContentProvider(DialogUtil.ActivityTracker.class);
		Store store = Records.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BGKXMeasureActivity.class);
		intent.putExtra("nickName", "G-999G血糖仪");
		intent.putExtra("picName", "device_6.png");
		// The screen is built before any value exists, so the lookup happens only on the button
		// press.
		BGKXMeasureActivity a = Robolectric.buildActivity(BGKXMeasureActivity.class, intent).setup().get();
		// only a value of another meter
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// A value without device type 82 does not count, so the first press only shows the toast
		// asking for a measurement.
		Records.add(store, "3", "1", today + " 00:05:00", "BS", 7.0);
		a.findViewById(R.id.btnOK1).performClick();
		Reply.until(() -> "请按操作，完成测量".equals(ShadowToast.getTextOfLatestToast()));

		// the newest random value, and an older fasting one, both uploaded by the meter
		Records.add(store, "3", "1", today + " 12:30:00", "BS", 6.1, "SBLX", 82);
		// Both values are uploaded: the later 6.1 with period 1 and the earlier 5.4 with period 2.
		// The dialog is confirmed unchanged and 6.1 comes back, so the newest time wins whatever
		// its period.
		Records.add(store, "3", "2", today + " 00:10:00", "BS", 5.4, "SBLX", 82);
		a.findViewById(R.id.btnOK1).performClick();
		Reply.until(() -> Session.dialog(a) != null);
		Session.dialog(a).findViewById(R.id.btnOK).performClick();
		Reply.until(a::isFinishing);
		assertEquals(6.1, shadowOf(a).getResultIntent().getDoubleExtra("BG", 0), 1e-9);
	}

	/**
	 * Polls done until it holds, for at most ten seconds of wall time. Each round advances the
	 * paused main looper's clock by 100 ms, which runs its due tasks, then sleeps 20 ms so work on
	 * other threads can go on. A condition that stays false ends in AssertionError, and so does an
	 * interrupt.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
