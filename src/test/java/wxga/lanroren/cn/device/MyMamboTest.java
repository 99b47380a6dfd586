package wxga.lanroren.cn.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.protocol.sync.ConnectionManager;
import com.calrovia.ble.sync.BleUuids;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

@RunWith(RobolectricTestRunner.class)
public class MyMamboTest {
	static final String MAC = "D0:11:22:33:44:55";
	// today so far at utc 1600000000 (2020-09-13 12:26:40 UTC): 8000 walk and 1000 run steps, 45 min,
	// 400.0 kcal, 5000 m; and an hour before that: 100 steps, 1 min, 0.5 kcal, 70 m
	static final String DAILY = "51" + "01" + "5F5E1000" + "001F40" + "0003E8" + "002D" + "0FA0" + "1388";
	static final String HOURLY = "57" + "01" + "5F5E01F0" + "000064" + "000000" + "0001" + "0005" + "0046";

	/**
	 * An A5 band: once its notifications are on it asks to log on; each confirm of the app is
	 * answered with the next packet of measured data (daily, then hourly); dropLink ends the
	 * connection from the band's side.
	 */
	static class Band extends PlayedDevice {
		final BluetoothGattCharacteristic notify;
		final ConnectionManager framer = new ConnectionManager(MAC, null);
		final String[] data;
		int sent, connections;
		BluetoothGatt gatt;

		Band(String... data) {
			super(BleUuids.PEDOMETER_SERVICE_UUID_A5);
			this.data = data;
			notify = add(UUID.fromString("0000a501-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			add(BleUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
		}

		void sendPacket(String serial, String body) {
			byte[] frames = framer.buildPacket(serial, bytes(body), "AA01");
			for (int i = 0; i < frames.length; i += 20) {
				send(notify, hex(java.util.Arrays.copyOfRange(frames, i, Math.min(frames.length, i + 20))));
			}
		}

		@Override
		public void onNewGattConnection(BluetoothGatt g) {
			connections++;
			gatt = g;
			super.onNewGattConnection(g);
		}

		void dropLink() {
			shadowOf(gatt).notifyDisconnection(MAC);
		}

		@Override
		void afterNotificationsOn() {
			sendPacket("0001", "80");
		}

		@Override
		void answer(UUID characteristic, String hex) {
			if (sent < data.length) {
				sendPacket(String.format("%04X", sent + 2), data[sent++]);
			}
		}
	}

	static class Bracelet implements ISFBLEBraceletDataCallback {
		boolean connected, disconnected;
		List<SFBLEBraceletEntity.SportInfo> sport;

		public void onDiscoverServices(boolean b) {
		}

		public void onConnectSuccess() {
			connected = true;
		}

		public void onDisconnected() {
			disconnected = true;
		}

		public void onBindBracelet(boolean b) {
		}

		public void onSetBraceletParam(boolean b) {
		}

		public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo i) {
		}

		public void onGetHeartRateData(int h) {
		}

		public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> s) {
			sport = s;
		}

		public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> s) {
		}

		public void onGetAllData(JSONObject o) {
		}

		public void onGetSetpData(SFBLEBraceletEntity.SportInfo s) {
		}
	}

	Application app;
	BluetoothAdapter adapter;
	TimeZone zone = TimeZone.getDefault();

	@After
	public void stopService() {
		// the SDK's manager lives on from test to test, as it does in the app
		LsBleManager.getInstance().stopDataReceiveService();
		LsBleManager.getInstance().stopSearch();
		TimeZone.setDefault(zone);
	}

	@Before
	public void bluetoothOn() {
		// MyMambo splits the records into days in the default time zone
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	/** Flags, the A5 and WeChat services in the 16-bit service list (an A5 band), and the name "Mambo". */
	static byte[] advert() {
		return PlayedDevice.bytes("020106 050300A5E7FE 06094D616D626F");
	}

	void advertise(String mac) {
		for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
			cb.onLeScan(adapter.getRemoteDevice(mac), -60, advert());
		}
	}

	static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	@Test
	public void bandSyncsDailyAndHourlyDataToTheBracelet() throws Exception {
		final Band band = new Band(DAILY, HOURLY);
		shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(band);
		final Bracelet bracelet = new Bracelet();
		MyMambo mambo = new MyMambo(app, bracelet);

		mambo.GetSportData(MAC.toLowerCase());
		advertise(MAC);
		until(() -> bracelet.sport != null);

		assertTrue(bracelet.connected);
		// the logon is answered, then each data packet is confirmed with its command and 01
		assertEquals(3, band.written.size());
		assertTrue(band.written.get(1), band.written.get(1).contains("AA015101"));
		assertTrue(band.written.get(2), band.written.get(2).contains("AA015701"));
		assertNotNull(bracelet.sport);
		assertEquals(1, bracelet.sport.size());
		SFBLEBraceletEntity.SportInfo day = bracelet.sport.get(0);
		// the day's totals are the latest record's; the interval between the records is one entry
		assertEquals(8000, day.getiSJBS());
		assertEquals(5000, day.getiBXJL());
		// the day's intervals: up to the hourly record, then from it to the latest
		assertEquals("100,7900,", day.getAiSJBS());
		// the totals of the latest record are kept for the next sync
		assertEquals("8000,1000,45,400.0,5000,1600000000",
				app.getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE).getString("myMamboData", null));
		assertFalse(bracelet.disconnected);
	}

	@Test
	public void aDroppedLinkEndsInDisconnectedAndStopsTheService() throws Exception {
		final Band band = new Band(DAILY);
		shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(band);
		final Bracelet bracelet = new Bracelet();
		MyMambo mambo = new MyMambo(app, bracelet);
		mambo.GetSportData(MAC);
		advertise(MAC);
		until(() -> bracelet.connected && band.written.size() == 2);
		assertTrue(bracelet.connected);

		band.dropLink();
		until(() -> bracelet.disconnected);

		assertTrue(bracelet.disconnected);
		// the service let the band go: a new sync connects it afresh
		mambo.GetSportData(MAC);
		advertise(MAC);
		until(() -> band.connections == 2);
		assertEquals(2, band.connections);
	}

	@Test
	public void noBandWithTheSavedAddressIsNeverConnected() throws Exception {
		Band other = new Band(DAILY);
		shadowOf(adapter.getRemoteDevice("D0:99:99:99:99:99")).setGattConnectionInterceptor(other);
		final Bracelet bracelet = new Bracelet();
		MyMambo mambo = new MyMambo(app, bracelet);

		mambo.GetSportData(MAC);
		advertise("D0:99:99:99:99:99");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

		assertFalse(bracelet.connected);
		assertTrue(other.written.isEmpty());
		assertNull(bracelet.sport);
		// the search goes on for the saved band
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
