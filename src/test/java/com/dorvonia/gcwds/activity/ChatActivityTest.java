package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatScreen.openChat;
import static com.dorvonia.gcwds.activity.ChatScreen.scrollToTop;
import static com.dorvonia.gcwds.activity.ChatScreen.shown;
import static com.dorvonia.gcwds.activity.ChatScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Rules of ChatActivity and its MessageAdapter: each message is listed and sent once, also when
 * one arrives while another is sent; scrolling to the top pages back through history.
 */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {

	@Test
	public void sendsOnceAndPagesBack() throws Exception {
		Accounts.loggedIn("13700000303");
		Peer bob = new Peer("13700000304", "Bob");
		bob.deliver(CurrentUser.getId(), "Chat", "m0");
		ChatActivity chat = openChat(bob.id, "single");
		for (int i = 1; i <= 21; i++) {
			type(chat, "m" + i);
			chat.findViewById(R.id.button_send).performClick();
			int n = i;
			Ui.waitUntil("m" + i, () -> shown(chat).endsWith("|m" + n));
		}
		// Bob's message is on its way to the screen when the user sends
		String id = bob.send(CurrentUser.getId(), "Chat", "crossing");
		long end = System.currentTimeMillis() + 10000;
		while (EMChatManager.getInstance().getMessage(id) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Thread.sleep(200);
		type(chat, "m22");
		chat.findViewById(R.id.button_send).performClick();
		Ui.waitUntil("both", () -> shown(chat).endsWith("|m21|m22|crossing"));
		bob.waitFor(22);
		Thread.sleep(300);
		bob.poll();
		assertEquals(22, bob.inbox.size());
		for (int i = 0; i < 22; i++)
			assertEquals("m" + (i + 1), Peer.text(bob.inbox.get(i)));
		chat.onBackPressed();

		// after a restart only the newest messages are loaded; scrolling to the top pages back
		Accounts.logIn("13700000303", "secret1");
		ChatActivity again = openChat(bob.id, "single");
		Ui.waitUntil("the newest page", () -> shown(again).split("\\|").length == 21);
		assertTrue(shown(again).startsWith("m3|"));
		scrollToTop(again);
		Ui.waitUntil("the older page", () -> shown(again).startsWith("m0|m1|m2|m3|"));
	}
}
