package com.dorvonia.gcwds.helper;

import android.os.Environment;

/**
 * SD Card 帮助类
 */
public class StorageCardHelper {
	/**
	 * 是否存在SD Card
	 * @return
	 */
	public static boolean existsSDCard() {
		// True only for MEDIA_MOUNTED. A read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
