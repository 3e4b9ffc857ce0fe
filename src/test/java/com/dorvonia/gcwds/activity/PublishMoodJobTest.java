package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.PageHost.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Publish a mood: text and pictures from a page's camera button, uploaded, posted, shared to Moments. */
@RunWith(AppTestRunner.class)
public class PublishMoodJobTest {
	static final String SERVER = System.getProperty("gcwds.server");

	/** Pictures on the device, as the picker returns them. */
	static ArrayList<String> photos(int count) throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".png");
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			image.setRGB(i, i, 0xff0000);
			ImageIO.write(image, "png", f);
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	/** Taps the add cell and picks the pictures; returns the picker's request. */
	static Intent pick(DynamicPublishActivity publish, ArrayList<String> paths) {
		GridView grid = (GridView) publish.findViewById(R.id.gv_image);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(ImagesActivity.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_values", paths));
		return picker.intent;
	}

	static ActivityController<DynamicPublishActivity> fromPage() {
		WebViewActivity page = PageHost.open(SERVER + "/app/near_mood/");
		bridge(page).call("showOption", "{\"action\":\"timeline\"}");
		Ui.waitUntil("", () -> true);
		page.findViewById(R.id.iv_right).performClick();
		Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DynamicPublishActivity.class, next).setup();
	}

	@Test
	public void publishTextAndPictures() throws Exception {
		PageHost.loggedIn("13400000701");
		DynamicPublishActivity publish = fromPage().get();
		((EditText) publish.findViewById(R.id.et_content)).setText("今天跳了一小时");
		ArrayList<String> two = photos(2);
		pick(publish, new ArrayList<>(two.subList(0, 1)));
		ShadowSystemClock.advanceBy(Duration.ofMillis(5));
		assertEquals(8, pick(publish, new ArrayList<>(two.subList(1, 2))).getIntExtra("max_value", 0));
		publish.findViewById(R.id.button_right).performClick();
		Ui.waitUntil("the mood posted", publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		String moments = PageHost.sharedTo("WXAPI");
		Matcher url = Pattern.compile("scene 1: 新动态：今天跳了一小时 (\\S+)$").matcher(moments);
		assertTrue(moments, url.find());
		String mood = Accounts.call(url.group(1).substring(SERVER.length() + 1));
		assertTrue(mood, mood.contains("今天跳了一小时"));
		assertEquals(2, mood.split("<img src=\"/upload/").length - 1);
	}

	/** Nothing to send; Moments switched off (and on again); at most nine pictures; a picture the server refuses. */
	@Test
	public void emptyNoMomentsAndNinePictures() throws Exception {
		PageHost.loggedIn("13400000702");
		DynamicPublishActivity publish = fromPage().get();
		publish.findViewById(R.id.button_right).performClick();
		Ui.waitUntil("", () -> true);
		assertEquals("请输入要分享的内容", ShadowToast.getTextOfLatestToast());

		publish.findViewById(R.id.ib_wechat_moments).performClick();
		((EditText) publish.findViewById(R.id.et_content)).setText("只发文字");
		publish.findViewById(R.id.button_right).performClick();
		Ui.waitUntil("the mood posted", publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());

		// The server turns a picture away (its session has run out there): it is sent again after
		// a pause, not at once, and a send cancelled meanwhile posts nothing.
		ActivityController<DynamicPublishActivity> screen = fromPage();
		publish = screen.get();
		Console.setDebug(true);
		String session = CurrentUser.getSessionId();
		CurrentUser.setSessionId("expired");
		((EditText) publish.findViewById(R.id.et_content)).setText("发不出去");
		pick(publish, photos(1));
		Ui.waitUntil("the picture refused", () -> logged("upload image complete") == 1);
		Thread.sleep(1000);
		assertEquals(1, logged("compressed file path is"));
		publish.findViewById(R.id.button_right).performClick();
		Ui.waitUntil("sending", () -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		Ui.waitUntil("the screen closed", publish::isFinishing);
		screen.pause().stop().destroy();
		Thread.sleep(2500);
		assertTrue(ShadowLog.getLogsForTag("BaseProtocolService").stream().noneMatch(l -> l.msg.contains("content=发不出去")));
		CurrentUser.setSessionId(session);

		publish = fromPage().get();
		publish.findViewById(R.id.ib_wechat_moments).performClick();
		pick(publish, photos(9));
		GridView grid = (GridView) publish.findViewById(R.id.gv_image);
		assertEquals("nine pictures and no add cell", 9, grid.getAdapter().getCount());
		publish.finish();
	}

	/** How often the picture uploads logged (with Console debugging on) a line that starts so: a send, or its reply. */
	static long logged(String start) {
		return ShadowLog.getLogsForTag("UploadImageHelper").stream().filter(l -> l.msg.startsWith(start)).count();
	}
}
