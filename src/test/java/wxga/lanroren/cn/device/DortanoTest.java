/*
 * Tests the Dortano glucose driver against the SN_ SDK, with the SDK's service bound by
 * Robolectric and the meter's GATT scripted by hand. advertisingMeter builds the driver, asks for
 * a reading and reports the meter to the single LE scan. The tests then drive connection changes
 * and notifications straight through the shadow GATT callback. waitFor keeps advancing the main
 * looper and sleeping in real time until a condition holds, so work off the looper can progress.
 * The callback's readings and connection events are stored in two lists that the assertions read.
 */
package wxga.lanroren.cn.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.SN_BlueToothBleFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.lanroren.ble.bg.ISFBLEBGDataCallBack;
import cn.lanroren.ble.bg.SFBLEBGEntity;
import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class DortanoTest {

    /**
     * The address of the meter that the scan reports and that the GATT connects to.
     */
    private static final String MAC = "A4:C1:38:12:34:56";

    /**
     * The SDK's Bluetooth instance comes from a static accessor, so it is closed after every test.
     */
    @After
    public void closeSdk() {
        SN_MainHandler.getBlueToothInstance().close();
    }

    /**
     * readings gets each reported glucose value; connects gets "connected" and "disconnected" in
     * the order they are reported.
     */
    private final List<Double> readings = new ArrayList<Double>();
    private final List<String> connects = new ArrayList<String>();

    /** The app asks for a reading, and the meter advertises: the meter. */
    private BluetoothDevice advertisingMeter() {
        StandInService.start();
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted and the BLE feature is declared before the driver is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Android would create the bound service; here the test hands its binder over
        SN_BluetoothLeService service = Robolectric.setupService(SN_BluetoothLeService.class);
        // bindService for SN_BluetoothLeService returns this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SN_BluetoothLeService.class), service.onBind(null));

        Dortano dortano = new Dortano(app, new ISFBLEBGDataCallBack() {
            @Override public void onState(String strState) { }
            @Override public void onConnectSuccess() { connects.add("connected"); }
            @Override public void onGetBGInfo(SFBLEBGEntity.BloodGlucoseInfos info) { readings.add(info.getBG()); }
            @Override public void onDisconnected() { connects.add("disconnected"); }
        });
        // The first idle lets the service binding finish; the second lets the request start its LE
        // scan.
        idle();
        dortano.getBloodGlucoseInfo(MAC);
        idle();

        // the meter advertises
        BluetoothDevice meter = adapter.getRemoteDevice(MAC);
        // The name and LE type are set before the meter is reported.
        shadowOf(meter).setName("Dortano BG");
        shadowOf(meter).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // getSingleLeScanCallback needs exactly one registered scan; the meter is reported with
        // RSSI −50 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -50, new byte[0]);
        // Looper time that lets the SDK react to the scan result and open a GATT connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idle();
        return meter;
    }

    @Test
    public void readsTheCurrentGlucoseOfAFoundMeter() throws Exception {
        BluetoothDevice meter = advertisingMeter();

        // the meter's GATT: service FFE0 with FFE1 to notify, read and write
        final BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        // The GATT opened after the scan, through whose shadow services are offered and writes are
        // read.
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService wl1 = new BluetoothGattService(SN_BlueToothBleFactory.UUID_CONNECT_SERVICE_WL1,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(
                SN_BlueToothBleFactory.UUID_READ_CHARACTERISTIC_WL1,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // This one byte is what the SDK reads on connect; it counts toward the 1000-byte receive
        // ring used below.
        ffe1.setValue(new byte[]{0});
        wl1.addCharacteristic(ffe1);
        shadowGatt.addDiscoverableService(wl1);
        // Notifications on FFE1 are allowed so that enabling them succeeds.
        shadowGatt.allowCharacteristicNotification(ffe1);
        // Reporting the connection lets the SDK discover FFE0 and send its request.
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        // the app asks for the current result: "SN", 06 00 04 04 00 00, checksum 0E
        final byte[] request = {'S', 'N', 0x06, 0x00, 0x04, 0x04, 0x00, 0x00, 0x0E, 0x00, 0x00};
        // The request counts as sent once the last written bytes equal it exactly.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return java.util.Arrays.equals(request, shadowGatt.getLatestWrittenBytes());
            }
        });
        // By the time the request is written, one connect has been reported.
        assertEquals(1, connects.size());

        // the meter notifies its result: 2024-05-06 07:08:09, 6.5 mmol/L, 25.0 degrees, code 1
        byte[] body = {0x10, 0x00, 0x04, 0x04, 24, 5, 6, 7, 8, 9, 0x00, 0x41, 0x00, 0x00, (byte) 0xFA, 0x01};
        // The frame is "SN", the 16 body bytes and one sum byte that wraps at 256, which makes 19
        // bytes.
        byte[] frame = new byte[body.length + 3];
        frame[0] = 'S';
        frame[1] = 'N';
        byte sum = 0;
        for (int i = 0; i < body.length; i++) {
            frame[i + 2] = body[i];
            sum += body[i];
        }
        frame[frame.length - 1] = sum;
        ffe1.setValue(frame);
        // Calls the GATT callback directly, as a notification from the meter would.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, ffe1);

        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return !readings.isEmpty();
            }
        });
        assertEquals(6.5, readings.get(0), 1e-9);
        // Handling the reading writes nothing new, so the request is still the latest write.
        assertArrayEquals(request, shadowGatt.getLatestWrittenBytes());

        // the 1000-byte receive ring holds the byte read on connect and this frame; with padding
        // the same reading again ends exactly at the ring's end, and is delivered once
        ffe1.setValue(new byte[1000 - 1 - 2 * frame.length]);
        // 1000 − 1 − 2 × 19 = 961 zero bytes fill the ring so that the repeated frame ends exactly
        // at byte 1000.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, ffe1);
        ffe1.setValue(frame);
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, ffe1);
        // The wait runs to 60 s; the 2 s sleep and idle that follow make sure the second reading
        // is not delivered twice.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return readings.size() == 2;
            }
        }, 60000);
        Thread.sleep(2000);
        idle();
        assertEquals(2, readings.size());

        // the meter sends a reading and, a tenth of a second later, 1000 bytes more: the parser has
        // read the whole reading by then
        ffe1.setValue(frame);
        // The frame is idled and given 100 ms of real time before 50 × 20 = 1000 zero bytes
        // arrive, a full ring's worth, and the third reading must still be reported.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, ffe1);
        idle();
        Thread.sleep(100);
        for (int i = 0; i < 50; i++) {
            ffe1.setValue(new byte[20]);
            shadowGatt.getGattCallback().onCharacteristicChanged(gatt, ffe1);
        }
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return readings.size() == 3;
            }
        });

        // the meter goes out of reach: the SDK connects again by itself, and that attempt is timed
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // After the reported disconnect the SDK starts a new connection by itself, which
        // isConnecting shows.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return SN_MainHandler.getBlueToothInstance().isConnecting();
            }
        });
    }

    @Test
    public void aConnectThatTimesOutIsNotReportedAsMade() throws Exception {
        // The meter is found, but in this test its GATT never reports a connection.
        advertisingMeter();
        // the meter never answers, and the SDK gives up after 15 s
        waitFor(new Callable<Boolean>() {
            // Waits up to 25 s of wall time for the first event, which must be the disconnect and
            // not a connect.
            @Override public Boolean call() {
                return !connects.isEmpty();
            }
        }, 25000);
        assertEquals("disconnected", connects.get(0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits with the default limit of 10 s.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 10000);
    }

    /**
     * Checks the condition in real time. Each round advances the looper by 100 ms and sleeps 20
     * ms, and once the time is up it throws AssertionError.
     */
    private static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
