package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatScreen.openChat;
import static com.dorvonia.gcwds.activity.ChatScreen.shown;
import static com.dorvonia.gcwds.activity.ChatScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;

/** One-to-one chat: send text and emoji, receive one and a burst (paging back: ChatActivityTest). */
@RunWith(AppTestRunner.class)
public class ChatJobTest {

	@Test
	public void chatsWithAnotherUser() {
		Accounts.loggedIn("13700000301");
		Peer bob = new Peer("13700000302", "Bob");
		bob.deliver(CurrentUser.getId(), "Chat", "hello there");

		ChatActivity chat = openChat(bob.id, "single");
		Ui.waitUntil("bob's message", () -> shown(chat).equals("hello there"));
		// voice mode first; an empty field sends nothing, and the send button shows once there is text
		assertEquals(View.GONE, chat.findViewById(R.id.button_send).getVisibility());
		chat.findViewById(R.id.button_send).performClick();
		Ui.waitUntil("idle", () -> true);
		assertEquals("hello there", shown(chat));
		type(chat, "hi Bob ");
		chat.findViewById(R.id.iv_emoji_normal).performClick();
		Ui.waitUntil("emoji", () -> chat.findViewById(R.id.gridview) != null);
		GridView emoji = chat.findViewById(R.id.gridview);
		emoji.performItemClick(emoji.getChildAt(0), 0, 0);
		chat.findViewById(R.id.button_send).performClick();
		assertEquals("hi Bob [ee_1]", Peer.text(bob.waitFor(1)));
		Ui.waitUntil("shown", () -> shown(chat).equals("hello there|hi Bob [ee_1]"));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_send_message)).getText().toString());

		// a burst of replies shows within a few seconds, in order
		long start = System.currentTimeMillis();
		for (String text : new String[] { "got it", "one", "two", "three", "four" })
			bob.deliver(CurrentUser.getId(), "Chat", text);
		Ui.waitUntil("the replies", () -> shown(chat).endsWith("|got it|one|two|three|four"));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
