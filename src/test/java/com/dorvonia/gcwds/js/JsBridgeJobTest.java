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
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.PageHost;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.data.CurrentUser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The page bridge: invoke and its answers, call and what it opens or changes, on share/forward. */
@RunWith(AppTestRunner.class)
public class JsBridgeJobTest {
	static final String SERVER = System.getProperty("gcwds.server");

	static void idle() {
		Ui.waitUntil("", () -> true);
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
		idle();
		assertEquals("砍价详情", ((TextView) page.findViewById(R.id.tv_left)).getText().toString());
		Intent profile = started(page);
		assertTrue(profile.getComponent().getClassName().endsWith(".ProfileActivity"));
		assertEquals(user.getString("id"), profile.getStringExtra("user_id"));
	}

	/** Only the app's own pages are answered; errors; the contact picker, picked or cancelled; the location. */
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

		bridge(page).invoke("selectContacts", "{\"from\":\"conversation\",\"filter\":[\"friend\"],\"max\":2,\"default_values\":[\"7\"]}", "picked");
		Intent select = started(page);
		assertTrue(select.getComponent().getClassName().endsWith(".SelectRecentContactsActivity"));
		assertEquals(1, select.getIntExtra("filter", 0));
		assertEquals(2, select.getIntExtra("max_count", 0));
		assertEquals(Arrays.asList("7"), select.getStringArrayListExtra("default_values"));
		shadowOf(page).receiveResult(select, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("values", new ArrayList<>(Arrays.asList("7", "8"))));
		assertEquals("[\"7\",\"8\"]", waitAnswer(page, "picked").getJSONObject("result").getJSONArray("values").toString());
		bridge(page).invoke("selectContacts", "{}", "cancelled");
		select = started(page);
		assertTrue(select.getComponent().getClassName().endsWith(".SelectContactsActivity"));
		shadowOf(page).receiveResult(select, Activity.RESULT_CANCELED, null);
		assertEquals(102, waitAnswer(page, "cancelled").getJSONObject("error").getInt("errno"));

		LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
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

	/** The screens call opens: action, params, the screen (or intent action), one extra it carries; close. */
	@Test
	public void callOpensScreens() throws Exception {
		PageHost.loggedIn("13400000303");
		WebViewActivity page = PageHost.open(SERVER + "/page/article/1");
		String[][] calls = {
				{ "share", "{\"url\":\"u\",\"title\":\"文章\",\"summary\":\"s\"}", ".ShareActivity", "cover_url", SERVER + "/images/icon_link.png" },
				{ "dial", "{\"telephone\":\"13400000399\"}", Intent.ACTION_CALL, "data", "tel:13400000399" },
				{ "openUrl", "{\"url\":\"http://third-party.test/\"}", Intent.ACTION_VIEW, "data", "http://third-party.test/" },
				{ "previewImage", "{\"urls\":[\"a.png\",\"b.png\"],\"index\":1}", ".ImageActivity", "bundle_index", "1" },
				{ "groupInfo", "{\"group_id\":\"g1\"}", ".GroupMemberActivity", "group_id", "g1" },
				{ "chat", "{\"id\":\"10001\",\"type\":\"user\"}", ".ChatActivity", "your_id", "10001" },
				{ "open", "{\"url\":\"" + SERVER + "/page/article/2\"}", ".WebViewActivity", "bundle_url", SERVER + "/page/article/2" },
				{ "openPage", "{\"page\":\"mobile_contact\"}", ".AddPhoneContactActivity", "data", "null" },
				{ "forward", "{\"max\":3}", ".SelectRecentContactsActivity", "max_count", "3" } };
		for (String[] c : calls) {
			bridge(page).call(c[0], c[1]);
			idle();
			Intent i = started(page);
			assertTrue(c[0], i.getComponent() == null ? i.getAction().equals(c[2]) : i.getComponent().getClassName().endsWith(c[2]));
			assertEquals(c[0], c[4], c[3].equals("data") ? String.valueOf(i.getDataString()) : String.valueOf(i.getExtras().get(c[3])));
		}
		// a page's mistake: no images to preview
		bridge(page).call("previewImage", "{\"urls\":[]}");
		idle();
		assertNull(started(page));
		bridge(page).call("close", "{}");
		idle();
		assertTrue(page.isFinishing());
	}

	/** on share/forward feed the menu; hideOption, full screen, Moments, the red packet that closes the page. */
	@Test
	public void onAndCallsOnThePageScreen() throws Exception {
		PageHost.loggedIn("13400000304");
		WebViewActivity page = PageHost.open(SERVER + "/page/article/1");
		bridge(page).on("share", "{\"url\":\"" + SERVER + "/page/article/9\",\"title\":\"分享\",\"summary\":\"s\",\"cover_url\":\"c.png\"}");
		bridge(page).on("forward", "{\"max\":4}");
		bridge(page).call("showOption", "{}");
		idle();
		PageHost.menu(page, R.id.layout_share);
		Intent share = started(page);
		assertEquals("分享", share.getStringExtra("title"));
		assertEquals(SERVER + "/page/article/9", share.getStringExtra("url"));
		PageHost.menu(page, R.id.layout_forward);
		assertEquals(4, shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("max_count", 0));

		bridge(page).call("hideOption", "{}");
		bridge(page).call("setFullScreen", "{\"flag\":1}");
		idle();
		assertEquals(View.GONE, page.findViewById(R.id.iv_right).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.titlebar).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_close).getVisibility());

		bridge(page).call("shareToTimeline", "{\"url\":\"" + SERVER + "/page/article/1\",\"title\":\"文章\"}");
		assertTrue(PageHost.sharedTo("WXAPI").endsWith("scene 1: 文章 " + SERVER + "/page/article/1"));

		bridge(page).call("red_packet", "{\"id\":\"1\",\"description\":\"红包\",\"min_withdraw\":10}");
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).performClick();
		Ui.waitUntil("the page closed with the red packet", page::isFinishing);
	}
}
