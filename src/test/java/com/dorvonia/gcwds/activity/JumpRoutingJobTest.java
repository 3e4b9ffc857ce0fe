package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.util.EncryptionUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** J02 jump routing: notifications and the profile's chat button open the screen bundle_jump names. */
@RunWith(AppTestRunner.class)
public class JumpRoutingJobTest {

	/** POSTs JSON to the chat relay (token null: no login yet). */
	static JSONObject relay(String path, String token, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gcwds.server") + path).openConnection();
		if (token != null)
			c.setRequestProperty("Authorization", "Bearer " + token);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	static String relayLogin(String id) throws Exception {
		return relay("/chat/login", null, new JSONObject().put("username", id)
				.put("password", EncryptionUtil.getMD5Str(EncryptionUtil.sha1Base64("secret1")))).getString("token");
	}

	static String register(String mobile, String name) throws Exception {
		return new JSONObject(Accounts.register(mobile, "secret1", name)).getJSONObject("user").getString("id");
	}

	/** Waits for a notification that jumps to the screen, and returns the intent its tap sends. */
	static Intent tap(String jump) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent[] tapped = new Intent[1];
		Ui.waitUntil("a notification to " + jump, () -> {
			for (Notification n : shadowOf(nm).getAllNotifications())
				if (jump.equals((tapped[0] = shadowOf(n.contentIntent).getSavedIntent()).getStringExtra("bundle_jump")))
					return true;
			return false;
		});
		return tapped[0];
	}

	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void jumpsFromNotificationsAndProfile() throws Exception {
		String amy = register("13300000201", "Amy");
		String ben = register("13300000202", "Ben");
		String benToken = relayLogin(ben);
		relay("/chat/contacts/invite", relayLogin(amy), new JSONObject().put("user", ben).put("reason", "hi"));
		relay("/chat/contacts/accept", benToken, new JSONObject().put("user", amy));
		Accounts.logIn("13300000201", "secret1");

		// a message from Ben while the app is closed: its notification starts the launcher
		server.ChatRelay.sendText(ben, amy, "hello Amy", null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap("ChatActivity")).setup();
		ChatActivity chat = follow(main.get(), ChatActivity.class);
		assertFalse(chat.isFinishing());
		assertEquals("Ben", ((TextView) chat.findViewById(R.id.tv_left)).getText().toString());

		// Cal asks to be Amy's friend: his request's notification reaches the running launcher
		String cal = register("13300000203", "Cal");
		relay("/chat/contacts/invite", relayLogin(cal), new JSONObject().put("user", amy).put("reason", "hi"));
		main.newIntent(tap("ProfileActivity"));
		ProfileActivity profile = follow(main.get(), ProfileActivity.class);
		TextView name = profile.findViewById(R.id.tv_name);
		Ui.waitUntil("profile loaded", () -> name.getText().length() > 0);
		assertEquals("Cal", name.getText().toString());
		// Amy accepts; the profile's chat button goes through the launcher too
		profile.findViewById(R.id.button_accept).performClick();
		View send = profile.findViewById(R.id.button_send);
		Ui.waitUntil("friend buttons", () -> send.getVisibility() == View.VISIBLE);
		send.performClick();
		main.newIntent(shadowOf(profile).getNextStartedActivity());
		chat = follow(main.get(), ChatActivity.class);
		assertEquals("Cal", ((TextView) chat.findViewById(R.id.tv_left)).getText().toString());

		// the account logs in elsewhere: the forced-logout notification opens the login screen
		relayLogin(amy);
		Intent kicked = tap("LoginActivity");
		Ui.waitUntil("logged out", () -> !CurrentUser.isLogin());
		main.newIntent(kicked);
		follow(main.get(), LoginActivity.class);
		assertTrue(main.get().isFinishing());
	}
}
