package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.fragment.MineTabJobTest;
import com.dorvonia.gcwds.util.EncryptionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Change password: settings, account safety, old and new password; the chat logs in again. */
@RunWith(AppTestRunner.class)
public class PasswordJobTest {

	/** Waits for the app's prompt dialog with this message and returns it. */
	static Dialog prompt(String message) {
		Ui.waitUntil(message, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView t = d == null || !d.isShowing() ? null : d.getWindow().findViewById(R.id.tv_message);
			return t != null && message.contentEquals(t.getText());
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void changesThePassword() {
		Accounts.loggedIn("13900000801");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MineTabJobTest.tapRow(main, R.id.layout_setting);
		SettingActivity settings = RegisterJobTest.follow(main, SettingActivity.class);
		settings.findViewById(R.id.rl_account_safety).performClick();
		PasswordActivity screen = RegisterJobTest.follow(settings, PasswordActivity.class);
		assertEquals("13900000801", ((TextView) screen.findViewById(R.id.mobile)).getText().toString());

		EditText old = screen.findViewById(R.id.password_old), fresh = screen.findViewById(R.id.password),
				confirm = screen.findViewById(R.id.password_confirm);
		old.setText("secret1");
		fresh.setText("secret2");
		confirm.setText("secret9");
		screen.submit(null);
		prompt("确认密码与密码要相同，来确保您没有输错").dismiss();

		String tooLong = "a23456789012345678901234567890123";
		fresh.setText(tooLong);
		confirm.setText(tooLong);
		screen.submit(null);
		prompt(screen.getString(R.string.password_format_error_description)).dismiss();

		fresh.setText("secret2");
		confirm.setText("secret2");
		screen.submit(null);
		prompt("修改密码成功").getWindow().findViewById(R.id.button_positive).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(EncryptionUtil.sha1Base64("secret2"), CurrentUser.getPassword());
		assertTrue(Accounts.call("login/submit", "mobile", "13900000801", "password", EncryptionUtil.sha1Base64("secret2"))
				.contains("\"success\":1"));
		Ui.waitUntil("the chat logged in again", CurrentUser::isLogin);
	}
}
