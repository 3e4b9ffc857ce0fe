package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.activity.BargainActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.protocol.message.BargainInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J36 Active tab: categories, promotions and the countdown list, a category's bargains, a detail page. */
@RunWith(AppTestRunner.class)
public class ActiveTabJobTest {

	/** The bargain titles a list shows, header rows left out. */
	static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			sb.append(((BargainInfo) list.getAdapter().getItem(i)).getTitle()).append('|');
		return sb.toString();
	}

	static ListView bargainList(android.app.Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_container)).getRefreshableView();
	}

	@Test
	public void browseCategoryAndOpenBargain() {
		Accounts.loggedIn("13400000101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_navigate_active).performClick();
		ListView list = bargainList(main);
		Ui.waitUntil("the bargain list", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		GridView categories = (GridView) main.findViewById(R.id.gv_category);
		assertEquals(4, categories.getAdapter().getCount());
		assertEquals("限时特卖", ((TextView) main.findViewById(R.id.tv_promotion)).getText().toString());
		assertEquals(2, ((GridView) main.findViewById(R.id.gv_promotion)).getAdapter().getCount());
		assertEquals("便携广场舞音响 大功率|彩色扇子 两把装|舞蹈练功裤|水兵舞专用鞋|红绸带 十条装|", titles(list));

		// a category: its own list
		categories.performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BargainActivity.class.getName(), next.getComponent().getClassName());
		BargainActivity bargains = Robolectric.buildActivity(BargainActivity.class, next).setup().get();
		ListView categoryList = bargainList(bargains);
		Ui.waitUntil("the category's bargains", () -> categoryList.getAdapter() != null
				&& categoryList.getAdapter().getCount() > categoryList.getHeaderViewsCount());
		assertEquals("广场舞服装套装 春季款|舞蹈练功裤|", titles(categoryList));

		// a bargain: its detail page
		categoryList.performItemClick(null, categoryList.getHeaderViewsCount() + 1, 0);
		Intent page = shadowOf(bargains).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(System.getProperty("gcwds.server") + "/page/bargain/5", page.getStringExtra("bundle_url"));
	}
}
