/*
 * Plays a BodyMini scale over shadow GATT and runs BodyMimi.GetScaleData for one user. The scale
 * answers each command write by setting the value of its result characteristic, and the SDK reads
 * that value back. The SDK's BleService is created by Robolectric, and its binder is registered so
 * that binding reaches it. The test checks the first three writes and the ScalesInfo worked out
 * from the weight and result frames.
 */
package wxga.lanroren.cn.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.landatia.sdk.ble.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

@RunWith(RobolectricTestRunner.class)
public class BodyMimiTest {
	static final String MAC = "D8:10:20:30:40:50";

	/** A BodyMini scale: takes the user record, then serves the weight frame, then the result frame. */
	public static class Scale extends PlayedDevice {
		/**
		 * The single read/write characteristic whose value changes after each command, so each
		 * read returns the reply to the last write.
		 */
		final BluetoothGattCharacteristic result;

		public Scale() {
			super(UUID.fromString(GattAttributes.BLE_NEW_SCALE_SERVICE_UUID));
			int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
			result = add(UUID.fromString(GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID), rw);
			add(UUID.fromString(GattAttributes.BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID), rw);
		}

		@Override
		void answer(UUID characteristic, String hex) {
			// The command byte after BC01 picks the reply: 81 (user record) gets the weight frame,
			// 82 the result frame and 83 a short closing frame.
			if (hex.startsWith("BC0181")) {
				result.setValue(bytes("BC 01 02 03 00 00 41 26")); // 0 × 100 + 65 + 38/100 kg
			} else if (hex.startsWith("BC0182")) {
				result.setValue(resultFrame());
			} else if (hex.startsWith("BC0183")) {
				result.setValue(bytes("BC 01 00 00"));
			}
		}

		/** 61 items of sign, hundreds, units, hundredths from byte 4. */
		static byte[] resultFrame() {
			// Four header bytes plus 61 items of 4 bytes make 248 bytes; item i starts at byte 4 +
			// 4i, so item 3 fills bytes 16 to 19.
			byte[] f = new byte[4 + 61 * 4];
			f[0] = (byte) 0xBC;
			f[1] = 0x01;
			f[2] = 0x03;
			item(f, 3, 0, 0, 28, 30); // skeletal muscle 28.3
			item(f, 9, 0, 0, 3, 20); // bone 3.2
			item(f, 12, 0, 0, 38, 0); // water 38.0
			item(f, 15, 0, 0, 12, 50); // fat 12.5
			item(f, 18, 0, 0, 20, 50); // fat percentage 20.5
			item(f, 19, 0, 0, 10, 0);
			item(f, 20, 0, 0, 20, 0);
			item(f, 24, 0, 0, 7, 0); // visceral fat
			item(f, 25, 0, 0, 22, 10); // BMI 22.1
			// 14 hundreds + 50 units gives 1450.
			item(f, 28, 0, 14, 50, 0); // BMR 1450
			// Sign byte 1 makes the value negative: −(2 + 50/100) = −2.5.
			item(f, 40, 1, 0, 2, 50); // skeletal muscle rating -2.5
			item(f, 60, 0, 0, 82, 60); // score 82.6
			return f;
		}

		static void item(byte[] f, int i, int sign, int h, int m, int l) {
			f[4 + i * 4] = (byte) sign;
			f[5 + i * 4] = (byte) h;
			f[6 + i * 4] = (byte) m;
			f[7 + i * 4] = (byte) l;
		}
	}

	@Test
	public void userRecordWeightAndResultFrames() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is built by Robolectric, and its binder is registered for its component so
		// that BodyMimi's bindService connects to this instance.
		BleService service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		Scale scale = new Scale();
		// Any GATT connection to MAC is served by the played scale.
		shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(scale);

		RyFitTest.App callback = new RyFitTest.App();
		BodyMimi bodyMimi = new BodyMimi(app, callback);
		SFBLEHabitusScaleEntity.UserInfo user = SFBLEHabitusScaleEntity.getInstance().new UserInfo();
		user.setdHeight(172.5);
		user.setiAge(30);
		user.setiSex(1);
		bodyMimi.GetScaleData(MAC, user);
		// Three seconds of looper time are enough for the connect, all three writes and their
		// reads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertTrue(callback.connected);
		// user record: sex 1 → 0x31, age 30, height 172.5 rounded to 173; then the two acknowledgements
		assertEquals(Arrays.asList("BC018103311EADD4C6C8D4", "BC018200D4C6C8D4", "BC018300D4C6C8D4"),
				scale.written.subList(0, 3));
		SFBLEHabitusScaleEntity.ScalesInfo data = callback.data;
		assertNotNull(data);
		assertEquals(75, data.getSBLX());
		assertEquals(65.4, data.getWEI(), 1e-3); // 65.38 rounded to one decimal
		assertEquals(12.5, data.getBFM(), 1e-3);
		// A percentage item is reported as a fraction: 20.5 becomes 0.205.
		assertEquals(0.205, data.getPBF(), 1e-3);
		assertEquals(28.3, data.getSLM(), 1e-3);
		// Water and bone are reported as fractions of the rounded weight, 38.0 and 3.2 out of
		// 65.4.
		assertEquals(38.0 / 65.4, data.getPBW(), 1e-3);
		assertEquals(3.2 / 65.4, data.getBONE(), 1e-3);
		assertEquals(7, data.getVL(), 1e-3);
		assertEquals(22.1, data.getBMI(), 1e-3);
		assertEquals(1450, data.getBMR(), 1e-3);
		assertEquals(13.08, data.getBFM_H(), 1e-3); // 20 % of 65.4
		assertEquals(-2.5, data.getSLM_STA(), 1e-3);
		// The score of 82.6 is rounded to 83.
		assertEquals(83, data.getSCORE());
		// 65.4 − 12.5 = 52.9, the weight less the fat mass.
		assertEquals(52.9, data.getFFM(), 1e-3);
	}
}
