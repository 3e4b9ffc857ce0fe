package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

/** The older one-screen register: SMS code, nickname, team, password, then the main screen. */
@RunWith(AppTestRunner.class)
public class OldRegisterJobTest {

	@Test
	public void registersOnOneScreen() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_register_phone)).setText("13900001101");
		TextView getCode = screen.findViewById(R.id.tv_register_authcode);
		getCode.performClick();
		Ui.waitUntil("the SMS", () -> Accounts.lastCode("13900001101") != null);
		Ui.waitUntil("the countdown", () -> getCode.getText().toString().endsWith(screen.getString(R.string.second)));

		((EditText) screen.findViewById(R.id.et_regidter_nickname)).setText("Old");
		((EditText) screen.findViewById(R.id.et_register_team)).setText("Team A");
		((EditText) screen.findViewById(R.id.et_register_password)).setText("secret1");
		EditText code = screen.findViewById(R.id.et_register_authcode);
		code.setText("12");
		screen.findViewById(R.id.tv_register_button).performClick();
		Ui.waitUntil("the short code", () -> screen.getString(R.string.wrong_authcode).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		code.setText(Accounts.lastCode("13900001101"));
		screen.findViewById(R.id.tv_register_button).performClick();
		RegisterJobTest.await(screen, MainActivity.class);
		assertTrue(CurrentUser.isLogin());
		assertEquals("13900001101", CurrentUser.getMobile());
		assertEquals("Old", CurrentUser.getUser().getNickname());
	}
}
