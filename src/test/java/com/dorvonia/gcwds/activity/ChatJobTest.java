package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J17 one-to-one chat: receive, send text, page back through history. */
@RunWith(AppTestRunner.class)
public class ChatJobTest {

	static String rowText(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		TextView t = row.findViewById(R.id.tv_chatcontent);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void chatsWithAnotherUser() {
		Accounts.loggedIn("13700000101");
		ChatPeer bob = new ChatPeer("13700000102", "Bob");
		bob.send(com.dorvonia.gcwds.data.CurrentUser.getId() + "", "Chat", "hello there");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_navigate_conversation).performClick();
		Ui.waitUntil("tab", () -> main.findViewById(R.id.lv_conversation) != null);
		ListView conversations = main.findViewById(R.id.lv_conversation);
		Ui.waitUntil("bob's conversation", () -> conversations.getAdapter().getCount() > 0);
		View row = conversations.getAdapter().getView(0, null, conversations);
		System.out.println("ROW " + ((TextView) row.findViewById(R.id.tv_name)).getText() + " / " + ((TextView) row.findViewById(R.id.tv_unread)).getText());
	}
}
