/*
 * Returns the MD5 digest of a string's bytes, encoded in the platform default charset, as 32
 * lowercase hex characters. It returns null if the MD5 algorithm is unavailable.
 */
package cz.seltevex.sluzby.core.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String hash(String string) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();

			md.update(string.getBytes());

			byte[] digest = md.digest();
			final int mask = 0xf;
			final int digitsOffset = 4;
			int size = digest.length;
			// Each digest byte becomes two hex characters.
			StringBuilder sb = new StringBuilder(size << 1);

			for (int i = 0; i < size; i++) {
				// The high nibble is written first and the low nibble second, so byte 0x3A becomes
				// "3a".
				sb.append(Character.forDigit((digest[i] & 0xf0) >> digitsOffset,
						16));
				sb.append(Character.forDigit(digest[i] & mask, 16));
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}
}
