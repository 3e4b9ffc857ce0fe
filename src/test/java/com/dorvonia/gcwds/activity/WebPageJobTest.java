package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.PageHost.bridge;
import static com.dorvonia.gcwds.activity.PageHost.engine;
import static com.dorvonia.gcwds.activity.PageHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.util.StringUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The web page screen: load, its menu, title buttons set by the page, back and errors. */
@RunWith(AppTestRunner.class)
public class WebPageJobTest {
	static final String SERVER = System.getProperty("gcwds.server");

	/** The contact picker the page started answers with these ids, or is cancelled when none. */
	static void picked(WebViewActivity page, String... ids) {
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(SelectRecentContactsActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(page).receiveResult(pick.intent, ids.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("values", new ArrayList<>(Arrays.asList(ids))));
		Ui.waitUntil("", () -> true);
	}

	@Test
	public void openPageAndUseItsMenu() {
		String article = SERVER + "/page/article/1";
		WebViewActivity page = PageHost.open(article);
		assertEquals(SERVER + "/redirect?url=" + StringUtil.toURLEncoded(article), engine(page).getLastLoadedUrl());
		View option = page.findViewById(R.id.iv_right);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("the menu button a second after the page", View.VISIBLE, option.getVisibility());

		PageHost.menu(page, R.id.layout_copy);
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(page.getUrl(), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
		PageHost.menu(page, R.id.layout_open_in_browser);
		Intent browser = started(page);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page.getUrl(), browser.getDataString());
		PageHost.menu(page, R.id.layout_share);
		Intent share = started(page);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(page.getUrl(), share.getStringExtra("url"));
		PageHost.menu(page, R.id.layout_refresh);
		assertEquals(1, engine(page).getReloadInvocations());
	}

	/** Forward from the menu and from the page's call; nobody picked; page title buttons; back; errors; no url. */
	@Test
	public void forwardButtonsBackAndErrors() throws Exception {
		Peer friend = new Peer("13400000402", "Friend");
		PageHost.loggedIn("13400000401");
		WebViewActivity page = PageHost.open(SERVER + "/page/article/1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		PageHost.menu(page, R.id.layout_forward);
		picked(page, friend.id);
		Map<String, Object> got = friend.waitFor(1);
		assertEquals("share.article", ((Map<?, ?>) got.get("attributes")).get("action"));
		assertEquals(page.getUrl(), ((Map<?, ?>) got.get("attributes")).get("url"));
		Ui.waitUntil("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		bridge(page).call("forward", "{\"title\":\"好文\",\"url\":\"" + SERVER + "/page/article/2\",\"type\":\"video\"}");
		Ui.waitUntil("", () -> true);
		picked(page, friend.id);
		got = friend.waitFor(2);
		assertEquals("好文 " + SERVER + "/page/article/2", Peer.text(got));
		assertEquals("share.video", ((Map<?, ?>) got.get("attributes")).get("action"));
		Ui.waitUntil("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		PageHost.menu(page, R.id.layout_forward);
		picked(page);
		assertEquals("没有转发给任何人", ShadowToast.getTextOfLatestToast());

		bridge(page).call("showOption", "{\"action\":\"url\",\"param\":\"" + SERVER + "/pages/activity/create\"}");
		Ui.waitUntil("", () -> true);
		page.findViewById(R.id.iv_right).performClick();
		assertEquals(SERVER + "/pages/activity/create", started(page).getStringExtra(WebViewActivity.BUNDLE_URL));

		// a link on the page, then back: the first page again, then the screen closes
		PageHost.load(page, SERVER + "/page/article/2");
		page.onBackPressed();
		assertEquals(SERVER + "/redirect?url=" + StringUtil.toURLEncoded(SERVER + "/page/article/1"), engine(page).getLastLoadedUrl());
		PageHost.load(page, SERVER + "/page/article/1");
		page.onBackPressed();
		assertTrue(page.isFinishing());

		WebViewActivity failing = PageHost.open(SERVER + "/page/article/1");
		engine(failing).getWebViewClient().onReceivedError((android.webkit.WebView) failing.getWebView().getView(), -2,
				"offline", SERVER + "/page/article/1");
		assertEquals("file:///android_asset/refresh.html#" + StringUtil.toURLEncoded(SERVER + "/page/article/1"),
				engine(failing).getLastLoadedUrl());

		Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.BUNDLE_URL, "");
		assertTrue(org.robolectric.Robolectric.buildActivity(WebViewActivity.class, noUrl).setup().get().isFinishing());
		Intent none = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		assertTrue(org.robolectric.Robolectric.buildActivity(WebViewActivity.class, none).setup().get().isFinishing());
	}
}
