/*
 * Static helpers that share one SecureRandom and no other state. The string built by
 * getCombineSortedString is the rawStr that genSignature hashes.
 */
package com.dortano.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Nonce and signature of the SDK server's requests: the signature is the hex SHA-256 of the
 * sorted, concatenated request fields followed by the secret key.
 */
public class ACSignerUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each of the length characters is drawn uniformly from the 36 in CHARS. Length 0 gives an
     * empty string, and a negative length makes the StringBuilder constructor throw.
     */
    public static String genNonce(long timeStamp, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String getCombineSortedString(String... parts) {
        String[] sorted = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // String.valueOf turns a null field into the text "null" instead of throwing.
            sorted[i] = String.valueOf(parts[i]);
        }
        // Strings sort in natural order, so "b", "a10", "a2" join as "a10a2b". The order the
        // fields are passed in never changes the result.
        Arrays.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String part : sorted) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String genSignature(String secretKey, String rawStr) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The 32-byte digest becomes 64 hex characters, lower-cased from SN_Math's upper-case
        // output.
        byte[] digest = md.digest((rawStr + secretKey).getBytes(StandardCharsets.UTF_8));
        return SN_Math.byteArrayToHexString(digest).toLowerCase();
    }
}
