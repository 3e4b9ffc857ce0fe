package com.dorvonia.gcwds.js;

import static com.dorvonia.gcwds.activity.PageHost.answer;
import static com.dorvonia.gcwds.activity.PageHost.bridge;
import static com.dorvonia.gcwds.activity.PageHost.started;
import static com.dorvonia.gcwds.activity.PageHost.waitAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.DynamicPublishActivity;
import com.dorvonia.gcwds.activity.GroupMemberActivity;
import com.dorvonia.gcwds.activity.ImageActivity;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.NearByActivity;
import com.dorvonia.gcwds.activity.PageHost;
import com.dorvonia.gcwds.activity.ProfileActivity;
import com.dorvonia.gcwds.activity.SelectContactsActivity;
import com.dorvonia.gcwds.activity.SelectRecentContactsActivity;
import com.dorvonia.gcwds.activity.ShareActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.data.CurrentUser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J38 The page bridge: invoke with answers, call with the screens it opens, on share/forward. */
@RunWith(AppTestRunner.class)
public class JsBridgeJobTest {
	static final String SERVER = System.getProperty("gcwds.server");

	static String component(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void pageAsksUserAndOpensProfile() throws Exception {
		PageHost.loggedIn("13400000301");
		WebViewActivity page = PageHost.open(SERVER + "/page/bargain/1");
		bridge(page).invoke("getCurrentUser", "{}", "app.user");
		JSONObject user = waitAnswer(page, "app.user").getJSONObject("result").getJSONObject("user");
		assertEquals(CurrentUser.getId(), user.getString("id"));
		assertEquals(CurrentUser.getSessionId(), user.getString("sid"));
		assertEquals("U0301", user.getString("nickname"));

		bridge(page).call("setTitle", "{\"title\":\"砍价详情\"}");
		bridge(page).call("showUserProfile", "{\"user_id\":\"" + user.getString("id") + "\"}");
		com.dorvonia.gcwds.Ui.waitUntil("the calls run", () -> true);
		assertEquals("砍价详情", ((TextView) page.findViewById(R.id.tv_left)).getText().toString());
		Intent profile = started(page);
		assertEquals(ProfileActivity.class.getName(), component(profile));
		assertEquals(user.getString("id"), profile.getStringExtra("user_id"));
	}

	/** Which pages get the bridge; the answers to invoke, its errors and the contact picker. */
	@Test
	public void invokeAnswersOwnPagesOnly() throws Exception {
		PageHost.loggedIn("13400000302");
		WebViewActivity page = PageHost.open(SERVER + "/page/article/1");
		PageHost.load(page, "http://third-party.test/p");
		bridge(page).invoke("getAppVersion", "{}", "v");
		assertNull(answer(page));

		PageHost.load(page, "file:///android_asset/refresh.html");
		bridge(page).invoke("getAppVersion", "{}", "v");
		JSONObject version = waitAnswer(page, "v").getJSONObject("result");
		assertEquals("android", version.getString("platform"));
		assertEquals(JsApi.VERSION, version.getInt("api"));

		bridge(page).invoke("getAppVersion", "{not json", "bad");
		assertEquals(1, waitAnswer(page, "bad").getJSONObject("error").getInt("errno"));
		bridge(page).invoke(null, "{}", "none");
		assertEquals(2, waitAnswer(page, "none").getJSONObject("error").getInt("errno"));
		bridge(page).invoke("noSuchAction", "{}", "unknown");
		assertEquals("none", answer(page).getString("callback"));

		bridge(page).invoke("selectContacts", "{\"from\":\"conversation\",\"filter\":[\"friend\"],\"max\":2,"
				+ "\"title\":\"选择\",\"default_values\":[\"7\"]}", "picked");
		Intent select = started(page);
		assertEquals(SelectRecentContactsActivity.class.getName(), component(select));
		assertEquals(1, select.getIntExtra("filter", 0));
		assertEquals(2, select.getIntExtra("max_count", 0));
		assertEquals(Arrays.asList("7"), select.getStringArrayListExtra("default_values"));
		shadowOf(page).receiveResult(select, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("values", new ArrayList<>(Arrays.asList("7", "8"))));
		assertEquals("[\"7\",\"8\"]", waitAnswer(page, "picked").getJSONObject("result").getJSONArray("values").toString());

		bridge(page).invoke("selectContacts", "{}", "cancelled");
		select = started(page);
		assertEquals(SelectContactsActivity.class.getName(), component(select));
		shadowOf(page).receiveResult(select, Activity.RESULT_CANCELED, null);
		assertEquals(102, waitAnswer(page, "cancelled").getJSONObject("error").getInt("errno"));

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		bridge(page).invoke("getGeo", "{}", "geo");
		JSONObject geo = waitAnswer(page, "geo").getJSONObject("result");
		assertEquals(31.2, geo.getDouble("lat"), 1e-6);
		assertEquals(121.5, geo.getDouble("lng"), 1e-6);
	}

	/** The screens call opens, with what the page gave. */
	@Test
	public void callOpensScreens() throws Exception {
		PageHost.loggedIn("13400000303");
		WebViewActivity page = PageHost.open(SERVER + "/page/article/1");
		String[][] calls = {
				{ "share", "{\"url\":\"" + SERVER + "/page/article/1\",\"title\":\"文章\",\"summary\":\"摘要\"}", ShareActivity.class.getName() },
				{ "dial", "{\"telephone\":\"13400000399\"}", Intent.ACTION_CALL },
				{ "openUrl", "{\"url\":\"http://third-party.test/\"}", Intent.ACTION_VIEW },
				{ "previewImage", "{\"urls\":[\"a.png\",\"b.png\"],\"index\":1}", ImageActivity.class.getName() },
				{ "groupInfo", "{\"group_id\":\"g1\"}", GroupMemberActivity.class.getName() },
				{ "chat", "{\"id\":\"10001\",\"type\":\"user\"}", ChatActivity.class.getName() },
				{ "open", "{\"url\":\"" + SERVER + "/page/article/2\"}", WebViewActivity.class.getName() },
				{ "openPage", "{\"page\":\"nearby\"}", NearByActivity.class.getName() },
				{ "openPage", "{\"page\":\"login\"}", LoginActivity.class.getName() },
				{ "openPage", "{\"page\":\"dynamic_publish\"}", DynamicPublishActivity.class.getName() },
				{ "forward", "{\"max\":3}", SelectRecentContactsActivity.class.getName() } };
		for (String[] c : calls) {
			bridge(page).call(c[0], c[1]);
			com.dorvonia.gcwds.Ui.waitUntil("", () -> true);
			Intent i = started(page);
			assertEquals(c[0], c[2], i.getComponent() == null ? i.getAction() : component(i));
			if (c[0].equals("share")) {
				assertEquals("文章", i.getStringExtra("title"));
				assertEquals(SERVER + "/images/icon_link.png", i.getStringExtra("cover_url"));
			} else if (c[0].equals("dial")) {
				assertEquals("tel:13400000399", i.getDataString());
			} else if (c[0].equals("previewImage")) {
				assertEquals(1, i.getIntExtra("bundle_index", 0));
			} else if (c[0].equals("chat")) {
				assertEquals("10001", i.getStringExtra("your_id"));
			} else if (c[0].equals("forward")) {
				assertEquals(3, i.getIntExtra("max_count", 0));
			}
		}
		// a page's mistake: no images to preview
		bridge(page).call("previewImage", "{\"urls\":[]}");
		com.dorvonia.gcwds.Ui.waitUntil("", () -> true);
		assertNull(started(page));
	}

	/** call on the page's own screen: title buttons, full screen, moments, red packet, close; on share/forward. */
	@Test
	public void callChangesThePageScreen() throws Exception {
		PageHost.loggedIn("13400000304");
		WebViewActivity page = PageHost.open(SERVER + "/page/article/1");
		View right = page.findViewById(R.id.iv_right);
		bridge(page).call("showOption", "{\"action\":\"timeline\"}");
		com.dorvonia.gcwds.Ui.waitUntil("", () -> true);
		right.performClick();
		ShadowActivity.IntentForResult publish = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(DynamicPublishActivity.class.getName(), component(publish.intent));
		assertEquals(WebViewActivity.REQUEST_CODE_DYNAMIC, publish.requestCode);

		bridge(page).on("share", "{\"url\":\"" + SERVER + "/page/article/9\",\"title\":\"分享\",\"summary\":\"s\",\"cover_url\":\"c.png\"}");
		bridge(page).on("forward", "{\"max\":4}");
		bridge(page).call("showOption", "{}");
		com.dorvonia.gcwds.Ui.waitUntil("", () -> true);
		right.performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.layout_share).performClick();
		Intent share = started(page);
		assertEquals("分享", share.getStringExtra("title"));
		assertEquals(SERVER + "/page/article/9", share.getStringExtra("url"));
		right.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_forward).performClick();
		assertEquals(4, shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("max_count", 0));

		bridge(page).call("hideOption", "{}");
		bridge(page).call("setFullScreen", "{\"flag\":1}");
		com.dorvonia.gcwds.Ui.waitUntil("", () -> true);
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.titlebar).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_close).getVisibility());

		ShadowLog.clear();
		bridge(page).call("shareToTimeline", "{\"url\":\"" + SERVER + "/page/article/1\",\"title\":\"文章\"}");
		com.dorvonia.gcwds.Ui.waitUntil("the share to moments", () -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("文章 " + SERVER + "/page/article/1"));

		bridge(page).call("red_packet", "{\"id\":\"1\",\"description\":\"红包\",\"min_withdraw\":10}");
		com.dorvonia.gcwds.Ui.waitUntil("", () -> true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).performClick();
		com.dorvonia.gcwds.Ui.waitUntil("the page closed with the red packet", page::isFinishing);
	}
}
