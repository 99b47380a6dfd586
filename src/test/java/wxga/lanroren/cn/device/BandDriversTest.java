/*
 * End-to-end tests of the FITBAND and HW382H band drivers over Robolectric's shadow Bluetooth.
 * Each test scripts a band as a PlayedDevice that answers the driver's writes with notifications.
 * sync routes the GATT connection for MAC to that band, connects SFBLE, sets the user parameters
 * and asks for sport data. It then runs the main looper until the callback stores the result in
 * `days`. The `sex` field is shared between a test and sync, so the parameters sent to the driver
 * match the band's own profile.
 */
package wxga.lanroren.cn.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

/** The FITBAND and HW382H drivers read a band's stored activity into one SportInfo per day. */
@RunWith(RobolectricTestRunner.class)
public class BandDriversTest {
	/**
	 * The address that sync intercepts and connects to; the HW382H profile frame sends the same
	 * six bytes as the band's MAC.
	 */
	static final String MAC = "E0:11:22:33:44:55";
	/**
	 * The SFBLE instance, uninitialized and initialized again around each test.
	 */
	private SFBLE ble;
	private BluetoothAdapter adapter;
	/**
	 * Stays null until onGetSportData delivers the driver's days; sync polls it to know the
	 * transfer has ended.
	 */
	private List<SFBLEBraceletEntity.SportInfo> days;
	/**
	 * Passed to BraceletParam in sync; the woman test sets it to 2 together with the band's own
	 * sex byte.
	 */
	private int sex = 1;

	/** A FitBand: a serial port over BLE that answers AT commands; it holds one packet of 5-minute records. */
	static class FitBand extends PlayedDevice {
		/**
		 * The notify characteristic carries every reply; records is the single 120-byte packet
		 * sent for the first data request.
		 */
		final BluetoothGattCharacteristic notify;
		final byte[] records;

		FitBand(byte[] records) {
			super(UUID.fromString(GattAttributes.FITBAND_UART_SERVICE));
			add(UUID.fromString(GattAttributes.FITBAND_WRITE_character), BluetoothGattCharacteristic.PROPERTY_WRITE);
			notify = add(UUID.fromString(GattAttributes.FITBAND_NOTIFY_character), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			this.records = records;
		}

		/** Text in notifications of at most 20 bytes. */
		void say(String text) {
			// ASCII text is split into 20-byte notifications; the 23-byte header
			// "AT+DATA:0,0,0,0,1,120\r\n" goes out as 20 bytes and then 3.
			byte[] b = text.getBytes(StandardCharsets.US_ASCII);
			for (int i = 0; i < b.length; i += 20) send(notify, hex(java.util.Arrays.copyOfRange(b, i, Math.min(b.length, i + 20))));
		}

		@Override
		void answer(UUID characteristic, String hex) {
			// Each write is read as an ASCII AT command, and the command picks the reply.
			String command = new String(bytes(hex), StandardCharsets.US_ASCII);
			if (command.startsWith("AT+DT=")) {
				// The time command is echoed as "AT+DT:" followed by whatever came after the
				// six-character "AT+DT=".
				say("AT+DT:" + command.substring(6));
			} else if (command.equals("AT+DATA=0\r\n")) {
				// start flag, -, -, packet index, packet count, packet length; then the packet's 120 bytes
				say("AT+DATA:0,0,0,0,1,120\r\n");
				// The packet goes out as six 20-byte notifications, so records must hold at least
				// 120 bytes.
				for (int i = 0; i < 120; i += 20) send(notify, hex(java.util.Arrays.copyOfRange(records, i, i + 20)));
			} else if (command.startsWith("AT+DATA=")) {
				// Any later data request gets a header whose packet count and length are 0, and no
				// packet bytes follow it.
				say("AT+DATA:0,0,0,1,0,0\r\n");
			}
		}
	}

	/** An HW382H band: sends its profile, then on each acknowledgement its activity batch, then its end frame. */
	static class Hw382h extends PlayedDevice {
		/**
		 * acks counts the driver's writes; sex and steps are written into the frames so that a
		 * test can change them before syncing.
		 */
		final BluetoothGattCharacteristic notify;
		final int baseTime;
		int acks, sex = 1, steps = 50;

