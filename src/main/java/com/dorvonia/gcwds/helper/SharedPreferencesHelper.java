package com.dorvonia.gcwds.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvonia.gcwds.BaseApplication;

/**
 * The app's default SharedPreferences behind static getters and setters. Each setter commits at
 * once, so a value written before the process dies is read back after a restart.
 */
public class SharedPreferencesHelper {

	private static SharedPreferencesHelper instance;

	private SharedPreferences preferences;

	private SharedPreferencesHelper() {
		preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
	}

	/**
	 * Needs BaseApplication.onCreate to have run.
	 */
	public static synchronized SharedPreferencesHelper getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesHelper();
		}
		return instance;
	}

	private static SharedPreferences preferences() {
		return getInstance().preferences;
	}

	public static String getString(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return preferences().getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences().getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	public static float getFloat(String key, float defValue) {
		return preferences().getFloat(key, defValue);
	}

	public static void setFloat(String key, float value) {
		preferences().edit().putFloat(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return preferences().getLong(key, defValue);
	}

	public static void setLong(String key, long value) {
		preferences().edit().putLong(key, value).commit();
	}
}
