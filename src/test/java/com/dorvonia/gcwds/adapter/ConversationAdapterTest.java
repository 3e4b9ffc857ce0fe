package com.dorvonia.gcwds.adapter;

import static org.junit.Assert.assertEquals;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.Group;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.manager.GroupCache;
import com.dorvonia.gcwds.manager.UserManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The conversation list's order: pinned ones first, then the newest last message first. */
@RunWith(AppTestRunner.class)
public class ConversationAdapterTest {

	static EMConversation conversation(String name, boolean group, long lastTime) {
		if (!group) {
			User u = new User();
			u.id = name;
			u.setNickname("U" + name);
			u.updateTime = System.currentTimeMillis();
			UserManager.getInstance().saveUser(u);
		}
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(group ? "13300000700" : name);
		m.setReceipt(name);
		m.setChatType(group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
		m.addBody(new TextMessageBody("hi"));
		m.setMsgTime(lastTime);
		EMConversation c = EMChatManager.getInstance().getConversation(name);
		c.addMessage(m);
		return c;
	}

	static String order(List<EMConversation> list) {
		StringBuilder sb = new StringBuilder();
		for (EMConversation c : list)
			sb.append(c.getUserName()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void pinnedFirstThenNewest() {
		List<EMConversation> list = new ArrayList<>();
		list.add(conversation("13300000701", false, 1000));
		list.add(conversation("13300000702", false, 3000));
		list.add(conversation("g1", true, 2000));
		list.add(conversation("13300000703", false, 4000));
		list.add(conversation("g2", true, 500));
		ConversationAdapter adapter = new ConversationAdapter(RuntimeEnvironment.getApplication(), R.layout.item_conversation, list);
		adapter.sort(list);
		assertEquals("13300000703 13300000702 g1 13300000701 g2", order(list));

		// pinned from the long-press menu as ConversationFragment does: a user, then a group
		UserManager.getInstance().getUser("13300000701").setTop(true);
		Group g2 = new Group();
		g2.setId("g2");
		g2.setTop(true);
		GroupCache.getInstance().put(g2);
		adapter.sort(list);
		assertEquals("13300000701 g2 13300000703 13300000702 g1", order(list));

		UserManager.getInstance().getUser("13300000701").setTop(false);
		adapter.sort(list);
		assertEquals("g2 13300000703 13300000702 g1 13300000701", order(list));
	}
}
