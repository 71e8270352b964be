/*
 * Hashes a string to the hex text of its MD5 digest.
 */
package com.dornelix.helper;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * The lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public String getMD5ofStr(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from being sign-extended, and %02x pads
				// with a zero. For example, byte -1 gives ff and byte 10 gives 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure becomes unchecked, including the NullPointerException that a null string
			// raises in getBytes.
			throw new IllegalStateException(e);
		}
	}
}
