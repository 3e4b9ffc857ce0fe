/*
 * Both methods return their argument unchanged, so either call is an identity.
 */
package com.dorvonia.protocol.utils;

public class Encrypt {

	public static String encrypt(String origenString) {
		return origenString;
	}
	
	public static String decrypt(String src) {
		return src;
	}
}
