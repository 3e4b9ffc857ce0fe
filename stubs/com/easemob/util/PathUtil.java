/*
 * Stand-in for the Easemob chat SDK's PathUtil (com.easemob.util), part of the small chat client in
 * stubs/com/easemob: where chat images and voice files are kept, per logged-in account, under
 * chat/<account>/ in the app's external files dir (its internal files dir when there is none).
 */
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	private volatile File baseDir;
	private volatile String user;

	public static PathUtil getInstance() {
		return instance;
	}

	/** Called by the chat client at start-up and whenever the logged-in account changes (null: none). */
	public void initDirs(Context context, String user) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		baseDir = new File(root, "chat");
		this.user = user;
	}

	/** The chat dir, or null before the client has started. */
	public File getBaseDir() {
		return baseDir;
	}

	public File getImagePath() {
		return dir("image");
	}

	/** Where received and recorded voice files go. */
	public File getVoicePath() {
		return dir("voice");
	}

	private File dir(String kind) {
		File base = baseDir;
		if (base == null) {
			base = new File(System.getProperty("java.io.tmpdir"), "chat");
		}
		String u = user;
		File d = new File(u == null ? base : new File(base, u), kind);
		d.mkdirs();
		return d;
	}
}
