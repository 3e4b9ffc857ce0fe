package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.ChatPeer;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.manager.UserManager;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J16 conversations tab: list with unread counts, open, delete or pin on long press, banner, public accounts. */
@RunWith(AppTestRunner.class)
public class ConversationsJobTest {

	@Test
	public void listsAndOpensConversations() {
		Accounts.loggedIn("13700000201");
		ChatPeer bob = new ChatPeer("13700000202", "Bob");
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
		Ui.waitUntil("the messages", () -> messages.getAdapter().getCount() == 3);
		chat.onBackPressed();
		controller.pause().resume();
		Ui.waitUntil("read", () -> text(rowFor(list, "Bob"), R.id.tv_unread).isEmpty()
				&& text(controller.get().getWindow().getDecorView(), R.id.tv_unread_message_count).isEmpty());
	}

	@Test
	public void longPressMenuBannerAndPublicAccounts() {
		Accounts.loggedIn("13700000203");
		ChatPeer bob = new ChatPeer("13700000204", "Bob");
		ChatPeer carol = new ChatPeer("13700000205", "Carol");
		bob.deliver(CurrentUser.getId(), "Chat", "from bob");
		carol.deliver(CurrentUser.getId(), "Chat", "from carol");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView list = conversationTab(main);
		Ui.waitUntil("rows", () -> rowFor(list, "Carol") != null && rowFor(list, "Bob") != null && UserManager.getInstance().hasUser("530"));
		main.findViewById(R.id.rl_navigate_walking).performClick();
		main.findViewById(R.id.rl_navigate_conversation).performClick();
		Ui.waitUntil("public accounts", () -> rowFor(list, "附近活动") != null);
		// newest first (the pinned public accounts above)
		assertTrue(list.indexOfChild(rowFor(list, "Carol")) < list.indexOfChild(rowFor(list, "Bob")));

		// pin Bob: his row moves above Carol's
		menu(list, "Bob", "置顶");
		Ui.waitUntil("bob above carol", () -> list.indexOfChild(rowFor(list, "Bob")) < list.indexOfChild(rowFor(list, "Carol")));
		assertTrue(menu(list, "Bob", null).contains("取消置顶"));
		// delete Carol's conversation: the row and the stored messages go
		menu(list, "Carol", "删除该会话");
		Ui.waitUntil("carol gone", () -> rowFor(list, "Carol") == null);
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(carol.id));
		// a public account's conversation cannot be deleted, and opens its page
		assertFalse(menu(list, "附近活动", null).contains("删除该会话"));
		View pub = rowFor(list, "附近活动");
		list.performItemClick(pub, list.indexOfChild(pub), 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("bundle_url").endsWith("/app/near_activity/"));

		// no network: the banner says so when the tab comes back
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.pause().resume();
		Ui.waitUntil("banner", () -> main.findViewById(R.id.rl_error_item).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.can_not_connect_network), text(main.getWindow().getDecorView(), R.id.tv_connect_errormsg));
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

	static ListView conversationTab(MainActivity main) {
		main.findViewById(R.id.rl_navigate_conversation).performClick();
		Ui.waitUntil("tab", () -> main.findViewById(R.id.lv_conversation) != null);
		return main.findViewById(R.id.lv_conversation);
	}

	static String text(View parent, int id) {
		TextView t = parent.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	static View rowFor(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.tv_name)))
				return list.getChildAt(i);
		return null;
	}
}
