package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonia.gcwds.activity.PageHost;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.activity.BargainActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.protocol.message.BargainInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Active tab: categories, promotions and the countdown list, a category's bargains, a detail page. */
@RunWith(AppTestRunner.class)
public class ActiveTabJobTest {

	/** The bargain titles a list shows, header rows left out. */
	static String titles(ListView list) {
		if (list.getAdapter() == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			sb.append(((BargainInfo) list.getAdapter().getItem(i)).getTitle()).append('|');
		return sb.toString();
	}

	/** The countdown the list shows on a bargain's row. */
	static String countdown(ListView list, int bargain) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + bargain, null, list);
		return ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
	}

	static ListView bargainList(android.app.Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_container)).getRefreshableView();
	}

	/** A finger drag on the list by dy pixels (down when positive), as far as a pull needs. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 60; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	static MainActivity activeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_navigate_active).performClick();
		Ui.waitUntil("the Active tab", () -> main.findViewById(R.id.pull_refresh_container) != null);
		return main;
	}

	@Test
	public void browseCategoryAndOpenBargain() {
		PageHost.loggedIn("13400000101");
		MainActivity main = activeTab();
		ListView list = bargainList(main);
		Ui.waitUntil("the bargain list", () -> !titles(list).isEmpty());
		GridView categories = (GridView) main.findViewById(R.id.gv_category);
		assertEquals(4, categories.getAdapter().getCount());
		assertEquals("限时特卖", ((TextView) main.findViewById(R.id.tv_promotion)).getText().toString());
		assertEquals(2, ((GridView) main.findViewById(R.id.gv_promotion)).getAdapter().getCount());
		assertEquals("便携广场舞音响 大功率|彩色扇子 两把装|舞蹈练功裤|水兵舞专用鞋|红绸带 十条装|", titles(list));
		assertTrue(countdown(list, 0).startsWith("距结束还有9天23:"));
		assertEquals("活动已结束", countdown(list, 4));

		// a category: its own list
		categories.performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BargainActivity.class.getName(), next.getComponent().getClassName());
		BargainActivity bargains = Robolectric.buildActivity(BargainActivity.class, next).setup().get();
		ListView categoryList = bargainList(bargains);
		Ui.waitUntil("the category's bargains", () -> !titles(categoryList).isEmpty());
		assertEquals("广场舞服装套装 春季款|舞蹈练功裤|", titles(categoryList));
		((RadioGroup) bargains.findViewById(R.id.rg_category)).check(3);
		Ui.waitUntil("another category's bargains", () -> titles(categoryList).startsWith("彩色扇子"));

		// a bargain: its detail page
		categoryList.performItemClick(null, categoryList.getHeaderViewsCount() + 1, 0);
		Intent page = shadowOf(bargains).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(System.getProperty("gcwds.server") + "/page/bargain/7", page.getStringExtra("bundle_url"));
	}

	/** Offline start with no cache, an early pull up, a tap on the header row, then the cache when offline again. */
	@Test
	public void offlineEarlyPullHeaderTapAndCache() {
		PageHost.loggedIn("13400000102");
		String server = System.getProperty("gcwds.server");
		System.setProperty("gcwds.server", "http://127.0.0.1:9");
		MainActivity main = activeTab();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_container);
		ListView list = pull.getRefreshableView();
		drag(pull, -900);
		assertEquals("", titles(list));

		System.setProperty("gcwds.server", server);
		drag(pull, -900);
		Ui.waitUntil("the first page by pulling up", () -> !titles(list).isEmpty());
		assertEquals("便携广场舞音响 大功率|彩色扇子 两把装|舞蹈练功裤|水兵舞专用鞋|红绸带 十条装|", titles(list));
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		drag(pull, 900);
		Ui.waitUntil("the categories by pulling down", () -> ((GridView) main.findViewById(R.id.gv_category)).getAdapter() != null);
		System.setProperty("gcwds.server", "http://127.0.0.1:9");
		try {
			MainActivity again = activeTab();
			Ui.waitUntil("the cached categories", () -> ((GridView) again.findViewById(R.id.gv_category)).getAdapter() != null);
			assertEquals(4, ((GridView) again.findViewById(R.id.gv_category)).getAdapter().getCount());
			assertEquals(titles(list), titles(bargainList(again)));
		} finally {
			System.setProperty("gcwds.server", server);
		}
	}
}
