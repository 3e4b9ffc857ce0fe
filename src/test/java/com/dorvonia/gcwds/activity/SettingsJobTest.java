package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.fragment.MineTabJobTest;
import com.dorvonia.gcwds.manager.SettingManager;
import com.dorvonia.gcwds.version.VersionLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the version check from the Mine tab; speaker, wifi-only download, the rows' screens; up to date; check failing. */
@RunWith(AppTestRunner.class)
public class SettingsJobTest {
	static final String SERVER = System.getProperty("gcwds.server");

	/** Taps the version row and waits for the dialog it brings. */
	static Dialog checkVersion(SettingActivity settings) {
		Dialog before = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.layout_check_version).performClick();
		Ui.waitUntil("the version dialog", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void checkForNewVersionFromMine() {
		PageHost.loggedIn("13400001001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MineTabJobTest.tapRow(main, R.id.layout_setting);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("当前版本: 1.0", ((TextView) settings.findViewById(R.id.version_text)).getText().toString());
		Dialog update = checkVersion(settings);
		assertEquals("有新版本了: 2.1.0", text(update, R.id.tv_title));
		assertTrue(text(update, R.id.tv_message).startsWith("新增走路任务与红包"));
		update.findViewById(R.id.button_positive).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(SERVER + "/files/gcwds-2.1.0.apk", download.getDataString());
		assertEquals(21, VersionLogic.getMaxVersion());
	}

	@Test
	public void switchesRowsAndCheckOutcomes() {
		PageHost.loggedIn("13400001002");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		boolean speaker = SettingManager.getInstance().getUseSpeaker();
		boolean wifi = SettingManager.getInstance().getWifiDownload();
		settings.findViewById(R.id.rl_switch_speaker).performClick();
		settings.findViewById(R.id.rl_switch_wifi_download_only).performClick();
		assertEquals(!speaker, SettingManager.getInstance().getUseSpeaker());
		assertEquals(!wifi, SettingManager.getInstance().getWifiDownload());
		assertEquals(View.GONE, settings.findViewById(R.id.button_debug).getVisibility());

		int[] rows = { R.id.rl_prevent_disturb, R.id.rl_switch_notification, R.id.rl_blacklist, R.id.rl_account_safety };
		Class<?>[] screens = { PreventDisturbActivity.class, NewmessageSetActivity.class, BlacklistActivity.class, PasswordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		String server = System.getProperty("gcwds.server");
		System.setProperty("gcwds.server", "http://127.0.0.1:9");
		try {
			assertEquals("检查新版本失败", text(checkVersion(settings), R.id.tv_title));
		} finally {
			System.setProperty("gcwds.server", server);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 21;
		assertEquals("当前版本已经是最新版本", text(checkVersion(settings), R.id.tv_message));
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).isShown());
	}
}
