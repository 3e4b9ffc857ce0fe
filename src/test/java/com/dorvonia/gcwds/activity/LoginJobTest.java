package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with mobile and password (the SIM's number filled in), then the main screen. */
@RunWith(AppTestRunner.class)
public class LoginJobTest {

	@Test
	public void logsInAndOpensTheMainScreen() {
		Accounts.register("13900000601", "secret1", "Lin");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("13900000601");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText mobile = login.findViewById(R.id.et_mobile);
		EditText password = login.findViewById(R.id.et_password);
		assertEquals("the SIM's number", "13900000601", mobile.getText().toString());

		password.setText("wrong12");
		login.findViewById(R.id.button_login).performClick();
		Ui.waitUntil("the refusal", () -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(!CurrentUser.isLogin() && !login.isFinishing());

		password.setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		MainActivity main = RegisterJobTest.await(login, MainActivity.class);
		assertTrue(CurrentUser.isLogin() && login.isFinishing());
		main.findViewById(R.id.rl_navigate_mine).performClick();
		Ui.waitUntil("my name", () -> main.findViewById(R.id.nickname) != null
				&& "Lin".contentEquals(((TextView) main.findViewById(R.id.nickname)).getText()));
	}
}
