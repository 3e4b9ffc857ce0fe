package com.dorvonia.gcwds.fragment;

import static com.dorvonia.gcwds.fragment.ConversationsJobTest.conversationTab;
import static com.dorvonia.gcwds.fragment.ConversationsJobTest.menu;
import static com.dorvonia.gcwds.fragment.ConversationsJobTest.rowFor;
import static com.dorvonia.gcwds.fragment.ConversationsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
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

/** Rules of ConversationFragment: pin and delete on long press, public accounts, the connection banner. */
@RunWith(AppTestRunner.class)
public class ConversationFragmentTest {

	@Test
	public void longPressMenuBannerAndPublicAccounts() {
		Accounts.loggedIn("13700000203");
		Peer bob = new Peer("13700000204", "Bob");
		Peer carol = new Peer("13700000205", "Carol");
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
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.pause().resume();
		Ui.waitUntil("banner", () -> main.findViewById(R.id.rl_error_item).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.can_not_connect_network), text(main.getWindow().getDecorView(), R.id.tv_connect_errormsg));
	}
}
