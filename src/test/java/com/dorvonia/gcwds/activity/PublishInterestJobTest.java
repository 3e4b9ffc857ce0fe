package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Publish an interest post from a category's page; the page reloads; a category the server does not have. */
@RunWith(AppTestRunner.class)
public class PublishInterestJobTest {
	static final String SERVER = System.getProperty("gcwds.server");

	/** A category's page as InterestFragment opens it. */
	static WebViewActivity24 categoryPage(int category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity24.class)
				.putExtra("bundle_user_Id", "901").putExtra("bundle_category_id", category)
				.putExtra("bundle_url", SERVER + "/page/category/" + category);
		return Robolectric.buildActivity(WebViewActivity24.class, intent).setup().get();
	}

	/** Taps the page's publish button. */
	static ShadowActivity.IntentForResult tapPublish(WebViewActivity24 page) {
		page.findViewById(R.id.iv_right).performClick();
		return shadowOf(page).getNextStartedActivityForResult();
	}

	@Test
	public void publishIntoCategory() {
		PageHost.loggedIn("13400000801");
		WebViewActivity24 page = categoryPage(2);
		ShadowActivity.IntentForResult request = tapPublish(page);
		InterestPublishActivity publish = Robolectric.buildActivity(InterestPublishActivity.class, request.intent).setup().get();
		((EditText) publish.findViewById(R.id.et_content)).setText("水兵舞新动作");
		publish.findViewById(R.id.button_right).performClick();
		Ui.waitUntil("the post sent", publish::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		shadowOf(page).receiveResult(request.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		assertEquals("the category page reloaded", 1, PageHost.engine(page).getReloadInvocations());
		assertTrue(Accounts.call("page/category/2").contains("水兵舞新动作"));
	}

	@Test
	public void unknownCategory() {
		PageHost.loggedIn("13400000802");
		InterestPublishActivity publish = Robolectric.buildActivity(InterestPublishActivity.class,
				tapPublish(categoryPage(99)).intent).setup().get();
		((EditText) publish.findViewById(R.id.et_content)).setText("发到哪里");
		publish.findViewById(R.id.button_right).performClick();
		Ui.waitUntil("the server's answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(publish).getResultCode());
	}
}
