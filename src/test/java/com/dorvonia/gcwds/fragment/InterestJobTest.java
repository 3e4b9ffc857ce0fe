package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.InterestPublishActivity;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.activity.WebViewActivity24;
import com.dorvonia.gcwds.activity.WelcomeInterestActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.protocol.message.CategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Interest channels: the channel list logged out (welcome page, login asked) and logged in (a channel, publishing in it). */
@RunWith(AppTestRunner.class)
public class InterestJobTest {

	static FragmentHost channels() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class)
				.putExtra(FragmentHost.FRAGMENT, InterestFragment.class.getName());
		return Robolectric.buildActivity(FragmentHost.class, start).setup().get();
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((CategoryInfo) list.getAdapter().getItem(i)).getName()).append('|');
		return sb.toString();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void browseChannels() {
		String base = System.getProperty("gcwds.server");
		// logged out: every channel; subscribing asks for a login; a channel opens the welcome page
		FragmentHost host = channels();
		ListView list = (ListView) host.findViewById(R.id.lv_interest);
		Ui.waitUntil("the channels", () -> list.getAdapter().getCount() > 0);
		assertEquals("健身操|水兵舞|交谊舞|舞队活动|", names(list));
		assertFalse(host.findViewById(R.id.iv_popup_window).isShown());
		host.findViewById(R.id.rl_subscribe).performClick();
		Ui.waitUntil("the login prompt", () -> "请先登录".equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		list.performItemClick(null, 1, 0);
		Intent welcome = shadowOf(host).getNextStartedActivity();
		assertEquals(WelcomeInterestActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals(base + "/page/category/2", welcome.getStringExtra("bundle_url"));
		WelcomeInterestActivity page = Robolectric.buildActivity(WelcomeInterestActivity.class, welcome).setup().get();
		page.findViewById(R.id.iv_right).performClick();
		Ui.waitUntil("the login prompt", () -> "请先登录".equals(dialogText()));
		page.findViewById(R.id.button_login).performClick();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(base + "/page/category/2", login.getStringExtra("bundle_url"));

		// logged in, with one channel left: the subscribe page; a channel opens with its publish button
		Accounts.loggedIn("13200000011");
		Accounts.call("app/interest/add.html", "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId(),
				"category_id", "3", "follow", "0");
		FragmentHost mine = channels();
		ListView subscribed = (ListView) mine.findViewById(R.id.lv_interest);
		Ui.waitUntil("my channels", () -> subscribed.getAdapter().getCount() == 3);
		assertEquals("健身操|水兵舞|舞队活动|", names(subscribed));
		assertTrue(mine.findViewById(R.id.iv_popup_window).isShown());
		mine.findViewById(R.id.rl_subscribe).performClick();
		Intent subscribe = shadowOf(mine).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), subscribe.getComponent().getClassName());
		assertEquals(base + "/app/interest/add.html", subscribe.getStringExtra("bundle_url"));
		subscribed.performItemClick(null, 2, 0);
		Intent channel = shadowOf(mine).getNextStartedActivity();
		assertEquals(WebViewActivity24.class.getName(), channel.getComponent().getClassName());
		assertEquals(base + "/page/category/4", channel.getStringExtra("bundle_url"));
		WebViewActivity24 posts = Robolectric.buildActivity(WebViewActivity24.class, channel).setup().get();
		posts.findViewById(R.id.iv_right).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(posts).getNextStartedActivityForResult();
		assertEquals(InterestPublishActivity.class.getName(), publish.intent.getComponent().getClassName());
		assertEquals(4, publish.intent.getIntExtra(WebViewActivity24.BUNDLE_CATEGORY_ID, 0));
		assertEquals(WebViewActivity24.REQUEST_CODE_DYNAMIC, publish.requestCode);
	}
}
