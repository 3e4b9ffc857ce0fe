package com.dorvonia.gcwds.common;

import android.os.Environment;

/**
 * App-wide switches and paths. Every path is absolute, under external storage, and ends with "/",
 * so callers append a file name directly: PATH_CACHE + "1700000000000.jpg".
 */
public class Constant {

	/**
	 * Debug switch. Not final: the Application sets it at start-up.
	 */
	public static boolean DEBUG = false;

	/** 应用根目录, e.g. /sdcard/gcwds/ */
	public static final String APPLICATION_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/gcwds/";

	/** 缓存目录 */
	public static final String PATH_CACHE = APPLICATION_ROOT + "cache/";

	/** 异常日志目录 */
	public static final String PATH_EXCEPTION = APPLICATION_ROOT + "exception/";

	/** 文件目录 */
	public static final String PATH_FILE = APPLICATION_ROOT + "file/";

	/** 图片目录 */
	public static final String PATH_IMAGE = APPLICATION_ROOT + "image/";

	/** 升级包目录 */
	public static final String PATH_UPDATE = APPLICATION_ROOT + "update/";

	/** 视频下载目录 */
	public static final String DOWN_ROOT = APPLICATION_ROOT + "download/";

}
