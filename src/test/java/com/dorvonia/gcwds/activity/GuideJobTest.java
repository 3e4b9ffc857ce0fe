package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** First-run guide: the first start from the launcher shows its four pages, the last one's button boots to the screen the login state calls for; later starts skip it. */
@RunWith(AppTestRunner.class)
public class GuideJobTest {

	/** Starts the app from the launcher, as the host does; returns the screen the start opened. */
	private static Intent start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return shadowOf(Robolectric.buildActivity(MainActivity.class, launch).setup().get()).getNextStartedActivity();
	}

	/** Pages through the guide from page 1 to its button and taps it; returns the screen it opened. */
	static String finishGuide(Intent intent) {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ViewPager pager = guide.findViewById(R.id.vp_guide);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		for (int i = 1; i < 4; i++)
			pager.setCurrentItem(i);
		Ui.waitUntil("the last page", () -> pager.getCurrentItem() == 3);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof RelativeLayout)
				((RelativeLayout) pager.getChildAt(i)).getChildAt(1).performClick();
		assertTrue("the guide closes, so Back does not return to it", guide.isFinishing());
		return shadowOf(guide).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartOnly() {
		// a fresh install
		SharedPreferencesHelper.setBoolean(GuideActivity.SHARED_KEY_GUIDE_SHOWN, false);
		Intent first = start();
		assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(WelcomeActivity.class.getName(), finishGuide(first));
		assertEquals(WelcomeActivity.class.getName(), start().getComponent().getClassName());
		// logged in, the guide's button opens the main screen
		Accounts.loggedIn("13300000301");
		assertEquals(MainActivity.class.getName(), finishGuide(first));
	}
}
