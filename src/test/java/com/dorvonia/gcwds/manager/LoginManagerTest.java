package com.dorvonia.gcwds.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.listener.CompleteListener;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.ChatJson;
import server.ChatRelay;

/** Rules: a chat login refused (-1005) goes through UserService.syncHx, which repairs the chat account, and is tried again once. */
@RunWith(AppTestRunner.class)
public class LoginManagerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void refusedChatLoginIsRepairedAndRetried() {
		String reply = Accounts.register("13900000611", "secret1", "Mo");
		String id = String.valueOf(((java.util.Map<String, Object>) ChatJson.parseObject(reply).get("user")).get("id"));
		ChatRelay.setAccount(id, "a password the relay lost");

		Accounts.logIn("13900000611", "secret1");
		assertTrue(CurrentUser.isLoginHuanXin() && id.equals(CurrentUser.getId()));

		// a login still refused after the repair is reported, not tried again
		final String[] outcome = new String[1];
		LoginManager.getInstance().loginHX(id, "not the password", new CompleteListener() {
			@Override
			public void onSuccess() {
				outcome[0] = "logged in";
			}

			@Override
			public void onFail(String message) {
				outcome[0] = "refused";
			}
		});
		Ui.waitUntil("the answer", () -> outcome[0] != null);
		assertEquals("refused", outcome[0]);
	}
}
