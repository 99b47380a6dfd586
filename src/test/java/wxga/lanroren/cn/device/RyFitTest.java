/*
 * Runs the RyFit and RaldeNex scale classes through the vendor library's BluetoothService against
 * a played scale. scaleInReach binds the real service as Android would, enables the adapter and
 * makes Scale the connection interceptor for one device. Each test creates the wrapper, idles the
 * looper so the binding completes, asks for scale data, and then idles three simulated seconds. In
 * that time the connection, the command-and-answer exchange and both measurement frames play out.
 * App records what the wrapper reports, and scale.written records the commands the scale received.
 */
package wxga.lanroren.cn.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

@RunWith(RobolectricTestRunner.class)
public class RyFitTest {
	/**
	 * Both tests connect to this address, which is the only device the interceptor is installed
	 * on.
	 */
	static final String MAC = "C4:10:20:30:40:50";

	/** A RyFit scale: answers guest mode and user selection, then sends one measurement in two D0 frames. */
	public static class Scale extends PlayedDevice {
		/**
		 * Every reply of the scale goes out on this characteristic.
		 */
		final BluetoothGattCharacteristic notify;

		public Scale() {
			super(BluetoothService.SERVICE_UUID);
			notify = add(BluetoothService.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			add(BluetoothService.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
		}

		/**
		 * As soon as the app enables notifications, the scale speaks first, without any command.
		 */
		@Override
		void afterNotificationsOn() {
			send(notify, "FB F8");
		}

		/**
		 * Replies depend on the exact write. Any C0 command is answered, whatever sex or height
		 * the card carries. The acknowledgement of the second frame, FAD00202, gets no answer,
		 * which ends the exchange.
		 */
		@Override
		void answer(UUID characteristic, String hex) {
			if (hex.equals("E1")) {
				send(notify, "FB E1 00");
			} else if (hex.startsWith("C0")) {
				send(notify, "FB C0 00");
				// time 0x2A000000 s after 2000-01-01, 65.0 kg, fat 22.5 %, water 55.0 %
				send(notify, "D0 02 01 00 00 00 00 2A 02 8A 00 E1 02 26");
			} else if (hex.equals("FAD00201")) {
				// muscle 50.0, bone 3.0, BMR 1400, subcutaneous fat 18.0 %, visceral fat 8, body age 28
				send(notify, "D0 02 02 00 01 F4 00 1E 05 78 00 B4 08 1C");
			}
		}
	}

	/**
	 * Fields stay null or false until the matching callback fires, so the assertions can tell a
	 * missing callback from a zero value.
	 */
	static class App implements cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack {
		boolean connected;
		Integer guestMode, selected;
		SFBLEHabitusScaleEntity.ScalesInfo data;

		public void onSelectUserScale(int iRC) {
			selected = iRC;
		}

		public void onPureGuestMode(int mValue) {
			guestMode = mValue;
		}

		public void onConnectSuccess() {
			connected = true;
		}

		public void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo mScalesInfo) {
			data = mScalesInfo;
		}

		public void onDisconnected() {
			connected = false;
		}
	}

	/** The scale in reach, with the library's service bound as Android would: the scale. */
	private static Scale scaleInReach() {
		Application app = RuntimeEnvironment.getApplication();
		// Registering the service's binder makes the wrapper's bindService call receive this
		// instance; without it the library would never be bound.
		BluetoothService service = Robolectric.setupService(BluetoothService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		Scale scale = new Scale();
		// Only connections to this one remote device are caught by the played scale.
		shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(scale);
		return scale;
	}

	/** A user of 170 cm and 30 years. */
	private static SFBLEHabitusScaleEntity.UserInfo user(int sex) {
		// UserInfo is an inner class, so it is created through the entity singleton.
		SFBLEHabitusScaleEntity.UserInfo user = SFBLEHabitusScaleEntity.getInstance().new UserInfo();
		user.setdHeight(170);
		user.setiAge(30);
		user.setiSex(sex);
		return user;
	}

	@Test
	public void guestModeUserSelectionAndOneMeasurement() {
		Scale scale = scaleInReach();
		App callback = new App();
		RyFit ryFit = new RyFit(RuntimeEnvironment.getApplication(), callback);
		// Lets the service binding finish before GetScaleData needs it.
		shadowOf(Looper.getMainLooper()).idle();
		ryFit.GetScaleData(MAC, user(1));
		// Three simulated seconds run every posted reply, including the two measurement frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(true, callback.connected);
		assertEquals(Integer.valueOf(0), callback.guestMode);
		assertEquals(Integer.valueOf(0), callback.selected);
		// guest mode, card 09 with height (170 - 100) / 0.5 = 140, age 30, sex 1, then both frames acknowledged
		assertEquals(Arrays.asList("E1", "C0098C1E01", "FAD00201", "FAD00202"), scale.written);
		SFBLEHabitusScaleEntity.ScalesInfo data = callback.data;
		assertNotNull(data);
		assertEquals(56, data.getSBLX());
		assertEquals(65.0, data.getWEI(), 1e-9);
		assertEquals(22.5, data.getBMI(), 1e-9); // 65 / 1.7² = 22.49, one decimal
		// The fat percentage is reported as a fraction: 22.5 % becomes 0.225.
		assertEquals(0.225, data.getPBF(), 1e-9);
		assertEquals(14.625, data.getBFM(), 1e-9); // 22.5 % of 65
		assertEquals(35.75, data.getTBW(), 1e-9); // 55 % of 65
		assertEquals(1400, data.getBMR(), 1e-9);
		assertEquals(3.0, data.getBONE(), 1e-9);
		assertEquals(8, data.getVL(), 1e-9);
		assertEquals(28, data.getAMB(), 1e-9);
		// The fat-free mass is the weight less the fat mass: 65 − 14.625 = 50.375.
		assertEquals(50.375, data.getFFM(), 1e-9);
	}

	@Test
	public void raldeNexSendsTheUsersSexInGuestMode() {
		Scale scale = scaleInReach();
		RaldeNex raldeNex = new RaldeNex(RuntimeEnvironment.getApplication(), new App());
		shadowOf(Looper.getMainLooper()).idle();
		raldeNex.GetScaleData(MAC, user(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// card 09, height 140, age 30, sex 0
		assertEquals("C0098C1E00", scale.written.get(1));
	}
}
