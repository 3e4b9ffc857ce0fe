package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.db.VideoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Video search: hot keywords, a search, a result's play page; an empty field and a word nothing matches. */
@RunWith(AppTestRunner.class)
public class SearchJobTest {

	static String titles(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			sb.append(((VideoList) grid.getAdapter().getItem(i)).getTitle()).append('|');
		return sb.toString();
	}

	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_MOVE, 800 },
				{ MotionEvent.ACTION_UP, 800 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	@Test
	public void searchAndPlay() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView hot = (GridView) search.findViewById(R.id.hotserch_list);
		Ui.waitUntil("the hot keywords", () -> hot.getAdapter().getCount() > 0);
		assertEquals(5, hot.getAdapter().getCount());
		assertEquals("小苹果", hot.getAdapter().getItem(1));

		// nothing typed
		search.findViewById(R.id.serch_button).performClick();
		Ui.waitUntil("the hint", () -> "请输入想要搜索的词".equals(ShadowToast.getTextOfLatestToast()));

		// a hot keyword fills the field; the button searches
		hot.performItemClick(null, 1, 0);
		EditText field = (EditText) search.findViewById(R.id.serch_edit);
		assertEquals("小苹果", field.getText().toString());
		assertFalse(search.findViewById(R.id.hotserch_line).isShown());
		search.findViewById(R.id.serch_button).performClick();
		GridView results = (GridView) search.findViewById(R.id.gridview);
		Ui.waitUntil("the results", () -> search.findViewById(R.id.abPullToRefreshView).isShown());
		assertEquals("小苹果 完整示范|小苹果 背面教学|", titles(results));

		// pulled down, the results are fetched again
		pullDown(search.findViewById(R.id.abPullToRefreshView));
		Ui.waitUntil("the refresh", () -> "搜索结果已经更新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小苹果 完整示范|小苹果 背面教学|", titles(results));

		results.performItemClick(null, 1, 0);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(System.getProperty("gcwds.server") + "/page/video/1004", play.getStringExtra("bundle_url"));

		// a word no video has: the earlier word's results go
		field.setText("探戈");
		search.findViewById(R.id.serch_button).performClick();
		Ui.waitUntil("not found", () -> "没有找到相关内容".equals(ShadowToast.getTextOfLatestToast()) && results.getAdapter().getCount() == 0);
	}
}
