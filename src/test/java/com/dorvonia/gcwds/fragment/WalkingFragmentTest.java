package com.dorvonia.gcwds.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WelcomeActivity;
import com.dorvonia.gcwds.db.WalkDao;
import com.dorvonia.gcwds.service.Walker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Logged out: steps are kept on the phone, the tab shows them without earnings, the calendar asks to log in. */
@RunWith(AppTestRunner.class)
public class WalkingFragmentTest {

	@Test
	public void loggedOutStepsStayOnThePhone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		View ring = welcome.findViewById(R.id.rp_steps);
		Ui.waitUntil("local status", () -> "--".equals(((TextView) welcome.findViewById(R.id.tv_today_earns)).getText().toString())
				&& "0".equals(ReflectionHelpers.getField(ring, "content")));

		Walker.startMoveService();
		Walker.walk(3, true);
		Ui.waitUntil("ring", () -> "6".equals(ReflectionHelpers.getField(ring, "content")));
		assertEquals(6, new WalkDao().getCount());

		welcome.findViewById(R.id.ll_health_calendar).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
