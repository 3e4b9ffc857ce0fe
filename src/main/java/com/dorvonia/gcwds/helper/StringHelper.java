package com.dorvonia.gcwds.helper;

import java.util.regex.Pattern;

/**
 * String checks. Null or empty input never matches.
 */
public class StringHelper {

	/**
	 * A mainland mobile number: 11 digits, "1" then 3 to 9, e.g. 13800138000.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern NUMBER = Pattern.compile("^\\d+$");

	/**
	 * 是否手机号
	 */
	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	/**
	 * 是否全是数字, e.g. a user id such as "528"
	 */
	public static boolean isNumber(String text) {
		return text != null && NUMBER.matcher(text).matches();
	}
}
