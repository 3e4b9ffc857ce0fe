package com.dorvonia.gcwds.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J35: the keep-alive pair, each started by the host, starts the other when it is not running. */
@RunWith(AppTestRunner.class)
public class KeepAliveJobTest {

	/** The next service the app asks the host to start, skipping the start's MoveService. */
	private static Intent nextStarted(Class<?> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		Ui.waitUntil(service.getSimpleName() + " started", () -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null)
				if (i.getComponent().getClassName().equals(service.getName()))
					next[0] = i;
			return next[0] != null;
		});
		return next[0];
	}

	@Test
	public void eachStartsTheOther() throws InterruptedException {
		// While SecondaryService runs, PrimaryService leaves it alone; once it is gone, it starts it.
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, SecondaryService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(running));
		PrimaryService primary = Robolectric.buildService(PrimaryService.class).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(primary).getLastForegroundNotification());
		Thread.sleep(1500);
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			assertNotEquals(SecondaryService.class.getName(), i.getComponent().getClassName());
		shadowOf(am).setServices(Collections.emptyList());
		Intent secondary = nextStarted(SecondaryService.class);
		Robolectric.buildService(SecondaryService.class, secondary).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(PrimaryService.class.getName(), nextStarted(PrimaryService.class).getComponent().getClassName());
	}
}
