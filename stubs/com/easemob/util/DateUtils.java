/*
 * Stand-in for the Easemob chat SDK's DateUtils (com.easemob.util), part of the small chat client in
 * stubs/com/easemob: the time labels of the chat list.
 */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** Two messages less than this far apart share one time label. */
	private static final long CLOSE_ENOUGH = 30 * 1000;

	public static boolean isCloseEnough(long a, long b) {
		return Math.abs(a - b) < CLOSE_ENOUGH;
	}

	/** "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year, else "yyyy年M月d日 HH:mm". */
	public static String getTimestampString(Date d) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(d);
		String pattern;
		if (sameDay(now, then)) {
			pattern = "HH:mm";
		} else {
			Calendar yesterday = (Calendar) now.clone();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(yesterday, then)) {
				pattern = "昨天 HH:mm";
			} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
				pattern = "M月d日 HH:mm";
			} else {
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
