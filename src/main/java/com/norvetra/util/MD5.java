/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex digits, or an empty string
 * if the algorithm cannot be obtained.
 */
package com.norvetra.util;

import java.security.MessageDigest;

public class MD5 {
	
	public static String encrypt(String oldstr) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = oldstr.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = messageDigest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking gives 0 to 255, and padding keeps two digits per byte, so 0x0A becomes 0a.
			int val = (md5Bytes[i] & 0xff);
			if (val < 16)
				hexValue.append("0");

			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
