/*
 * Keeps the signed-in user's identity, password, session and level data in static fields shared
 * across the app. Most setters write through to SharedPreferences and, when a User object is
 * loaded, mirror the value onto it. initialize reads the saved values back once and loads the
 * matching User. The login flag, user object and session ID live only in memory, so they are empty
 * after a restart until set again. A full login needs both this app's flag and the chat login
 * reported by DorvoniaMananger.
 */
package com.dorvonia.gcwds.common;

import android.text.TextUtils;

import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.DorvoniaMananger;
import com.dorvonia.gcwds.logic.UserLogic;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.util.SharedPreferencesUtil;

public class CurrentUser {
	public static final String TAG = "CurrentUser";

	private static String id;
	private static String mobile;
	private static String password;
	private static String sessionId;

	private static User user;

	private static boolean initialized = false;

	private static boolean isLoginDorvonia = false;

	private static long sessionUpdateTime = 0;

	private static int experience = 0; // 经验值
	private static int levelBase = 0; // 等级起始经验值
	private static int levelMax = 0; // 等级最大经验值
	private static int level = 0; // 等级
	private static float levelPosition = 0; // 经验进度

	private CurrentUser() {
	}

	public static String getId() {
		return id;
	}

	/**
	 * Parses the stored id; an empty or non-numeric id, as after logout, yields 0 and a logged
	 * stack trace.
	 */
	public static long getLongId() {
		try {
			return Long.parseLong(id);
		} catch (Exception e) {
			Console.printStackTrace(e);
			return 0;
		}
	}

	public static int getLevelBase() {
		return levelBase;
	}

	public static int getLevelMax() {
		return levelMax;
	}

	public static int getLevel() {
		return level;
	}

	public static float getLevelPosition() {
		return levelPosition;
	}

	public static String getMobile() {
		return mobile;
	}

	public static String getPassword() {
		return password;
	}

	/**
	 * Returns an empty string rather than null when no user is loaded.
	 */
	public static String getPortraitUrl() {
		return user == null ? "" : user.portraitUrl;
	}

	public static String getThumbUrl() {
		return user == null ? "" : user.thumbUrl;
	}

	public static User getUser() {
		return user;
	}

	/**
	 * True only when both the chat service and this app report a login.
	 */
	public static boolean isLogin() {
		return isLoginHuanXin() && isLoginDorvonia;
	}

	public static boolean isLoginHuanXin() {
		return DorvoniaMananger.getInstance().isHXLogined();
	}

	public static boolean isLoginDorvonia() {
		return isLoginDorvonia;
	}

	/**
	 * 退出登录
	 */
	public static void logout() {
		// Clears the user, id, password and session, which resets the session time to 0 so
		// isExpired is true; mobile and level data stay saved.
		setUser(null);
		setId("");
		setPassword("");
		setSessionId("");
		setLogin(false);
	}

	public static int getExperience() {
		return experience;
	}

	/**
	 * The setters below persist under the keys that initialize reads back, so a key changed here
	 * must also change there.
	 */
	public static void setExperience(int experience) {
		CurrentUser.experience = experience;
		SharedPreferencesUtil.setInt("user_exp", experience);
		if (user != null) {
			user.setExperience(experience);
		}
	}

	public static void setId(String id) {
		CurrentUser.id = id;
		SharedPreferencesUtil.setString("id", id);
	}

	public static void setLevelBase(int level_base) {
		CurrentUser.levelBase = level_base;
		SharedPreferencesUtil.setInt("user_level_base", level_base);
		if (user != null) {
			user.setLevelBase(level_base);
		}
	}

	public static void setLevelMax(int level_max) {
		CurrentUser.levelMax = level_max;
		SharedPreferencesUtil.setInt("user_level_max", level_max);
		if (user != null) {
			user.setLevelMax(level_max);
		}
	}

	public static void setLevel(int level) {
		CurrentUser.level = level;
		SharedPreferencesUtil.setInt("level", level);
		if (user != null) {
			user.setLevel(level);
		}
	}

	public static void setLevelPosition(float level_pos) {
		CurrentUser.levelPosition = level_pos;
		SharedPreferencesUtil.setFloat("user_level_pos", level_pos);
		if (user != null) {
			user.setLevelPosition(level_pos);
		}
	}

	public static void setLogin(boolean isLoginDorvonia) {
		CurrentUser.isLoginDorvonia = isLoginDorvonia;
	}

	public static void setMobile(String mobile) {
		CurrentUser.mobile = mobile;
		SharedPreferencesUtil.setString("mobile", mobile);
	}

	/**
	 * A null or empty password becomes an empty string; any other value is trimmed before it is
	 * kept and saved under passwords.
	 */
	public static void setPassword(String password) {
		CurrentUser.password = TextUtils.isEmpty(password) ? "" : password
				.trim();
		SharedPreferencesUtil.setString("passwords", CurrentUser.password);
	}

	/**
	 * Only replaces the object; the cached level fields are not copied onto it.
	 */
	public static void setUser(User user) {
		CurrentUser.user = user;
	}

	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * 3 * 24 * 3600 * 1000 = 259,200,000 ms, three days, which fits in an int. After an empty
	 * session ID the update time is 0, so the difference is the whole current epoch time and the
	 * session counts as expired.
	 */
	public static boolean isExpired() {
		return System.currentTimeMillis() - sessionUpdateTime > 3 * 24 * 3600 * 1000;
	}

	/**
	 * Each non-empty ID stamps the current time, which restarts the three-day window.
	 */
	public static void setSessionId(String sessionId) {
		CurrentUser.sessionId = sessionId;
		if (TextUtils.isEmpty(sessionId)) {
			sessionUpdateTime = 0;
		} else {
			sessionUpdateTime = System.currentTimeMillis();
		}
	}

	/**
	 * Hashes the in-memory password, so the result reflects the last setPassword or initialize.
	 */
	public static String getPasswordMd5() {
		return EncryptionUtil.getMD5Str(password);
	}

	/**
	 * 初始化当前用户对象
	 */
	public static synchronized void initialize() {
		// Runs once. initialized is set only after every read and the user lookup succeed, so a
		// failure leaves it false and the next call tries again.
		if (!initialized) {
			try {
				id = SharedPreferencesUtil.getString("id", "").trim();
				mobile = SharedPreferencesUtil.getString("mobile", "").trim();
				password = SharedPreferencesUtil.getString("passwords", "").trim();
				experience = SharedPreferencesUtil.getInt("user_exp", 0);
				levelBase = SharedPreferencesUtil.getInt("user_level_base", 0);
				levelMax = SharedPreferencesUtil.getInt("user_level_max", 0);
				level = SharedPreferencesUtil.getInt("level", 0);
				levelPosition = SharedPreferencesUtil.getFloat("user_level_pos", 0);

				user = UserLogic.getInstance().getUser(id);
				initialized = true;
			} catch (Exception e) {
				// If reading fails, the id is read again as a stored int, which gives "0" when it
				// is absent.
				id = String.valueOf(SharedPreferencesUtil.getInt("id", 0));
			}
		}
	}

}
