/*
 * Stand-in for the Easemob chat SDK's EMLog (com.easemob.util), part of the small chat client in
 * stubs/com/easemob. The client logs through d/e; in KLogConsoleFile mode each line also goes to
 * chat/easemob.log under the app's files dir (see PathUtil).
 */
package com.easemob.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EMLog {
	public enum ELogMode {
		KLogConsoleFile
	}

	private static volatile ELogMode mode;

	public static void setLogMode(ELogMode m) {
		mode = m;
	}

	/** Used by the chat client itself. */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		toFile("D", tag, msg);
	}

	/** Used by the chat client itself. */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		toFile("E", tag, msg);
	}

	private static synchronized void toFile(String level, String tag, String msg) {
		if (mode != ELogMode.KLogConsoleFile) {
			return;
		}
		File base = PathUtil.getInstance().getBaseDir();
		if (base == null) {
			return;
		}
		base.mkdirs();
		try {
			FileWriter w = new FileWriter(new File(base, "easemob.log"), true);
			try {
				w.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
						+ " " + level + "/" + tag + ": " + msg + "\n");
			} finally {
				w.close();
			}
		} catch (IOException ignored) {
		}
	}
}
