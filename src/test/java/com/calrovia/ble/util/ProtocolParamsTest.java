/*
 * Checks the byte layouts that ProtocolParams builds for pairing: a hex password XORed with random
 * bytes, and a broadcast ID command, each led by its own command byte.
 */
package com.calrovia.ble.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtocolParamsTest {

    @Test
    public void xorResultIsPasswordXorRandomNumber() {
        byte[] random = {0x01, 0x02, 0x03, 0x04};
        // After the leading 0x20, each byte is a password byte XORed with the random byte at the
        // same place, for example 0x1A ^ 0x01 = 0x1B and 0x4D ^ 0x04 = 0x49.
        assertArrayEquals(new byte[]{0x20, 0x1B, 0x29, 0x3F, 0x49}, ProtocolParams.xorPassword("1A2B3C4D", random));
    }

    @Test
    public void broadcastIdCommandCarriesTheId() {
        // The command is 0x21 followed by the four ID bytes parsed from the hex.
        assertArrayEquals(new byte[]{0x21, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4},
                ProtocolParams.broadcastIdCommand("A1B2C3D4"));
    }

    @Test
    public void randomBroadcastIdIsReusedAsStored() {
        // DevicePairTask stores bytes 1..4 of a random command as hex and sends that ID next time
        byte[] first = ProtocolParams.randomBroadcastIdCommand();
        assertEquals(5, first.length);
        assertEquals(0x21, first[0]);
        String stored = BleUtils.bytesToHex(Arrays.copyOfRange(first, 1, 5));
        // Turning bytes 1 to 4 into hex and back must rebuild the same five-byte command.
        assertArrayEquals(first, ProtocolParams.broadcastIdCommand(stored));
    }
}