		Hw382h(int baseTime) {
			super(UUID.fromString(GattAttributes.HW_SERVICE));
			add(UUID.fromString(GattAttributes.HW_WRITE), BluetoothGattCharacteristic.PROPERTY_WRITE);
			notify = add(UUID.fromString(GattAttributes.HW_NOTIFY), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			this.baseTime = baseTime;
		}

		/** The frame with its byte sum appended. */
		void frame(int... body) {
			// The last byte adds up the body bytes and wraps modulo 256 through byte overflow; for
			// example frame(0x44, 3, 2) ends in 0x49.
			byte[] f = new byte[body.length + 1];
			for (int i = 0; i < body.length; i++) {
				f[i] = (byte) body[i];
				f[body.length] += f[i];
			}
			send(notify, hex(f));
		}

		/**
		 * The profile is sent as soon as notifications are on, without any write from the driver.
		 */
		@Override
		void afterNotificationsOn() {
			// sequence 1, profile: MAC, weight 70.0 kg, age 30, 175 cm, stride 70 cm, sex, target 10000 steps
			frame(0x11, 0xE0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x02, 0xBC, 30, 175, 70, sex, 0x00, 0x27, 0x10);
		}

		@Override
		void answer(UUID characteristic, String hex) {
			// The first write gets the three activity frames, the second gets the end frame, and
			// any later write is ignored.
			if (++acks == 1) {
				// The start time is split into four big-endian bytes.
				int t = baseTime;
				// logo 1: start time, then steps and tenths of kcal per minute (the 7th minute's kcal in logo 2)
				frame(0x24, 1, t >>> 24, (t >>> 16) & 0xFF, (t >>> 8) & 0xFF, t & 0xFF, 100, 40, 100, 40, 100, 40, 100, 40, 100, 40, 5, 2, 0);
				// In logo 2 the first byte is the 7th minute's kcal (0), then come the 8th
				// minute's steps and its 20 tenths of kcal. Steps above 127 test the unsigned
				// reading of the step byte.
				frame(0x34, 2, 0, steps, 20);
				frame(0x44, 3, 2);
			} else if (acks == 2) {
				frame(0x56, 0, 0, 0, 0);
			}
		}
	}

	/**
	 * Turns on the BLE feature and the adapter. The SFBLE instance left from an earlier test is
	 * then uninitialized before it is fetched again with a main-looper handler and initialized.
	 */
	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		SFBLE.GetInstance(app, null).SFBLE_UnInit();
		ble = SFBLE.GetInstance(app, new Handler(Looper.getMainLooper()));
		ble.SFBLE_Init();
	}

	@After
	public void tearDown() {
		ble.SFBLE_UnInit();
	}

	/**
	 * Runs one full transfer. The band takes over the GATT connection for MAC, the driver becomes
	 * SFBLE's GATT callback, and the looper is idled so the connection and discovery finish before
	 * the parameters and the data request are written.
	 */
	private SFBLEBraceletEntity.SportInfo sync(PlayedDevice band, ISFBLEBracelet driver) throws Exception {
		shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(band);
		ble.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) driver);
		ble.SFBLE_Connect(MAC);
		shadowOf(Looper.getMainLooper()).idle();
		SFBLEBraceletEntity.BraceletParam p = SFBLEBraceletEntity.getInstance().new BraceletParam();
		p.setiSex(sex);
		p.setiAge(30);
		p.setiHeight(175);
		p.setdWeight(70);
		p.setiStride(70);
		p.setiCurrentStepsTarget(10000);
		p.setsBraceletTime("240506083000");
		driver.SetBraceletParam(p);
		driver.GetSportData("");
		// Polls for up to 10 s of wall time. Each round advances the looper by 100 ms and sleeps
		// 10 ms so that work outside the looper can go on, and the loop stops once days is set.
		for (long end = System.currentTimeMillis() + 10000; days == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertNotNull("no sport data", days);
		// Each script covers one day, so exactly one SportInfo is expected and returned.
		assertEquals(1, days.size());
		return days.get(0);
	}

