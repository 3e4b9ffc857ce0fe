package com.dorvonia.gcwds.util;

import android.os.Build;

import com.dorvonia.gcwds.BaseApplication;

/**
 * Facts about the device the app runs on.
 */
public class Device {

	/**
	 * Whether the maker is the given one, ignoring case: "XIAOMI" matches "Xiaomi".
	 */
	public static boolean isTargetManufacturer(String manufacturer) {
		return manufacturer != null && manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * This device's id (see Utils.getDeviceId), or null when none can be read.
	 */
	public static String getId() {
		return Utils.getDeviceId(BaseApplication.getInstance());
	}
}
