package com.dorvonia.gcwds.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.InviteMessage.InviteMesageStatus;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.lib.download.DownloadItem;
import com.dorvonia.lib.download.DownloadManager;
import com.dorvonia.lib.download.DownloadTask;
import com.dorvonia.lib.download.Status;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The listeners the start registers: contact events saved and notified, new messages notified,
 * and the connection: downloads paused when the account is taken over elsewhere, resumed on Wi-Fi.
 */
@RunWith(AppTestRunner.class)
public class StartupListenersJobTest {

	/** A download that stays running (its address is being looked up) until it is stopped. */
	static class Lookup extends DownloadTask {
		int starts;

		public String getTaskId() {
			return "1";
		}

		public String getPath() {
			return null;
		}

		public String getUrl() {
			return null;
		}

		@Override
		public void before(DownloadItem item, CompleteListener listener) {
			starts++;
		}
	}

	/** Whether a notification with this ticker text is shown. */
	static boolean notified(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (text.equals(String.valueOf(n.tickerText)))
				return true;
		return false;
	}

	@Test
	public void eventsAreSavedAndNotified() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Accounts.loggedIn("13500000051");
		String me = CurrentUser.getId();
		Peer bob = new Peer("13500000052", "Bob");
		String friend = bob.id;

		// An invitation: saved as a request, and notified.
		bob.contact("invite", me, "一起走路吧");
		Ui.waitUntil("request saved", () -> InviteMessageDao.getInstance().getMessage(friend) != null);
		assertEquals(InviteMesageStatus.APPLYING, InviteMessageDao.getInstance().getMessage(friend).getStatus());
		assertEquals("一起走路吧", InviteMessageDao.getInstance().getMessage(friend).getReason());
		Ui.waitUntil("request notified", () -> notified("Bob请求加你为好友"));

		// Accepted: the friend is saved and the request marked agreed.
		EMChatManager.getInstance().acceptInvitation(friend);
		// The friend is saved first, then the request is marked agreed.
		Ui.waitUntil("friend saved", () -> "1".equals(UserManager.getInstance().getUser(friend, false).relation)
				&& InviteMessageDao.getInstance().getMessage(friend).getStatus() == InviteMesageStatus.AGREED);

		// A message is notified.
		server.ChatRelay.sendText(friend, me, "今天走了多少步？", null);
		Ui.waitUntil("message notified", () -> notified("今天走了多少步？"));

		// The friend deletes this user: kept as a former contact, the request is gone.
		bob.contact("delete", me, null);
		Ui.waitUntil("friend deleted", () -> "3".equals(UserManager.getInstance().getUser(friend, false).relation));
		assertNull(InviteMessageDao.getInstance().getMessage(friend));

		// The account logs in on another phone: downloads stop, the user is told and logged out;
		// logged in again on Wi-Fi, downloads go on.
		Lookup lookup = new Lookup();
		DownloadManager downloads = new DownloadManager() {
			public String getType() {
				return "startup";
			}
		};
		downloads.addTask(lookup);
		assertEquals(Status.RUNNING, lookup.getDownloadItem().getStatus());
		Peer.chatLogin(me);
		Ui.waitUntil("taken over", () -> notified("您的帐号已经在其他设备登录") && !CurrentUser.isLoginDorvonia());
		assertEquals(Status.PENDING, lookup.getDownloadItem().getStatus());
		Accounts.logIn("13500000051", "secret1");
		Ui.waitUntil("download resumed", () -> lookup.getDownloadItem().getStatus() == Status.RUNNING);
		assertEquals(2, lookup.starts);
	}
}
