package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.db.DBHelper;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.InitializationManager;
import com.dorvonia.gcwds.manager.LoginManager;
import com.dorvonia.gcwds.manager.SDKManager;
import com.dorvonia.gcwds.manager.SettingManager;
import com.dorvonia.gcwds.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Stay logged in across a restart: the saved user and its data come back, the launcher opens the main tabs. */
@RunWith(AppTestRunner.class)
public class StayLoggedInJobTest {

	/**
	 * A new process: the app's memory (its singletons and CurrentUser) is gone, its files stay, and
	 * the host creates the application again. The chat client's own session stays as its saved
	 * login would bring it back.
	 */
	static void restart() {
		for (Class<?> c : new Class<?>[] { InitializationManager.class, SDKManager.class, DorvoniaMananger.class,
				DBHelper.class, UserManager.class, LoginManager.class, SharedPreferencesHelper.class, SettingManager.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		for (String field : new String[] { "id", "mobile", "password", "sessionId", "user" })
			ReflectionHelpers.setStaticField(CurrentUser.class, field, null);
		ReflectionHelpers.setStaticField(CurrentUser.class, "isLoginDorvonia", false);
		ReflectionHelpers.setStaticField(CurrentUser.class, "sessionUpdateTime", 0L);
		RuntimeEnvironment.getApplication().onCreate();
	}

	@Test
	public void restartOpensTheMainTabs() {
		// an earlier user logged out on this device
		Accounts.loggedIn("13900001002");
		final boolean[] out = new boolean[1];
		DorvoniaMananger.getInstance().logout(new com.easemob.EMCallBack() {
			public void onSuccess() {
				out[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Ui.waitUntil("logged out", () -> out[0]);
		Accounts.loggedIn("13900001001");
		String id = CurrentUser.getId();

		restart();
		assertEquals(id, CurrentUser.getId());
		assertFalse(CurrentUser.isLoginDorvonia());
		assertEquals("my data from the database", "U1001", CurrentUser.getUser() == null ? null : CurrentUser.getUser().getNickname());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dorvonia.gcwds");
		MainActivity start = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		MainActivity main = RegisterJobTest.await(start, MainActivity.class);
		assertTrue(CurrentUser.isLogin());
		main.findViewById(R.id.rl_navigate_mine).performClick();
		Ui.waitUntil("my name", () -> main.findViewById(R.id.nickname) != null
				&& "U1001".contentEquals(((TextView) main.findViewById(R.id.nickname)).getText()));
	}
}
