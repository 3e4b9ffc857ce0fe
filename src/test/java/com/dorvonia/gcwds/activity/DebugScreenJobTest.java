package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.PageHost.bridge;
import static com.dorvonia.gcwds.activity.PageHost.waitAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The debug screen of a debug build: the JS API test page answered, the X5 debug page, remote debugging. */
@RunWith(AppTestRunner.class)
public class DebugScreenJobTest {

	@Test
	public void openJsApiTestPage() throws Exception {
		PageHost.loggedIn("13400001201");
		Constant.DEBUG = true;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View debug = settings.findViewById(R.id.button_debug);
		assertEquals(View.VISIBLE, debug.getVisibility());
		debug.performClick();
		DebugActivity screen = Robolectric.buildActivity(DebugActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.btn_debug_jsapi).performClick();
		WebViewActivity page = PageHost.open(shadowOf(screen).getNextStartedActivity());
		// the test page's script
		bridge(page).invoke("getAppVersion", "{}", "show");
		assertEquals("1.0", waitAnswer(page, "show").getJSONObject("result").getString("version_name"));
		assertEquals(System.getProperty("gcwds.server") + "/test/test.html", page.getIntent().getStringExtra(WebViewActivity.BUNDLE_URL));

		screen.findViewById(R.id.btn_debug_view).performClick();
		Intent tbs = shadowOf(screen).getNextStartedActivity();
		assertEquals("dorvonia://debugtbs", tbs.getStringExtra(WebViewActivity.BUNDLE_URL));
		WebViewActivity tbsPage = Robolectric.buildActivity(WebViewActivity.class, tbs).setup().get();
		assertNull("handed to X5's debug view, not loaded as a page", PageHost.engine(tbsPage).getLastLoadedUrl());
		screen.findViewById(R.id.btn_debug_webview).performClick();
		Constant.DEBUG = false;
	}
}
