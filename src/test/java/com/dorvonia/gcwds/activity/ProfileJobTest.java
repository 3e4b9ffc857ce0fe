package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.fragment.ContactsTabJobTest;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.protocol.message.CsPortraitUpload;
import com.dorvonia.protocol.message.ScPortraitUpload;
import com.dorvonia.protocol.service.PortraitService;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.easemob.chat.EMContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** A user's profile — add friend, accept, remark name, blacklist add/remove, delete, chat, view avatar (refuse: FriendRequestsJobTest). */
@RunWith(AppTestRunner.class)
public class ProfileJobTest {
	private static ProfileActivity open(String userId) {
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("user_id", userId)).setup().get();
		TextView name = p.findViewById(R.id.tv_name);
		Ui.waitUntil("profile loaded", () -> name.getText().length() > 0);
		return p;
	}

	@Test
	public void addFriendThenChat() throws Exception {
		Accounts.loggedIn("13600000101");
		Peer bob = new Peer("13600000102", "Bob");
		Peer carol = new Peer("13600000107", "Carol");
		ProfileActivity asked = open(carol.id);
		asked.findViewById(R.id.button_add).performClick();
		Ui.edit(asked, "Hi Carol");
		carol.next("contact_invited");
		ProfileActivity p = open(bob.id);
		assertEquals("Bob", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());

		// Carol's answer leaves Bob's profile as it was
		carol.contact("accept", CurrentUser.getId(), null);
		Ui.waitUntil("carol a friend", () -> "1".equals(UserManager.getInstance().getUser(carol.id).relation));
		Thread.sleep(500);
		Ui.waitUntil("", () -> true);
		assertEquals(View.GONE, p.findViewById(R.id.button_send).getVisibility());

		p.findViewById(R.id.button_add).performClick();
		Ui.edit(p, "Hi Bob");
		assertEquals("Hi Bob", bob.next("contact_invited").get("reason"));

		bob.contact("accept", CurrentUser.getId(), null);
		View send = p.findViewById(R.id.button_send);
		Ui.waitUntil("friend buttons", () -> send.getVisibility() == View.VISIBLE);
		assertTrue(bob.contacts().contains(CurrentUser.getId()));

		send.performClick();
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("ChatActivity", chat.getStringExtra("bundle_jump"));
		assertEquals(bob.id, chat.getStringExtra("your_id"));
	}

	/** A request from the other side is accepted; then remark name (an empty one cannot be saved), blacklist, unblock, delete. */
	@Test
	public void acceptRemarkBlacklistDelete() throws Exception {
		Accounts.loggedIn("13600000103");
		Peer dan = new Peer("13600000104", "Dan");
		String me = CurrentUser.getId();
		dan.contact("invite", me, "hello");
		Ui.waitUntil("request stored", () -> InviteMessageDao.getInstance().getMessage(dan.id) != null);
		ProfileActivity p = open(dan.id);
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_verify_group).getVisibility());
		p.findViewById(R.id.button_accept).performClick();
		assertEquals(me, ((List<?>) dan.next("contact_added").get("users")).get(0));
		assertEquals(me, ((Map<?, ?>) dan.next("message").get("message")).get("from"));
		Ui.waitUntil("friend buttons", () -> p.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);

		p.findViewById(R.id.tv_set_markname).performClick();
		Ui.assertNotSavable(p, " ");
		Ui.edit(p, "Danny");
		TextView name = p.findViewById(R.id.tv_name);
		Ui.waitUntil("remark shown", () -> "Danny".equals(name.getText().toString()));
		assertTrue(Accounts.call("user/info", "user_id", me, "sid", CurrentUser.getSessionId(), "request_user_id", dan.id)
				.contains("\"name2\":\"Danny\""));

		menu(p, R.id.layout_add_to_blacklist);
		Ui.confirm();
		View unblock = p.findViewById(R.id.button_remove_blacklist);
		Ui.waitUntil("blocked", () -> unblock.getVisibility() == View.VISIBLE);
		assertTrue(EMContactManager.getInstance().getBlackListUsernames().contains(dan.id));
		unblock.performClick();
		Ui.waitUntil("unblocked", () -> unblock.getVisibility() == View.GONE);
		assertFalse(EMContactManager.getInstance().getBlackListUsernames().contains(dan.id));

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView contacts = ContactsTabJobTest.contactsTab(main.get());
		Ui.waitUntilWithClock("friend in the contacts tab", () -> ContactsTabJobTest.names(contacts).contains("Danny"));
		menu(p, R.id.layout_delete_contact);
		Ui.confirm();
		Ui.waitUntil("closed", p::isFinishing);
		assertEquals(List.of(), dan.contacts());
		main.pause().resume();
		Ui.waitUntilWithClock("gone from the contacts tab", () -> !ContactsTabJobTest.names(contacts).contains("Danny"));
	}

	/** A user's big avatar opens in the viewer. */
	@Test
	public void viewAvatar() throws Exception {
		Accounts.loggedIn("13600000105");
		Peer eve = new Peer("13600000106", "Eve");
		File png = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		boolean[] uploaded = new boolean[1];
		PortraitService.upload(new CsPortraitUpload().setUserId(eve.id).setSid(eve.sid).setPortrait(png),
				new ServiceCallback<ScPortraitUpload>() {
					@Override
					public void onSuccess(ScPortraitUpload out) {
						uploaded[0] = true;
					}
				});
		Ui.waitUntil("portrait uploaded", () -> uploaded[0]);
		ProfileActivity p = open(eve.id);
		p.findViewById(R.id.iv_avatar).performClick();
		Intent viewer = shadowOf(p).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringArrayListExtra("bundle_urls").get(0).contains("portrait"));
	}

	private static void menu(ProfileActivity p, int item) {
		p.findViewById(R.id.iv_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}
}
