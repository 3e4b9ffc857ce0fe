package com.dorvonia.gcwds.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.helper.DateFormatHelper;
import com.dorvonia.gcwds.sensor.WalkCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J32: steps from the accelerometer, counted by MoveService and synced by its timer. */
@RunWith(AppTestRunner.class)
public class StepCountingJobTest {
	private static long time = 1000000000L;

	/** Feeds 50 readings a second for the given time; a stride of 2 steps a second when walking. */
	static void feed(SensorManager sm, Sensor accel, double seconds, boolean walking) {
		for (int i = 0; i < seconds * 50; i++) {
			time += 20000000L;
			float z = 9.8f + (walking ? (float) (4 * Math.sin(2 * Math.PI * 2 * i / 50.0)) : 0.3f * (i % 2));
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setValues(new float[] { 0.2f, 0.1f, z }).setTimestamp(time).build());
		}
	}

	/** The day's steps the backend stand-in stores for the logged-in user. */
	static String storedSteps() {
		return Accounts.call("walk/status", "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId(),
				"date", DateFormatHelper.formatData("yyyy-MM-dd", System.currentTimeMillis()));
	}

	@Test
	public void walkingIsCountedAndSynced() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MoveService.class.getName(), started.getComponent().getClassName());
		Accounts.loggedIn("13500000001");

		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		Robolectric.buildService(MoveService.class, started).create().startCommand(0, 1);

		// A phone at rest with a little jitter makes no step.
		feed(sm, accel, 2, false);
		assertEquals(0, WalkCounter.getInstance().getCount());
		feed(sm, accel, 5, true);
		assertEquals(10, WalkCounter.getInstance().getCount());
		Ui.waitUntil("steps synced", () -> storedSteps().contains("\"steps\":10"));
	}
}
