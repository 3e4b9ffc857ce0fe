package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.fragment.MineTabJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Share a link: the app from the Mine tab to a WeChat friend; QQ, Moments, missing fields, closing the sheet. */
@RunWith(AppTestRunner.class)
public class ShareJobTest {

	static final String URL = System.getProperty("gcwds.server") + "/page/article/1";

	/** The sheet as a page's share opens it. */
	static ShareActivity sheet(String cover) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("title", "文章")
				.putExtra("url", URL).putExtra("cover_url", cover).putExtra("summary", "摘要");
		return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
	}

	@Test
	public void shareTheAppToWechatFriend() {
		PageHost.loggedIn("13400000501");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MineTabJobTest.tapRow(main, R.id.layout_share);
		Intent next = shadowOf(main).getNextStartedActivity();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		share.findViewById(R.id.rl_share_to_wechart).performClick();
		assertEquals("app YOUR_WECHAT_APP_ID: shared to scene 0: 一起来走路、跳舞吧 " + main.getString(R.string.share_url),
				PageHost.sharedTo("WXAPI"));
	}

	/** QQ and Moments; a link without its fields; a tap beside the sheet. */
	@Test
	public void qqMomentsMissingFieldsAndClose() {
		ShareActivity share = sheet(System.getProperty("gcwds.server") + "/images/icon_link.png");
		share.findViewById(R.id.rl_share_to_qq).performClick();
		assertEquals("app YOUR_QQ_APP_ID: shared to QQ: 文章 " + URL, PageHost.sharedTo("Tencent"));
		Ui.waitUntil("the sheet closed after QQ", share::isFinishing);

		share = sheet("c.png");
		share.findViewById(R.id.rl_share_to_wechart_moments).performClick();
		assertEquals("app YOUR_WECHAT_APP_ID: shared to scene 1: 文章 " + URL, PageHost.sharedTo("WXAPI"));

		share = sheet("");
		Ui.waitUntil("", () -> true);
		assertEquals("缺少参数", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		share = sheet("c.png");
		assertFalse(share.isFinishing());
		share.findViewById(R.id.dialog).performClick();
		assertTrue(share.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
	}
}
