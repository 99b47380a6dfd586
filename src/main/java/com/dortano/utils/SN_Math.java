/*
 * Byte helpers: upper-case hex text and a wrap-around byte sum.
 */
package com.dortano.utils;

public class SN_Math {
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Additive checksum of buf[from] up to, not including, buf[to].
     */
    public static byte checkSum(byte[] buf, int from, int to) {
        byte sum = 0;
        for (int i = from; i < to; i++) {
            // The sum wraps at 8 bits, so 0x7F + 0x01 gives 0x80, that is -128. When from equals
            // to the result is 0.
            sum += buf[i];
        }
        return sum;
    }
}
