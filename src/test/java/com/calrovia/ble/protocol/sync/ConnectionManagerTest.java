/*
 * Round-trips a packet through ConnectionManager. buildPacket frames a body with a serial number
 * and a command, and feed passes the bytes in as 20-byte writes from the A5 service. The manager
 * joins them and hands a DeviceDataPackage to the callback. An intact packet must verify and
 * return its fields, while one with a flipped bit must still arrive but fail verification.
 */
package com.calrovia.ble.protocol.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calrovia.ble.command.DeviceDataPackage;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.util.BleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    // daily data: command 51, one record
    static final String BODY = "51" + "01" + "5F5E1000" + "001F40" + "0003E8" + "002D" + "0FA0" + "1388";

    /**
     * Keeps only the last packet, so null afterwards means no complete packet was delivered.
     */
    static class Capture extends ConnectionCallback {
        DeviceDataPackage packet;

        @Override
        public void onPacketReceived(String macAddress, DeviceDataPackage packet) {
            this.packet = packet;
        }
    }

    /**
     * The last slice is shorter when the length is not a multiple of 20: 45 bytes go as 20, 20 and
     * 5. Math.min keeps copyOfRange from padding the last slice with zeros.
     */
    private static void feed(ConnectionManager manager, byte[] stream) {
        for (int i = 0; i < stream.length; i += 20) {
            manager.receive(BleUuids.PEDOMETER_SERVICE_UUID_A5, Arrays.copyOfRange(stream, i, Math.min(i + 20, stream.length)));
        }
    }

    @Test
    public void builtPacketIsParsedBack() {
        Capture capture = new Capture();
        ConnectionManager manager = new ConnectionManager("AA:BB:CC:DD:EE:FF", capture);
        byte[] stream = manager.buildPacket("8000", BleUtils.hexStringToBytes(BODY), "AA01");
        // A stream of 20 bytes or fewer would not test the joining of frames.
        assertTrue("needs more than one frame", stream.length > 20);

        feed(manager, stream);

        DeviceDataPackage pkg = capture.packet;
        assertNotNull(pkg);
        assertTrue(pkg.isVerified());
        assertEquals("8000", pkg.getPacketSerialNumber());
        assertEquals("AA01", pkg.getPacketCommand());
        assertEquals("51", pkg.getCommandVersion());
        // The data string carries four hex characters ahead of the body, which the test cuts off
        // before comparing.
        assertEquals(BODY, pkg.getData().substring(4));
        assertEquals(com.calrovia.ble.bean.constant.PacketProfile.DAILY_MEASUREMENT_DATA,
                ConnectionManager.resolveProfile(pkg.getCommandVersion()));
    }

    @Test
    public void corruptedPacketIsNotVerified() {
        Capture capture = new Capture();
        ConnectionManager manager = new ConnectionManager("AA:BB:CC:DD:EE:FF", capture);
        byte[] stream = manager.buildPacket("8000", BleUtils.hexStringToBytes(BODY), "AA01");
        // Flips one bit of byte 8. The packet must still be delivered, and only its verification
        // fails.
        stream[8] ^= 0x01;

        feed(manager, stream);

        assertNotNull(capture.packet);
        assertFalse(capture.packet.isVerified());
    }

    @Test
    public void badCommandResolvesToException() {
        // "zz" is not a hex command version, and resolving it must give EXCEPTION rather than
        // throw.
        assertEquals(com.calrovia.ble.bean.constant.PacketProfile.EXCEPTION, ConnectionManager.resolveProfile("zz"));
    }
}
