package com.dorvonia.gcwds.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.js.JsBridge;
import com.dorvonia.gcwds.manager.DorvoniaMananger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser's side of the web page tests. Robolectric runs no page script, so this plays the engine:
 * it starts and finishes the page the app loaded, and reads the answers the app evaluates in the page.
 */
public final class PageHost {
	private PageHost() {
	}

	/** A registered user, logged in (after logging out whoever was). */
	public static void loggedIn(String mobile) {
		if (CurrentUser.isLogin()) {
			DorvoniaMananger.getInstance().logout();
			Ui.waitUntil("logout", () -> !CurrentUser.isLogin());
		}
		Accounts.loggedIn(mobile);
	}

	/** Opens WebViewActivity on url as its starters do, and lets the engine load the page. */
	public static WebViewActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.BUNDLE_URL, url);
		return open(intent);
	}

	public static WebViewActivity open(Intent intent) {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		load(page, engine(page).getLastLoadedUrl());
		return page;
	}

	/** The engine starts and finishes loading url in the page, as after a link or a redirect. */
	public static void load(WebViewActivity page, String url) {
		WebView view = (WebView) page.getWebView().getView();
		engine(page).getWebViewClient().onPageStarted(view, url, null);
		engine(page).getWebViewClient().onPageFinished(view, url);
	}

	/** The browser engine under the X5 WebView (it falls back to the system WebView here). */
	public static ShadowWebView engine(WebViewActivity page) {
		return shadowOf((WebView) page.getWebView().getView());
	}

	/** What the page's script reaches as window.JsBridge. */
	public static JsBridge bridge(WebViewActivity page) {
		return (JsBridge) engine(page).getJavascriptInterface("JsBridge");
	}

	/** What the WeChat (tag WXAPI) or QQ (Tencent) stand-in got from this device first, once it came. */
	public static String sharedTo(String tag) {
		Ui.waitUntil("a share through " + tag, () -> !ShadowLog.getLogsForTag(tag).isEmpty());
		return ShadowLog.getLogsForTag(tag).get(0).msg;
	}

	/** Taps the title bar's right button, then a row of the menu it opens. */
	public static void menu(WebViewActivity page, int row) {
		page.findViewById(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
		Ui.waitUntil("", () -> true);
	}

	/** The screen the app started last from this one. */
	public static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static final Pattern CALL = Pattern.compile("^javascript:.*var n='(.*)'\\.split.*f\\.call\\(t,'(.*)', '(.*)'\\);\\}\\}\\)\\(\\);$");

	/**
	 * The answer the app evaluated in the page last: {callback, error, result}, null when none (or when
	 * the page was since loaded anew).
	 */
	public static JSONObject answer(WebViewActivity page) {
		Matcher m = CALL.matcher(String.valueOf(engine(page).getLastLoadedUrl()));
		if (!m.matches())
			return null;
		try {
			JSONObject a = new JSONObject();
			a.put("callback", js(m.group(1)));
			a.put("error", new JSONObject(js(m.group(2))));
			String result = js(m.group(3));
			a.put("result", result.isEmpty() ? null : new JSONObject(result));
			return a;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the page to be answered through callback. */
	public static JSONObject waitAnswer(WebViewActivity page, String callback) {
		Ui.waitUntil("the page's " + callback + " answered", () -> {
			JSONObject a = answer(page);
			return a != null && callback.equals(a.optString("callback"));
		});
		return answer(page);
	}

	/** A JavaScript string literal's content (as WebViewActivity escapes it) back to its text. */
	private static String js(String s) {
		return s.replace("\\x22", "\"").replace("\\x25", "%").replace("\\x3c", "<").replace("\\n", "\n")
				.replace("\\'", "'").replace("\\\\", "\\");
	}
}
