/*
 * Runs the measuring screen against a BP06D2 blood-pressure monitor on a classic Bluetooth RFCOMM
 * socket. The test enables the adapter, creates a bonded, named remote device and starts the
 * screen. It then broadcasts ACTION_FOUND so the app connects, and waits until the app's client
 * has a socket. play then runs the monitor on a background thread through the shadow socket's
 * streams: it reads two 8-byte commands, acknowledges each, and sends a reading split in two. The
 * test checks the finished screen text, the stored record and the grade returned in the result.
 */
package wxga.lanroren.cn.device.maibobo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.lanroren.base.net.Reply;
import cn.lanroren.bluetooth.BluetoothClient;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;

import standin.Store;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.device.Records;

@RunWith(RobolectricTestRunner.class)
public class Measure_9804_ActivityTest {

	/** The BP06D2 on its RFCOMM socket: acknowledges the start and second commands, then sends its reading in two parts. */
	static void play(BluetoothSocket socket) {
		// The sink yields the bytes the app writes, and the feeder supplies the bytes the app
		// reads.
		final InputStream commands = shadowOf(socket).getOutputStreamSink();
		final OutputStream replies = shadowOf(socket).getInputStreamFeeder();
		Thread device = new Thread(() -> {
			try {
				byte[] command = new byte[8];
				for (int step = 1; step <= 2; step++) {
					// A read may return fewer than 8 bytes, so it is repeated until a whole
					// command has arrived.
					for (int n = 0; n < 8; ) n += commands.read(command, n, 8 - n);
					// type as commanded, 00 = success, checksum XOR of bytes 2..6
					replies.write(new byte[] {(byte) 0xAA, (byte) 0x80, 0x02, 0x03, 0x01, command[5], 0x00, (byte) (0x02 ^ 0x03 ^ 0x01 ^ command[5])});
					replies.flush();
				}
				// A pause before the reading, as a measuring device would take.
				Thread.sleep(500);
				// type 06: SYS 0x00 + 0x8C = 140, DIA 0x00 + 0x52 = 82, pulse 0x00 + 0x48 = 72
				byte[] frame = {(byte) 0xAA, (byte) 0x80, 0x02, 0x0F, 0x01, 0x06, 0, 0, 0, 0, 0, 0, 0, 0x00, (byte) 0x8C, 0x00, 0x52, 0x00, 0x48, 0};
				// frame[19] starts at 0 and ends as the XOR of bytes 2 through 18.
				for (int i = 2; i <= 18; i++) frame[19] ^= frame[i];
				// in two parts, a few of the app's 50 ms polls apart
				replies.write(frame, 0, 10);
				replies.flush();
				Thread.sleep(200);
				replies.write(frame, 10, 10);
				replies.flush();
				// Keeps the thread alive while the app finishes; once the app closes the socket,
				// any exception just ends the thread.
				Thread.sleep(3000);
			} catch (Exception ignored) {
				// the app closed the socket
			}
		});
		// As a daemon, the thread cannot keep the test JVM running.
		device.setDaemon(true);
		device.start();
	}

	@Test
	public void theReadingIsShownSavedAndGraded() {
		Store store = Records.reset();
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice monitor = adapter.getRemoteDevice("00:0B:24:30:40:50");
		// The name is the same value the intent passes as standardName.
		shadowOf(monitor).setName("BP06D21605040024");
		// Bonded, so the monitor counts as already paired.
		shadowOf(monitor).setBondState(BluetoothDevice.BOND_BONDED);

		Intent intent = new Intent(app, Measure_9804_Activity.class);
		intent.putExtra("nickName", "BP06D2血压计");
		intent.putExtra("standardName", "BP06D21605040024");
		intent.putExtra("Address", monitor.getAddress());
		intent.putExtra("picName", "device_4.png");
		Measure_9804_Activity a = Robolectric.buildActivity(Measure_9804_Activity.class, intent).setup().get();
		// discovery finds the paired monitor
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, monitor));
		// The app keeps its client in a private field, so it is read by reflection.
		BluetoothClient client = ReflectionHelpers.getField(a, "bluetoothClient");
		Reply.until(() -> client.getBluetoothSocket() != null);
		play(client.getBluetoothSocket());

		Reply.until(a::isFinishing);
		assertEquals("测量结束", ((TextView) a.findViewById(R.id.txtInfo)).getText().toString());
		// The first stored row with SJLX "2" is the blood-pressure record this measurement saved.
		JsonObject bp = Records.rows(store, "records", "SJLX", "2").get(0);
		assertEquals("78", bp.get("SBLX").getAsString());
		assertEquals(140, bp.get("SYS").getAsInt());
		assertEquals(82, bp.get("DIA").getAsInt());
		assertEquals(72, bp.get("PR").getAsInt());
		// The screen returns its grading of the reading in the PG4 extra.
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("PG4", 0));
		assertEquals(a.getString(R.string.Save_Success), ShadowToast.getTextOfLatestToast());
	}
}
