package com.dorvonia.gcwds.adapter;

import static com.dorvonia.gcwds.activity.ChatPeer.openChat;
import static com.dorvonia.gcwds.activity.ChatPeer.shown;
import static com.dorvonia.gcwds.activity.ChatPeer.type;
import static org.junit.Assert.assertEquals;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.ChatPeer;
import com.dorvonia.gcwds.data.CurrentUser;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J17: refreshes queued together all reach the list (a message received while one is sent keeps both). */
@RunWith(AppTestRunner.class)
public class MessageAdapterTest {

	@Test
	public void keepsCrossingMessages() throws Exception {
		Accounts.loggedIn("13700000305");
		ChatPeer bob = new ChatPeer("13700000306", "Bob");
		bob.deliver(CurrentUser.getId(), "Chat", "hi");
		ChatActivity chat = openChat(bob.id, "single");
		Ui.waitUntil("hi", () -> shown(chat).equals("hi"));

		// Bob's message is on its way to the screen when the user sends
		String id = bob.send(CurrentUser.getId(), "Chat", "crossing");
		long end = System.currentTimeMillis() + 10000;
		while (EMChatManager.getInstance().getMessage(id) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Thread.sleep(200);
		type(chat, "mine");
		chat.findViewById(R.id.button_send).performClick();
		Ui.waitUntil("both", () -> shown(chat).equals("hi|mine|crossing"));
		assertEquals("mine", ChatPeer.text(bob.waitFor(1)));
	}
}
