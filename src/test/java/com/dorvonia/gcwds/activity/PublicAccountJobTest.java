package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.fragment.ConversationsJobTest.conversationTab;
import static com.dorvonia.gcwds.fragment.ConversationsJobTest.rowFor;
import static com.dorvonia.gcwds.fragment.ConversationsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.manager.UserManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Public account: its pushed article, the older ones paged from MessageService.history, article rows open the article. */
@RunWith(AppTestRunner.class)
public class PublicAccountJobTest {

	/** The article titles the chat lists (the placeholder row as "-"), oldest first. */
	static String articles(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.lv_content);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof EMMessage)
				s.append(s.length() == 0 ? "" : "|").append(((EMMessage) item).getStringAttribute("title", "-"));
		}
		return s.toString();
	}

	@Test
	public void readsThePublicAccountsArticles() throws Exception {
		Accounts.loggedIn("13700000901");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView conversations = conversationTab(main);
		Ui.waitUntil("public accounts known", () -> UserManager.getInstance().hasUser("4"));
		main.findViewById(R.id.rl_navigate_walking).performClick();
		main.findViewById(R.id.rl_navigate_conversation).performClick();
		// a second later the tab asks for the in-app mail: the account's newest article comes over chat
		Ui.waitUntilWithClock("the helper's row", () -> rowFor(conversations, "广场舞助手") != null
				&& "每日签到赚积分".equals(text(rowFor(conversations, "广场舞助手"), R.id.tv_message)));
		View row = rowFor(conversations, "广场舞助手");
		conversations.performItemClick(row, conversations.indexOfChild(row), 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals(View.GONE, chat.findViewById(R.id.layout_bottom_bar).getVisibility());
		// the older ones are paged in from the server, oldest first, one page at a time: the user
		// scrolls up twice before the first page is back (the screen also asks a second after opening)
		ChatScreen.scrollToTop(chat);
		ChatScreen.scrollToTop(chat);
		Ui.waitUntil("history", () -> articles(chat).equals("欢迎来到广场舞|怎样邀请好友|-|每日签到赚积分"));
		// scrolling up past the first article finds nothing more
		ChatScreen.scrollToTop(chat);
		Thread.sleep(300);
		Ui.waitUntil("the server's answer", () -> true);
		assertEquals("欢迎来到广场舞|怎样邀请好友|-|每日签到赚积分", articles(chat));

		// an article row opens the article
		ListView list = chat.findViewById(R.id.lv_content);
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("欢迎来到广场舞", ((TextView) first.findViewById(R.id.article_title)).getText().toString());
		first.findViewById(R.id.article_item).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("bundle_url").contains("page%2Farticle%2F1"));
	}
}
