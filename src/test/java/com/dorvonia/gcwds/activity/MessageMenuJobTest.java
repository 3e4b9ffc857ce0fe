package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatScreen.openChat;
import static com.dorvonia.gcwds.activity.ChatScreen.shown;
import static com.dorvonia.gcwds.activity.ChatScreen.type;
import static com.dorvonia.gcwds.fragment.ConversationsJobTest.rowFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** Message menu (ContextMenuActivity): copy, delete, forward to a recent contact or group. */
@RunWith(AppTestRunner.class)
public class MessageMenuJobTest {

	/** The view showing this text in the chat list. */
	static View textView(ChatActivity chat, String text) {
		ListView list = chat.findViewById(R.id.lv_content);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.tv_chatcontent);
			if (t != null && text.equals(t.getText().toString()))
				return t;
		}
		return null;
	}

	/** Clicks the view that shows this text. */
	static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (clickText(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** Long-presses the message, picks the menu item (null: taps beside the menu) and hands the result back. */
	static void menu(ChatActivity chat, String message, String item) {
		Ui.waitUntil(message, () -> textView(chat, message) != null);
		textView(chat, message).performLongClick();
		Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
		ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, open).setup().get();
		View root = ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		if (item == null)
			root.performClick();
		else
			clickText(root, item);
		shadowOf(chat).receiveResult(open, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		Ui.waitUntil("menu result", () -> true);
	}

	/** Picks this recent contact or group on the forward screen that the menu opened and hands the pick back. */
	static void forwardTo(ChatActivity chat, String name) {
		Intent select = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(SelectRecentContactsActivity.class.getName(), select.getComponent().getClassName());
		SelectRecentContactsActivity recent = Robolectric.buildActivity(SelectRecentContactsActivity.class, select).setup().get();
		ListView contacts = recent.findViewById(R.id.lv_contacts);
		Ui.waitUntil("recent contacts", () -> rowFor(contacts, name) != null);
		View row = rowFor(contacts, name);
		contacts.performItemClick(row, contacts.indexOfChild(row) + contacts.getFirstVisiblePosition(), 0);
		Ui.confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
		shadowOf(chat).receiveResult(select, Activity.RESULT_OK, shadowOf(recent).getResultIntent());
	}

	@Test
	public void copiesDeletesAndForwards() {
		Accounts.loggedIn("13700000601");
		Peer bob = new Peer("13700000602", "Bob");
		Peer carol = new Peer("13700000603", "Carol");
		String group = (String) carol.call("/chat/groups", Map.of("name", "Dancers", "members", List.of(CurrentUser.getId()), "allowInvites", true)).get("id");
		Ui.waitUntil("the invitation", () -> EMGroupManager.getInstance().getGroup(group) != null);
		carol.deliver(group, "GroupChat", "hello group");
		carol.deliver(CurrentUser.getId(), "Chat", "hi from carol");
		bob.deliver(CurrentUser.getId(), "Chat", "copy me");
		bob.deliver(CurrentUser.getId(), "Chat", "delete me");
		ChatActivity chat = openChat(bob.id, "single");

		// tapping beside the menu changes nothing
		menu(chat, "delete me", null);
		assertEquals("copy me|delete me", shown(chat));

		menu(chat, "copy me", "复制");
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		menu(chat, "delete me", "删除");
		Ui.waitUntil("deleted", () -> shown(chat).equals("copy me"));
		assertEquals(1, EMChatManager.getInstance().getConversation(bob.id).getAllMsgCount());

		menu(chat, "copy me", "转发");
		forwardTo(chat, "Carol");
		assertEquals("copy me", Peer.text(carol.waitFor(1)));
		Intent jump = shadowOf(chat).getNextStartedActivity();
		assertEquals("ChatActivity", jump.getStringExtra("bundle_jump"));
		assertEquals(carol.id, jump.getStringExtra("your_id"));

		// a forward to a group leaves this chat one-to-one
		menu(chat, "copy me", "转发");
		forwardTo(chat, "Dancers");
		assertEquals("GroupChat", carol.waitFor(2).get("chatType"));
		type(chat, "and this is for bob");
		chat.findViewById(R.id.button_send).performClick();
		Map<String, Object> got = bob.waitFor(1);
		assertEquals("and this is for bob", Peer.text(got));
		assertEquals("Chat", got.get("chatType"));
	}
}
