package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatScreen.openChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Chat partner details (PersonalMemberActivity): clear the history, start a group with picked friends. */
@RunWith(AppTestRunner.class)
public class PartnerDetailsJobTest {

	@SuppressWarnings("unchecked")
	@Test
	public void clearsHistoryAndStartsAGroup() {
		Accounts.loggedIn("13700000801");
		Peer bob = new Peer("13700000802", "Bob");
		Peer carol = new Peer("13700000803", "Carol");
		bob.deliver(CurrentUser.getId(), "Chat", "hello");
		ChatActivity chat = openChat(bob.id, "single");
		chat.findViewById(R.id.iv_right).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(bob.id, open.getStringExtra("user_id"));
		PersonalMemberActivity details = Robolectric.buildActivity(PersonalMemberActivity.class, open).setup().get();
		GridView grid = details.findViewById(R.id.gridview);
		assertEquals("Bob", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());

		details.findViewById(R.id.button_clear).performClick();
		Ui.confirm();
		assertEquals(0, EMChatManager.getInstance().getConversation(bob.id).getAllMsgCount());

		// the add tile picks friends for a new group; picking nobody makes none
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of(bob.id), pick.getStringArrayListExtra("default_values"));
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("values", new ArrayList<>()));
		assertNull(shadowOf(details).getNextStartedActivity());
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("values", new ArrayList<>(List.of(carol.id))));
		Ui.waitUntil("the group chat", () -> {
			Intent next = shadowOf(details).peekNextStartedActivity();
			return next != null && "GroupChat".equals(next.getStringExtra("chat_type"));
		});
		String group = shadowOf(details).getNextStartedActivity().getStringExtra("your_id");
		Map<String, Object> made = bob.call("/chat/groups/" + group, null);
		assertEquals(CurrentUser.getUser().getNickname() + "、Bob", made.get("name"));
		assertEquals(Set.of(CurrentUser.getId(), bob.id, carol.id), Set.copyOf((List<Object>) made.get("members")));
	}
}
