package com.dorvonia.gcwds.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversion between dates and text in the device's time zone.
 */
public class DateConvertUtil {

	/**
	 * Formats the date, e.g. (date, "yyyy-MM-dd") gives "2016-03-01".
	 */
	public static String getStringByFormat(Date date, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/**
	 * Parses the text with the pattern. Text that does not match gives null.
	 */
	public static Date getDateByFormat(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
