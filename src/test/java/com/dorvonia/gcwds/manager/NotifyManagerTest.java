package com.dorvonia.gcwds.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** New-message notifications: text and count per chat, tap opens the chat, sound/vibrate settings, quiet hours. */
@RunWith(AppTestRunner.class)
public class NotifyManagerTest {

	/** Quiet hours from minutes before now to minutes after (negative: a window that has passed). */
	static void quietHours(int from, int to) {
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		SharedPreferencesHelper.setBoolean("open_prevent_disturb", true);
		SharedPreferencesHelper.setInt("start_time_minute", (now + from + 1440) % 1440);
		SharedPreferencesHelper.setInt("end_time_minute", (now + to + 1440) % 1440);
	}

	/** The text of the one notification shown ("" when none). */
	static String text(NotificationManager nm) {
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		return shown.isEmpty() ? "" : shadowOf(shown.get(0)).getContentText().toString();
	}

	@Test
	public void notifiesAndOpensTheChat() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// on Samsung devices the tone is stopped after 2 s, without holding up the caller
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowBuild.setManufacturer("samsung");
		SharedPreferencesHelper.setBoolean("open_prevent_disturb", false);
		SettingManager.getInstance().setMsgSound(true);
		long start = System.currentTimeMillis();
		NotifyManager.getInstance().viberateAndPlayTone("1");
		assertTrue(System.currentTimeMillis() - start < 1500);
		// alerts closer than 2 s apart are dropped: the next one comes after that gap
		Thread.sleep(2000);

		Accounts.loggedIn("13700001001");
		Peer bob = new Peer("13700001002", "Bob");
		SettingManager.getInstance().setMsgVibrate(true);
		quietHours(-60, 60);
		bob.deliver(CurrentUser.getId(), "Chat", "ping");
		Ui.waitUntil("notified", () -> text(nm).equals("ping"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Bob", shadowOf(n).getContentTitle().toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertFalse("quiet hours", shadowOf(vibrator).isVibrating());

		quietHours(-120, -60);
		bob.deliver(CurrentUser.getId(), "Chat", "pong");
		Ui.waitUntil("counted", () -> text(nm).equals("[2条] pong"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// it vibrates just after it notifies
		Ui.waitUntil("vibrated", () -> Arrays.equals(new long[] {0, 180, 80, 120}, shadowOf(vibrator).getPattern()));

		// notifications switched off: that message is not counted
		SettingManager.getInstance().setMsgNotification(false);
		bob.deliver(CurrentUser.getId(), "Chat", "hush");
		SettingManager.getInstance().setMsgNotification(true);
		bob.deliver(CurrentUser.getId(), "Chat", "again");
		Ui.waitUntil("counted", () -> text(nm).equals("[3条] again"));

		// a tap opens the chat through the launcher screen
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob.id, chat.getStringExtra("your_id"));
		assertEquals("single", chat.getStringExtra("chat_type"));
	}
}
