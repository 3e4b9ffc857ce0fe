package com.dorvonia.gcwds;

import static org.junit.Assert.assertNotNull;

import com.dorvonia.gcwds.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartSmokeTest {
	@Test
	public void starts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(a);
		Accounts.loggedIn("13800000001");
	}
}
