package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.service.MoveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** App start: logged out the welcome tabs, logged in the main tabs; switching tabs; a rebuilt screen. */
@RunWith(AppTestRunner.class)
public class StartJobTest {

	/** The tabs the user sees on the screen (fragment names without "Fragment"). */
	@SuppressWarnings("unchecked")
	static String shown(FragmentActivity a) throws Exception {
		Field added = a.getSupportFragmentManager().getClass().getDeclaredField("mAdded");
		added.setAccessible(true);
		StringBuilder sb = new StringBuilder();
		for (Fragment f : (List<Fragment>) added.get(a.getSupportFragmentManager()))
			if (f.isVisible())
				sb.append(sb.length() > 0 ? " " : "").append(f.getClass().getSimpleName().replace("Fragment", ""));
		return sb.toString();
	}

	/** Taps each tab in turn and checks the one shown, then a rebuild (rotation) shows the first tab alone. */
	static void tabs(ActivityController<? extends FragmentActivity> c, String... expected) throws Exception {
		assertEquals(expected[0], shown(c.get()));
		for (int i = expected.length - 1; i >= 0; i--) {
			c.get().findViewById(MainActivity.TAB_IDS[i]).performClick();
			Ui.waitUntil("tab " + i, () -> true);
			assertEquals(expected[i], shown(c.get()));
			assertTrue(c.get().findViewById(MainActivity.TAB_IDS[i]).isSelected());
		}
		c.get().findViewById(MainActivity.TAB_IDS[2]).performClick();
		c.recreate();
		Ui.waitUntil("the rebuilt screen", () -> true);
		assertEquals(expected[0], shown(c.get()));
	}

	@Test
	public void startsLoggedOutThenLoggedIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(MoveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		tabs(Robolectric.buildActivity(WelcomeActivity.class, next).setup(),
				"Walking", "Active", "UnLoginConversation", "UnLoginContact", "UnLoginMine");

		Accounts.loggedIn("13300000101");
		ActivityController<MainActivity> logged = Robolectric.buildActivity(MainActivity.class, launch).setup();
		assertFalse(logged.get().isFinishing());
		tabs(logged, "Walking", "Active", "Conversation", "Contact", "Mine");
	}
}
