package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J03 first-run guide: four pages, the last one's button boots to the screen the login state calls for. */
@RunWith(AppTestRunner.class)
public class GuideJobTest {

	/** Pages through the guide to its button and taps it; returns the screen it opened. */
	static String finishGuide() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.vp_guide);
		assertEquals(4, pager.getAdapter().getCount());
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
	public void bootsByLoginState() {
		assertEquals(WelcomeActivity.class.getName(), finishGuide());
		Accounts.loggedIn("13300000301");
		assertEquals(MainActivity.class.getName(), finishGuide());
	}
}
