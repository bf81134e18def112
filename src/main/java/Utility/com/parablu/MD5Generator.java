/*
 * Turns a string into its MD5 digest written as lowercase hex.
 */
package Utility.com.parablu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generator {

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String generateMD5OfString(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero of 0x0a and prints a negative byte such as -1 as ff,
				// so 16 bytes give 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
