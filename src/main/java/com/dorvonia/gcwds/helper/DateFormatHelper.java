package com.dorvonia.gcwds.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the device's time zone.
 */
public class DateFormatHelper {

	/**
	 * Formats a time in milliseconds, e.g. ("yyyy-MM-dd", now) gives "2016-03-01".
	 */
	public static String formatData(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
