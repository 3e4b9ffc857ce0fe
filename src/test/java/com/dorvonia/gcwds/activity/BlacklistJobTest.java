package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

/** The blacklist (from Settings) — listed, opened, unblocked with a long press; the user's messages get through again. */
@RunWith(AppTestRunner.class)
public class BlacklistJobTest {
	private static Object say(Peer from, String text) {
		return from.call("/chat/messages", Map.of("to", CurrentUser.getId(), "chatType", "Chat", "type", "TXT",
				"body", Map.of("text", text))).getOrDefault("error", "");
	}

	@Test
	public void listOpenUnblock() throws Exception {
		Accounts.loggedIn("13600001101");
		Peer sal = new Peer("13600001102", "Sal");
		sal.befriend();
		EMContactManager.getInstance().addUserToBlackList(sal.id, true);
		assertEquals("blocked", say(sal, "hello?"));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_blacklist).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class, next).setup().get();
		ListView list = blacklist.findViewById(R.id.lv_user);
		assertEquals(1, list.getCount());
		assertEquals("Sal", ((User) list.getItemAtPosition(0)).getDisplayName());
		list.performItemClick(null, 0, 0);
		assertEquals(sal.id, shadowOf(blacklist).getNextStartedActivity().getStringExtra("user_id"));

		Ui.longPress(list, 0, "移出黑名单");
		Ui.waitUntilWithClock("unblocked", () -> list.getCount() == 0);
		assertFalse(EMContactManager.getInstance().getBlackListUsernames().contains(sal.id));
		assertEquals("", say(sal, "hello again"));
		Ui.waitUntil("message received", () -> EMChatManager.getInstance().getConversation(sal.id).getAllMsgCount() > 0);
	}
}
