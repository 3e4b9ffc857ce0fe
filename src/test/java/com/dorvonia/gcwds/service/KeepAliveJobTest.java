package com.dorvonia.gcwds.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The keep-alive pair: the app's start starts PrimaryService, and each starts the other when it is not running. */
@RunWith(AppTestRunner.class)
public class KeepAliveJobTest {

	/** The next start of this service the app asks the host for, skipping others (the start's MoveService). */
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

	private static ActivityManager.RunningServiceInfo running(Class<?> service) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
		return info;
	}

	@Test
	public void theStartKeepsBothRunning() throws InterruptedException {
		// the app's start asks for PrimaryService; the host runs it, in the foreground
		PrimaryService primary = Robolectric.buildService(PrimaryService.class, nextStarted(PrimaryService.class)).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(primary).getLastForegroundNotification());
		// SecondaryService is not running yet: PrimaryService starts it
		Robolectric.buildService(SecondaryService.class, nextStarted(SecondaryService.class)).create().startCommand(0, 1).startCommand(0, 2);
		// while both run, neither starts the other
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(List.of(running(PrimaryService.class), running(SecondaryService.class)));
		Thread.sleep(200);
		while (shadowOf(app).getNextStartedService() != null)
			;
		Thread.sleep(1500);
		assertNull(shadowOf(app).getNextStartedService());
		// once PrimaryService is gone, SecondaryService starts it again
		shadowOf(am).setServices(List.of(running(SecondaryService.class)));
		assertEquals(PrimaryService.class.getName(), nextStarted(PrimaryService.class).getComponent().getClassName());
	}
}
