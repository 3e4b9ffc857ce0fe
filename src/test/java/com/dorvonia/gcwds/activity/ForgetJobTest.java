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

/** Forgotten password: a code by SMS, a new password, then logging in with it. */
@RunWith(AppTestRunner.class)
public class ForgetJobTest {

	@Test
	public void resetsThePasswordWithTheSmsCode() {
		Accounts.register("13900000701", "secret1", "Fay");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		ForgetActivity forget = RegisterJobTest.follow(login, ForgetActivity.class);

		((EditText) forget.findViewById(R.id.phone_edit)).setText("13900000701");
		TextView getCode = forget.findViewById(R.id.btn_authcode);
		getCode.performClick();
		Ui.waitUntil("the SMS", () -> Accounts.lastCode("13900000701") != null);
		Ui.waitUntil("the countdown", () -> !getCode.isEnabled() && getCode.getText().toString().endsWith("秒"));

		((EditText) forget.findViewById(R.id.authcode_edit)).setText(Accounts.lastCode("13900000701"));
		((EditText) forget.findViewById(R.id.password_edit)).setText("secret2");
		((EditText) forget.findViewById(R.id.password_again_edit)).setText("secret3");
		forget.findViewById(R.id.reset_button).performClick();
		Ui.waitUntil("the mismatch", () -> "两次输入的密码必须一致".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		((EditText) forget.findViewById(R.id.password_again_edit)).setText("secret2");
		forget.findViewById(R.id.reset_button).performClick();
		LoginActivity again = RegisterJobTest.await(forget, LoginActivity.class);
		assertEquals("修改成功，请用新密码登陆", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing());

		((EditText) again.findViewById(R.id.et_mobile)).setText("13900000701");
		((EditText) again.findViewById(R.id.et_password)).setText("secret2");
		again.findViewById(R.id.button_login).performClick();
		RegisterJobTest.await(again, MainActivity.class);
		assertTrue(CurrentUser.isLogin());
	}
}
