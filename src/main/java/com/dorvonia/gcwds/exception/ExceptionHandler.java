package com.dorvonia.gcwds.exception;

import android.os.Build;

import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.SystemHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash logger: once started, an uncaught exception on any thread is written to a file
 * "crash-yyyyMMdd-HHmmss.log" in the set directory, then handed to the handler that was there
 * before (which normally ends the process).
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "ExceptionHandler";

	private static ExceptionHandler instance;

	private String directory;

	private Thread.UncaughtExceptionHandler previous;

	private ExceptionHandler() {
	}

	public static synchronized ExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
		return instance;
	}

	/**
	 * Folder for the crash files; it is created when the first crash is written.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Installs this handler for all threads. Starting twice keeps the first previous handler.
	 */
	public synchronized void start() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			save(thread, ex);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	private void save(Thread thread, Throwable ex) throws Exception {
		if (directory == null) {
			return;
		}
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Date now = new Date();
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";

		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));

		Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
		try {
			writer.write("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + "\n");
			writer.write("version: " + SystemHelper.getVersionName() + " (" + SystemHelper.getVersionCode() + ")\n");
			writer.write("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n");
			writer.write("thread: " + thread.getName() + "\n\n");
			writer.write(trace.toString());
		} finally {
			writer.close();
		}
		Console.e(TAG, "crash written to " + name);
	}
}
