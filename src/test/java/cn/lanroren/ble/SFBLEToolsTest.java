/*
 * Pins SFBLETools conversions. Hex is lower case, and two bytes read big-endian and unsigned (01
 * 02 gives 258, FF 01 gives 0xFF01). An int splits into four big-endian bytes, a byte shows as
 * eight bits, and 0xA7 splits into nibbles 10 and 7.
 */
package cn.lanroren.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SFBLEToolsTest {

	@Test
	public void bytesAndHexAndNibbles() {
		assertEquals("0aff", SFBLETools.getHexString(new byte[]{0x0A, (byte) 0xFF}));
		assertEquals(258, SFBLETools.byteArrayToInt(new byte[]{0x01, 0x02}));
		assertEquals(0xFF01, SFBLETools.byteArrayToInt(new byte[]{(byte) 0xFF, 0x01}));
		assertArrayEquals(new byte[]{0, 0, 1, 2}, SFBLETools.intToBytes(258));
		assertEquals("00000101", SFBLETools.getBitFromByte(5));
		assertEquals(10, SFBLETools.getHightForByte((byte) 0xA7));
		assertEquals(7, SFBLETools.getLowForByte((byte) 0xA7));
	}
}
