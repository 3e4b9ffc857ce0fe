package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatScreen.openChat;
import static com.dorvonia.gcwds.activity.ChatScreen.shown;
import static com.dorvonia.gcwds.activity.ChatScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Group chat and its details (GroupMemberActivity) as a member: members, block messages, clear history, leave. */
@RunWith(AppTestRunner.class)
public class GroupChatJobTest {

	/** The names on the member grid ("+" and "-" for the add and delete tiles). */
	static String members(GroupMemberActivity details) {
		GridView grid = details.findViewById(R.id.gv_user);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String item = (String) grid.getAdapter().getItem(i);
			String name = item.startsWith("#") ? item.substring(1)
					: ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString();
			s.append(s.length() == 0 ? "" : ",").append(name);
		}
		return s.toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void chatsInAGroupAndLeavesIt() {
		Accounts.loggedIn("13700000701");
		String me = CurrentUser.getId();
		Peer bob = new Peer("13700000702", "Bob");
		Peer carol = new Peer("13700000703", "Carol");
		String group = (String) bob.call("/chat/groups", Map.of("name", "Dancers", "members", List.of(me, carol.id), "allowInvites", true)).get("id");
		Ui.waitUntil("the invitation", () -> EMGroupManager.getInstance().getGroup(group) != null);
		bob.deliver(group, "GroupChat", "hello group");

		ChatActivity chat = openChat(group, "GroupChat");
		Ui.waitUntil("bob's message", () -> shown(chat).equals("hello group"));
		assertEquals("Dancers", ((TextView) chat.findViewById(R.id.tv_left)).getText().toString());
		type(chat, "hi all");
		chat.findViewById(R.id.button_send).performClick();
		assertEquals("hi all", Peer.text(bob.waitFor(1)));
		assertEquals("GroupChat", carol.waitFor(1).get("chatType"));

		// the details: members, and what a member may do
		chat.findViewById(R.id.iv_right).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		GroupMemberActivity details = Robolectric.buildActivity(GroupMemberActivity.class, open).setup().get();
		Ui.waitUntil("members", () -> members(details).equals("Bob," + CurrentUser.getUser().getNickname() + ",Carol,+"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.button_exit).getVisibility());
		details.findViewById(R.id.rl_change_group_name).performClick();
		Ui.waitUntil("toast", () -> "您不是群主，不能设置哦".equals(ShadowToast.getTextOfLatestToast()));

		// block the group's messages: Bob's next one does not come
		details.findViewById(R.id.rl_shield_group_message).performClick();
		Ui.waitUntil("blocked", () -> details.findViewById(R.id.iv_switch_open).getVisibility() == View.VISIBLE);
		bob.send(group, "GroupChat", "muted?");
		bob.deliver(me, "Chat", "after");
		assertFalse(shown(chat).contains("muted?"));

		// clear the history
		details.findViewById(R.id.rl_clear_history).performClick();
		Ui.confirm();
		assertEquals(0, EMChatManager.getInstance().getConversation(group).getAllMsgCount());

		// leave
		details.findViewById(R.id.button_exit).performClick();
		Ui.confirm();
		Ui.waitUntil("left", () -> EMGroupManager.getInstance().getGroup(group) == null);
		assertFalse(((List<Object>) bob.call("/chat/groups/" + group, null).get("members")).contains(me));
		Ui.waitUntil("main", () -> {
			Intent next = shadowOf(details).getNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}
}
