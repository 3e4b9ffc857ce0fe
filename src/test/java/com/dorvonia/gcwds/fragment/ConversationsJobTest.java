package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.data.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Conversations tab: the list with unread counts, opening a conversation (long press, banner: ConversationFragmentTest). */
@RunWith(AppTestRunner.class)
public class ConversationsJobTest {

	@Test
	public void listsAndOpensConversations() {
		Accounts.loggedIn("13700000201");
		Peer bob = new Peer("13700000202", "Bob");
		bob.deliver(CurrentUser.getId(), "Chat", "one");
		bob.deliver(CurrentUser.getId(), "Chat", "two");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = conversationTab(controller.get());
		Ui.waitUntil("bob's row", () -> rowFor(list, "Bob") != null);
		View row = rowFor(list, "Bob");
		assertEquals("two", text(row, R.id.tv_message));
		assertEquals("2", text(row, R.id.tv_unread));
		assertEquals("2", text(controller.get().getWindow().getDecorView(), R.id.tv_unread_message_count));

		list.performItemClick(row, list.indexOfChild(row), 0);
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bob.id, open.getStringExtra("your_id"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView messages = chat.findViewById(R.id.lv_content);
		Ui.waitUntil("the messages", () -> messages.getCount() - messages.getHeaderViewsCount() - messages.getFooterViewsCount() == 2);
		chat.onBackPressed();
		controller.pause().resume();
		Ui.waitUntil("read", () -> text(rowFor(list, "Bob"), R.id.tv_unread).isEmpty()
				&& text(controller.get().getWindow().getDecorView(), R.id.tv_unread_message_count).isEmpty());
	}

	/** Long-presses a row and picks the item with that title (null: picks nothing); returns the titles offered. */
	static List<String> menu(ListView list, String name, String item) {
		list.showContextMenuForChild(rowFor(list, name));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			String title = ((MenuItem) dialog.getListView().getAdapter().getItem(i)).getTitle().toString();
			titles.add(title);
			if (title.equals(item))
				shadowOf(dialog).clickOnItem(i);
		}
		if (item == null)
			dialog.dismiss();
		Ui.waitUntil("menu", () -> true);
		return titles;
	}

	public static ListView conversationTab(MainActivity main) {
		main.findViewById(R.id.rl_navigate_conversation).performClick();
		Ui.waitUntil("tab", () -> main.findViewById(R.id.lv_conversation) != null);
		return main.findViewById(R.id.lv_conversation);
	}

	public static String text(View parent, int id) {
		TextView t = parent.findViewById(id);
		return t != null && t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	public static View rowFor(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.tv_name)))
				return list.getChildAt(i);
		return null;
	}
}
