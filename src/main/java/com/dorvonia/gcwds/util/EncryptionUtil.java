package com.dorvonia.gcwds.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hashing. The server gets sha1Base64(password); the chat account's password is
 * getMD5Str of that string.
 */
public class EncryptionUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime has MD5 and SHA-1.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64 (one line, no line breaks) of the SHA-1 of the UTF-8 text: "123456" gives
	 * "fEqNCco3Yq9h5ZUglD3CZJT4lBs=".
	 */
	public static String sha1Base64(String text) {
		return Base64.encodeToString(digest("SHA-1", text), Base64.NO_WRAP);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text, 32 characters: "123456" gives
	 * "e10adc3949ba59abbe56e057f20f883e".
	 */
	public static String getMD5Str(String text) {
		byte[] bytes = digest("MD5", text);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
