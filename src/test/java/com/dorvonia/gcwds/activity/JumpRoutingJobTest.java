package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jump routing: notifications and the profile's chat button open the screen bundle_jump names. */
@RunWith(AppTestRunner.class)
public class JumpRoutingJobTest {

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

	@Test
	public void jumpsFromNotificationsAndProfile() throws Exception {
		Peer amy = new Peer("13300000201", "Amy");
		Peer ben = new Peer("13300000202", "Ben");
		amy.contact("invite", ben.id, "hi");
		ben.contact("accept", amy.id, null);
		Accounts.logIn("13300000201", "secret1");

		// a message from Ben while the app is closed: its notification starts the launcher
		server.ChatRelay.sendText(ben.id, amy.id, "hello Amy", null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap("ChatActivity")).setup();
		ChatActivity chat = RegisterJobTest.follow(main.get(), ChatActivity.class);
		assertFalse(chat.isFinishing());
		assertEquals("Ben", ((TextView) chat.findViewById(R.id.tv_left)).getText().toString());

		// Cal asks to be Amy's friend: his request's notification reaches the running launcher
		Peer cal = new Peer("13300000203", "Cal");
		cal.contact("invite", amy.id, "hi");
		main.newIntent(tap("ProfileActivity"));
		ProfileActivity profile = RegisterJobTest.follow(main.get(), ProfileActivity.class);
		TextView name = profile.findViewById(R.id.tv_name);
		Ui.waitUntil("profile loaded", () -> name.getText().length() > 0);
		assertEquals("Cal", name.getText().toString());
		// Amy accepts; the profile's chat button goes through the launcher too
		profile.findViewById(R.id.button_accept).performClick();
		View send = profile.findViewById(R.id.button_send);
		Ui.waitUntil("friend buttons", () -> send.getVisibility() == View.VISIBLE);
		send.performClick();
		main.newIntent(shadowOf(profile).getNextStartedActivity());
		chat = RegisterJobTest.follow(main.get(), ChatActivity.class);
		assertEquals("Cal", ((TextView) chat.findViewById(R.id.tv_left)).getText().toString());

		// the account logs in elsewhere: the forced-logout notification opens the login screen
		Peer.chatLogin(amy.id);
		Intent kicked = tap("LoginActivity");
		Ui.waitUntil("logged out", () -> !CurrentUser.isLogin());
		main.newIntent(kicked);
		RegisterJobTest.follow(main.get(), LoginActivity.class);
		assertTrue(main.get().isFinishing());
	}
}
