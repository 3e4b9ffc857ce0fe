package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatPeer.openChat;
import static com.dorvonia.gcwds.activity.ChatPeer.shown;
import static com.dorvonia.gcwds.activity.ChatPeer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** J17 rules of ChatActivity: each message is sent once, and scrolling to the top pages back through history. */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {

	@Test
	public void sendsOnceAndPagesBack() throws Exception {
		Accounts.loggedIn("13700000303");
		ChatPeer bob = new ChatPeer("13700000304", "Bob");
		bob.deliver(CurrentUser.getId(), "Chat", "m0");
		ChatActivity chat = openChat(bob.id, "single");
		for (int i = 1; i <= 22; i++) {
			type(chat, "m" + i);
			chat.findViewById(R.id.button_send).performClick();
			int n = i;
			Ui.waitUntil("m" + i, () -> shown(chat).endsWith("|m" + n));
		}
		bob.waitFor(22);
		Thread.sleep(300);
		bob.poll();
		assertEquals(22, bob.inbox.size());
		for (int i = 0; i < 22; i++)
			assertEquals("m" + (i + 1), ChatPeer.text(bob.inbox.get(i)));
		chat.onBackPressed();

		// after a restart only the newest messages are loaded; scrolling to the top pages back
		Accounts.logIn("13700000303", "secret1");
		ChatActivity again = openChat(bob.id, "single");
		Ui.waitUntil("the newest page", () -> shown(again).split("\\|").length == 21);
		assertTrue(shown(again).startsWith("m2|"));
		ListView list = again.findViewById(R.id.lv_content);
		list.setSelection(0);
		Ui.waitUntil("top", () -> list.getFirstVisiblePosition() == 0);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Ui.waitUntil("the older page", () -> shown(again).startsWith("m0|m1|m2|"));
	}
}
