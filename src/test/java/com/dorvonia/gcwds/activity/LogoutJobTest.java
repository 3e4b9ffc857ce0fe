package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.fragment.MineTabJobTest;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Log out from the settings, and the forced logout when the account logs in on another device. */
@RunWith(AppTestRunner.class)
public class LogoutJobTest {

	/** Rows of the users table in this user's database file. */
	static long storedUsers(String id) {
		String path = RuntimeEnvironment.getApplication().getDatabasePath("gcwds-" + id + ".db").getPath();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
			return DatabaseUtils.queryNumEntries(db, "users");
		}
	}

	@Test
	public void logsOutFromTheSettings() {
		Accounts.loggedIn("13900000901");
		String id = CurrentUser.getId();
		assertTrue(storedUsers(id) > 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MineTabJobTest.tapRow(main, R.id.layout_setting);
		SettingActivity settings = RegisterJobTest.follow(main, SettingActivity.class);
		settings.findViewById(R.id.button_logout).performClick();
		PasswordJobTest.prompt("退出后，您将不会再收到朋友们发来的消息").getWindow().findViewById(R.id.button_positive).performClick();

		MainActivity start = RegisterJobTest.await(settings, MainActivity.class);
		RegisterJobTest.follow(start, WelcomeActivity.class);
		assertTrue(settings.isFinishing());
		assertFalse(CurrentUser.isLogin() || CurrentUser.isLoginHuanXin());
		assertEquals("", SharedPreferencesHelper.getString("id", null));
		assertEquals("this user's data", 0, storedUsers(id));
	}

	@Test
	public void isLoggedOutWhenTheAccountLogsInElsewhere() throws Exception {
		Accounts.loggedIn("13900000902");
		assertNotNull(Peer.chatLogin(CurrentUser.getId()));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Ui.waitUntil("the notice", () -> !shadowOf(nm).getAllNotifications().isEmpty() && !CurrentUser.isLoginHuanXin());
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您的帐号已经在其他设备登录", shadowOf(notice).getContentText().toString());
		Ui.waitUntil("logged out", () -> "".equals(CurrentUser.getPassword()));

		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		MainActivity start = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		RegisterJobTest.follow(start, LoginActivity.class);
	}
}
