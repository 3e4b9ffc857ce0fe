package com.dorvonia.gcwds.debug;

import android.util.Log;

import com.dorvonia.gcwds.widget.UserToast;

/**
 * Debug output: d and printStackTrace print only while debug is on, e always logs.
 */
public class Console {
	private static boolean debug = true;

	public static void setDebug(boolean debug) {
		Console.debug = debug;
	}

	public static void d(String tag, String msg) {
		if (debug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable e) {
		if (debug)
			e.printStackTrace();
	}

	public static void showToast(String msg) {
		if (debug)
			UserToast.show(msg);
	}
}
