package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.manager.UserManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The chat screen as the device's user sees it (the other user: com.dorvonia.gcwds.Peer). */
public final class ChatScreen {
	private ChatScreen() {
	}

	/** The chat screen as the conversations tab opens it (once it knows the user). */
	public static ChatActivity openChat(String yourId, String type) {
		if ("single".equals(type))
			Ui.waitUntil("user " + yourId, () -> UserManager.getInstance().getUser(yourId, false) != null);
		Intent intent = new Intent().putExtra("your_id", yourId).putExtra("chat_type", type);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** The texts the chat lists, oldest first. */
	public static String shown(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.lv_content);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof EMMessage && ((EMMessage) item).getBody() instanceof TextMessageBody)
				s.append(s.length() == 0 ? "" : "|").append(((TextMessageBody) ((EMMessage) item).getBody()).getMessage());
		}
		return s.toString();
	}

	/** Scrolls the chat to its top, where older messages are paged in. */
	public static void scrollToTop(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.lv_content);
		Ui.waitUntil("top", () -> {
			list.setSelection(0);
			return list.getFirstVisiblePosition() == 0;
		});
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static void type(ChatActivity chat, String text) {
		chat.findViewById(R.id.button_set_mode_text).performClick();
		((EditText) chat.findViewById(R.id.et_send_message)).append(text);
	}
}
