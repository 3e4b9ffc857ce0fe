package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.adapter.select.SelectItem;
import com.dorvonia.gcwds.data.CurrentUser;
import com.easemob.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** Groups — create one with friends picked in the contact picker (a cancelled pick creates none), list, open. */
@RunWith(AppTestRunner.class)
public class GroupsJobTest {
	private static void tick(ListView list, String name) {
		int[] at = { -1 };
		Ui.waitUntilWithClock(name + " in the picker", () -> {
			for (int i = 0; i < list.getCount(); i++)
				if (name.equals(((SelectItem) list.getItemAtPosition(i)).name))
					at[0] = i;
			return at[0] >= 0;
		});
		list.setSelection(at[0]);
		Ui.waitUntilWithClock(name + " shown", () -> list.getChildAt(at[0] - list.getFirstVisiblePosition()) != null);
		list.performItemClick(list.getChildAt(at[0] - list.getFirstVisiblePosition()), at[0], at[0]);
	}

	@Test
	public void createListOpen() throws Exception {
		Accounts.loggedIn("13600001001");
		Peer quin = new Peer("13600001002", "Quin");
		quin.befriend();
		Peer rex = new Peer("13600001003", "Rex");
		rex.befriend();

		GroupCreateActivity cancelled = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
		ShadowActivity.IntentForResult pick = shadowOf(cancelled).getNextStartedActivityForResult();
		SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class, pick.intent).setup().get();
		select.onBackPressed();
		shadowOf(cancelled).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertTrue(cancelled.isFinishing());

		GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
		pick = shadowOf(create).getNextStartedActivityForResult();
		select = Robolectric.buildActivity(SelectContactsActivity.class, pick.intent).setup().get();
		ListView friends = select.findViewById(R.id.lv_contacts);
		tick(friends, "Quin");
		tick(friends, "Rex");
		select.findViewById(R.id.button_right).performClick();
		shadowOf(create).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		Ui.waitUntil("group chat opened", () -> shadowOf(create).peekNextStartedActivity() != null);
		Intent chat = shadowOf(create).getNextStartedActivity();
		assertEquals("GroupChat", chat.getStringExtra("chat_type"));
		String groupId = chat.getStringExtra("your_id");
		Map<?, ?> group = (Map<?, ?>) quin.next("group_invited").get("group");
		assertEquals(groupId, group.get("id"));
		assertEquals(CurrentUser.getUser().getNickname() + "、Quin", group.get("name"));
		rex.next("group_invited");

		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView list = groups.findViewById(R.id.lv_group);
		Ui.waitUntil("group listed", () -> list.getCount() == 1
				&& "共1个群聊".contentEquals(((TextView) groups.findViewById(R.id.tv_group_sum)).getText()));
		assertEquals(groupId, ((EMGroup) list.getItemAtPosition(0)).getGroupId());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals("ChatActivity", open.getStringExtra("bundle_jump"));
		assertEquals(groupId, open.getStringExtra("your_id"));
		assertTrue(groups.isFinishing());
	}
}
