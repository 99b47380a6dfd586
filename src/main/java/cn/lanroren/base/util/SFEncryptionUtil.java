package cn.lanroren.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of UTF-8 text. SHA gives the service's form: SHA-1 as upper-case hex pairs joined by
 * '-', which callers strip.
 */
public class SFEncryptionUtil {

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0) sb.append(separator);
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** Upper-case hex MD5. */
	public static String MD5(String text) {
		return hex(digest("MD5", text), "");
	}

	public static byte[] getMD5Byte(String text) {
		return digest("MD5", text);
	}

	/** SHA-1 as "AB-CD-..." (upper-case hex pairs joined by '-'). */
	public static String SHA(String text) {
		return hex(digest("SHA-1", text), "-");
	}

	/** Lower-case hex SHA-1 (the checksum of the device open API). */
	public static String SHA_1(String text) {
		return hex(digest("SHA-1", text), "").toLowerCase();
	}
}
