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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The share sheet (AddContactQQDialog): to WeChat, to QQ, at once to Moments, closed; a share with no title. */
@RunWith(AppTestRunner.class)
public class ShareSheetJobTest {

	static ActivityController<AddContactQQDialog> sheet(String title, String platform) {
		String base = System.getProperty("gcwds.server");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddContactQQDialog.class)
				.putExtra("url", base + "/page/video/1001").putExtra("title", title)
				.putExtra("cover_url", base + "/files/video.png").putExtra("summary", "经典曲目")
				.putExtra("platform", platform);
		return Robolectric.buildActivity(AddContactQQDialog.class, i).setup();
	}

	/** What the WeChat and QQ stand-ins were handed. */
	static String sent(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			sb.append(item.msg.replace(System.getProperty("gcwds.server"), "")).append('|');
		return sb.toString();
	}

	@Test
	public void share() {
		// WeChat: the sheet stays until the user comes back from WeChat
		ActivityController<AddContactQQDialog> wechat = sheet("最炫民族风", null);
		wechat.get().findViewById(R.id.wechat).performClick();
		Ui.waitUntil("the WeChat share", () -> !sent("WXAPI").isEmpty());
		assertEquals("app YOUR_WECHAT_APP_ID: shared to scene 0: 最炫民族风 /page/video/1001|", sent("WXAPI"));
		assertFalse(wechat.get().isFinishing());
		wechat.pause().stop().restart();
		assertTrue(wechat.get().isFinishing());

		// QQ: done when QQ answers
		AddContactQQDialog qq = sheet("小苹果", null).get();
		qq.findViewById(R.id.qq).performClick();
		Ui.waitUntil("the QQ share", qq::isFinishing);
		assertEquals("app YOUR_QQ_APP_ID: shared to QQ: 小苹果 /page/video/1001|", sent("Tencent"));

		// named platform: shared at once
		sheet("水兵舞", "moments");
		Ui.waitUntil("the Moments share", () -> sent("WXAPI").contains("scene 1: 水兵舞"));

		// a tap beside the buttons closes the sheet, cancelled
		AddContactQQDialog closed = sheet("小苹果", null).get();
		closed.findViewById(R.id.dialog).performClick();
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

		// no title: nothing to share
		AddContactQQDialog untitled = sheet("", "qq").get();
		assertTrue(untitled.isFinishing());
		Ui.waitUntil("the message", () -> "缺少分享的内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowLog.getLogsForTag("Tencent").size());
	}
}
