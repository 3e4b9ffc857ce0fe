package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.GroupChatJobTest.members;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Group details as the owner: rename, add and remove members, dissolve. */
@RunWith(AppTestRunner.class)
public class GroupMemberActivityTest {

	static void tile(GroupMemberActivity details, String tile) {
		GridView grid = details.findViewById(R.id.gv_user);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (tile.equals(grid.getAdapter().getItem(i)))
				grid.performItemClick(grid.getChildAt(i), i, i);
		Ui.waitUntil("tile", () -> true);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void ownerRenamesAddsRemovesAndDissolves() throws Exception {
		Accounts.loggedIn("13700000711");
		String me = CurrentUser.getUser().getNickname();
		Peer bob = new Peer("13700000712", "Bob");
		Peer carol = new Peer("13700000713", "Carol");
		Peer dave = new Peer("13700000714", "Dave");
		String[] group = new String[1];
		Thread create = new Thread(() -> {
			try {
				group[0] = EMGroupManager.getInstance().createPrivateGroup("Team", "", new String[] {bob.id, carol.id}, true, 200).getGroupId();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		create.start();
		create.join();

		GroupMemberActivity details = Robolectric.buildActivity(GroupMemberActivity.class,
				new Intent().putExtra("group_id", group[0])).setup().get();
		Ui.waitUntil("members", () -> members(details).equals(me + ",Bob,Carol,+,-"));

		// rename: the new name shows at once and reaches the others
		details.findViewById(R.id.rl_change_group_name).performClick();
		assertEquals("Team", shadowOf(details).peekNextStartedActivityForResult().intent.getStringExtra("default_value"));
		Ui.edit(details, "Team B");
		Ui.waitUntil("new name", () -> "Team B".equals(((TextView) details.findViewById(R.id.tv_group_name)).getText().toString()));
		assertTrue(((TextView) details.findViewById(R.id.tv_left)).getText().toString().startsWith("Team B"));
		assertEquals("Team B", bob.call("/chat/groups/" + group[0], null).get("name"));

		// add Dave through the picker
		tile(details, "#+");
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactsActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<>(List.of(dave.id));
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("values", picked));
		// (the picker lists friends, whose names the device knows; Dave is shown by his id until then)
		Ui.waitUntil("dave", () -> members(details).contains(dave.id));
		assertTrue(dave.call("/chat/poll?after=0&wait=0", null).toString().contains("group_invited"));

		// remove Carol in delete mode
		tile(details, "#-");
		GridView grid = details.findViewById(R.id.gv_user);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (carol.id.equals(grid.getAdapter().getItem(i)))
				grid.performItemClick(grid.getChildAt(i), i, i);
		Ui.confirm();
		Ui.waitUntil("carol removed", () -> !members(details).contains("Carol"));
		assertFalse(((List<Object>) bob.call("/chat/groups/" + group[0], null).get("members")).contains(carol.id));

		// dissolve
		details.onBackPressed();
		details.findViewById(R.id.button_disband).performClick();
		Ui.confirm();
		Ui.waitUntil("dissolved", () -> EMGroupManager.getInstance().getGroup(group[0]) == null);
		assertTrue(bob.call("/chat/poll?after=0&wait=0", null).toString().contains("group_destroyed"));
	}
}