	/**
	 * Only the sport data callback is used; it stores the list that sync waits for.
	 */
	private final ISFBLEBraceletDataCallback app = new ISFBLEBraceletDataCallback() {
		public void onDiscoverServices(boolean bIsBind) { }
		public void onConnectSuccess() { }
		public void onDisconnected() { }
		public void onBindBracelet(boolean bIsBind) { }
		public void onSetBraceletParam(boolean bIsSuccess) { }
		public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo mBraceletInfo) { }
		public void onGetHeartRateData(int sHeartRate) { }
		public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> mSportInfos) { days = mSportInfos; }
		public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> mSleepInfos) { }
		public void onGetAllData(JSONObject mObject) { }
		public void onGetSetpData(SFBLEBraceletEntity.SportInfo mSportInfo) { }
	};

	/**
	 * Parses the text in the JVM's default time zone and returns whole Unix seconds, so results
	 * built from it depend on that zone.
	 */
	static long seconds(String localTime) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(localTime).getTime() / 1000;
	}

	@Test
	public void fitbandFiveMinuteRecords() throws Exception {
		// All 20 six-byte slots first get flag 0xC0 (top bits 3) and value 0xFFFF, which the
		// driver skips; the two kept records then overwrite slots 0 and 1.
		byte[] records = new byte[120];
		for (int i = 0; i < 20; i++) { // unused records: flag 3 with a value, skipped
			records[6 * i] = (byte) 0xC0;
			records[6 * i + 4] = records[6 * i + 5] = (byte) 0xFF;
		}
		// Record times are counted in seconds from the band's epoch. The two kept records are
		// stamped 5 minutes apart, with 550 and 40 steps.
		long epoch = seconds("2010-01-01 00:00:00");
		int[][] kept = {{(int) (seconds("2024-05-06 08:05:00") - epoch), 550}, {(int) (seconds("2024-05-06 08:10:00") - epoch), 40}};
		for (int r = 0; r < kept.length; r++) {
			int t = kept[r][0];
			// A record is a 4-byte big-endian time followed by a 2-byte big-endian step count.
			byte[] rec = {(byte) (t >>> 24), (byte) (t >>> 16), (byte) (t >>> 8), (byte) t, (byte) (kept[r][1] >>> 8), (byte) kept[r][1]};
			System.arraycopy(rec, 0, records, 6 * r, 6);
		}
		SFBLEBraceletEntity.SportInfo day = sync(new FitBand(records), new FITBAND(ble, app, new Handler(Looper.getMainLooper())));
		assertEquals("2024-05-06", day.getDtCLSJ());
		// 550 + 40 = 590 steps.
		assertEquals(590, day.getiSJBS());
		// 550 × 0.71 = 390.5, rounded to 391; 40 × 0.71 = 28.4, rounded to 28.
		assertEquals(391 + 28, day.getiBXJL()); // 0.71 m a step, rounded per record
		// A record is stamped at the end of its interval, so the record at minute 485 starts at
		// 480 (8 × 60) and the next one at 485.
		assertEquals("480,485,", day.getAiKSSJ());
		assertEquals("485,490,", day.getAiJSSJ());
		assertEquals("10,1,", day.getAiHDZT()); // 110 a minute: medium; 8 a minute: idle
		// The medium record counts its 5 minutes as active and effective, and the idle record
		// counts its 5 minutes as idle.
		assertEquals(5, day.getiHDSJ());
		assertEquals(5, day.getiYXSJ());
		assertEquals(5, day.getiKXSJ());
		assertEquals(1696, day.getDblBMR(), 1e-3);
	}

	@Test
	public void hw382hMinuteRecords() throws Exception {
		// the band's clock runs 8 hours ahead of UTC
		int base = (int) (seconds("2024-05-06 08:00:00") + 8 * 3600);
		SFBLEBraceletEntity.SportInfo day = sync(new Hw382h(base), new HW382H(ble, app));
		assertEquals("2024-05-06", day.getDtCLSJ());
		// The minutes hold 100 steps five times, then 5, then 0 (from the 0 byte closing logo 1),
		// then the step byte from logo 2.
		assertEquals("100,100,100,100,100,5,0,50,", day.getAiSJBS());
		assertEquals(555, day.getiSJBS());
		// 5 × 70 m = 350; 5 steps × 0.7 = 3.5, rounded to 4; 50 × 0.7 = 35.
		assertEquals(350 + 4 + 35, day.getiBXJL()); // steps × 70 cm, in metres rounded per minute
		// Eight one-minute entries follow on from the base time's minute of the day, 480.
		assertEquals("480,481,482,483,484,485,486,487,", day.getAiKSSJ());
		assertEquals("10,10,10,10,10,1,1,6,", day.getAiHDZT());
		// 5 × 40 + 2 + 0 + 20 = 222 tenths of kcal.
		assertEquals(22.2, day.getDblRLXH(), 1e-9);
		// The five 100-step minutes and the 50-step minute are active; the 5-step and 0-step
		// minutes are idle.
		assertEquals(6, day.getiHDSJ());
		assertEquals(2, day.getiKXSJ());
	}

	@Test
	public void hw382hBusyMinuteOfAWoman() throws Exception {
		Hw382h band = new Hw382h((int) (seconds("2024-05-06 08:00:00") + 8 * 3600));
		// Sets the band's profile sex and the parameter sex together, so the two agree.
		band.sex = sex = 2;
		// 150 read as a signed byte would be −106, so the total shows whether it is read as
		// unsigned.
		band.steps = 150; // a step byte above 127
		SFBLEBraceletEntity.SportInfo day = sync(band, new HW382H(ble, app));
		assertEquals("100,100,100,100,100,5,0,150,", day.getAiSJBS());
		// 5 × 100 + 5 + 0 + 150 = 655.
		assertEquals(655, day.getiSJBS());
		assertEquals(1501, day.getDblBMR(), 1e-3); // 672 + 315 − 141 + 655
	}
}
